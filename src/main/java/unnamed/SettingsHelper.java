/*
 * Gives callers the SharedPreferences held by the PrefsCache singleton.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The settings file of PrefsCache as plain SharedPreferences.
 */
public final class SettingsHelper {

    private SettingsHelper() {
    }

    public static SharedPreferences get(Context context) {
        return PrefsCache.getInstance(context).getPreferences();
    }

    /**
     * Same object as get; both names lead to PrefsCache.
     */
    public static SharedPreferences getPreferences(Context context) {
        return get(context);
    }
}
