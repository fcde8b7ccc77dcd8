package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: one SharedPreferences file (the package's default one), shared by every
 * caller. Writes are applied in the background unless a caller asks to commit at once.
 */
public final class PrefsCache {

    private static PrefsCache instance;

    private final Context app;
    private final SharedPreferences prefs;

    private PrefsCache(Context app) {
        this.app = app;
        prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * One instance per application context (a new application, as in each test, gets its own).
     */
    public static synchronized PrefsCache getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.app != app) {
            instance = new PrefsCache(app);
        }
        return instance;
    }

    public static PrefsCache get(Context context) {
        return getInstance(context);
    }

    public SharedPreferences getPreferences() {
        return prefs;
    }

    private static void save(SharedPreferences.Editor editor, boolean async) {
        if (async) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public long getLong(String key, long def) {
        return prefs.getLong(key, def);
    }

    public void putString(String key, String value) {
        putString(key, value, true);
    }

    /**
     * With async false the value is on disk when this returns (used right before the process
     * exits).
     */
    public void putString(String key, String value, boolean async) {
        save(prefs.edit().putString(key, value), async);
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void putBoolean(String key, boolean value) {
        save(prefs.edit().putBoolean(key, value), true);
    }

    public void putInt(String key, int value) {
        save(prefs.edit().putInt(key, value), true);
    }

    public void putLong(String key, long value) {
        save(prefs.edit().putLong(key, value), true);
    }

    /**
     * Stores a Boolean, Integer, Long, Float or (any other value as) String.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor e = prefs.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value == null) e.remove(key);
        else e.putString(key, String.valueOf(value));
        save(e, true);
    }

    public void remove(String key) {
        remove(key, true);
    }

    public void remove(String key, boolean async) {
        save(prefs.edit().remove(key), async);
    }
}
