package unnamed;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the link the user last copied: the main screen offers to open a copied video link.
 */
public final class AppVersion {

    private static final Pattern URL = Pattern.compile("https?://\\S+", Pattern.CASE_INSENSITIVE);

    private AppVersion() {
    }

    /**
     * The first http(s) link in the clipboard's text, or null.
     */
    public static String read(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = cm == null ? null : cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return null;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        Matcher m = URL.matcher(text == null ? "" : text);
        return m.find() ? m.group() : null;
    }
}
