package unnamed;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log, tagged with the owner's simple class name. Debug and info
 * lines follow setEnabled; warnings and errors are always written.
 */
public class Logger {

    private static volatile boolean enabled = true;

    private final String tag;

    public Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(Class<?> owner) {
        return new Logger(owner.getSimpleName());
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public static Logger forClass(Class<?> owner) {
        return getLogger(owner);
    }

    public static Logger get(Class<?> owner) {
        return getLogger(owner);
    }

    public static Logger create(Class<?> owner) {
        return getLogger(owner);
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public void d(Object... parts) {
        if (enabled) Log.d(tag, join(parts));
    }

    public void debug(Object... parts) {
        d(parts);
    }

    public void i(Object... parts) {
        if (enabled) Log.i(tag, join(parts));
    }

    public void w(Object... parts) {
        Log.w(tag, join(parts));
    }

    public void e(Object... parts) {
        Log.e(tag, join(parts));
    }

    /**
     * Parts joined by spaces; a Throwable is written with its stack trace.
     */
    static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object p : parts) {
                if (sb.length() > 0) sb.append(' ');
                sb.append(p instanceof Throwable ? Log.getStackTraceString((Throwable) p) : String.valueOf(p));
            }
        }
        return sb.toString();
    }
}
