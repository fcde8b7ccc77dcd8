/*
 * Turns one log record into a line of the form "level/date time.millis [pid][thread][tag]
 * message", followed by the stack trace when a throwable is given. levelLabel maps the bit-flag
 * levels 1, 2, 4, 8, 16 and 32 to V, D, I, W, E and A, and any other level to "-".
 */
package unnamed;

import android.text.format.Time;
import android.util.Log;

public final class LogFormatter {
    public static final LogFormatter INSTANCE = new LogFormatter();

    public final String levelLabel(int level) {
        if (level == 1) {
            return "V";
        }
        if (level == 2) {
            return "D";
        }
        if (level == 4) {
            return "I";
        }
        if (level == 8) {
            return "W";
        }
        if (level == 16) {
            return "E";
        }
        return level != 32 ? "-" : "A";
    }

    public String formatLogRecord(int level, Thread thread, long timestamp, String tag, String message, Throwable throwable) {
        // The milliseconds come from the remainder, because the date format below only goes down
        // to whole seconds.
        long millis = timestamp % 1000;
        Time t = new Time();
        t.set(timestamp);
        StringBuilder builder = new StringBuilder();
        builder.append(levelLabel(level));
        builder.append('/');
        builder.append(t.format("%Y-%m-%d %H:%M:%S"));
        builder.append('.');
        // Pads the milliseconds to three digits, for example 5 becomes "005" and 42 becomes "042".
        if (millis < 10) {
            builder.append("00");
        } else if (millis < 100) {
            builder.append('0');
        }
        builder.append(millis);
        builder.append(" [");
        int pid = android.os.Process.myPid();
        builder.append(pid);
        builder.append("][");
        // A null thread is written as "N/A" and does not throw.
        if (thread == null) {
            builder.append("N/A");
        } else {
            builder.append(thread.getName());
        }
        builder.append("][");
        builder.append(tag);
        builder.append("] ");
        builder.append(message);
        builder.append('\n');
        if (throwable != null) {
            builder.append("* Exception : \n");
            builder.append(Log.getStackTraceString(throwable));
            builder.append('\n');
        }
        return builder.toString();
    }
}
