package unnamed;

import java.util.Locale;

/**
 * Times and numbers as media commands and screens show them. Times are in seconds.
 */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * "HH:mm:ss.SSS", e.g. 62.5 gives "00:01:02.500"; negative values count as 0.
     */
    public static String formatTime(double seconds) {
        long ms = Math.round(Math.max(0, seconds) * 1000);
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", ms / 3600000, ms / 60000 % 60, ms / 1000 % 60, ms % 1000);
    }

    public static String formatSeconds(double seconds) {
        return formatTime(seconds);
    }

    /**
     * Three decimals with a dot, e.g. 12.5 gives "12.500".
     */
    public static String formatDouble(double value) {
        return String.format(Locale.US, "%.3f", value);
    }

    /**
     * Whole seconds as "mm:ss", or "H:mm:ss" from one hour, e.g. 3725.2 gives "1:02:05".
     */
    public static String formatDuration(double seconds) {
        long s = (long) Math.max(0, seconds);
        if (s >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        }
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
