package unnamed;

public final class IoUtils {

    private IoUtils() {
    }

    /**
     * Closes c if it is not null; a failure to close is ignored.
     */
    public static void closeQuietly(AutoCloseable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception ignored) {
        }
    }

    public static void close(AutoCloseable c) {
        closeQuietly(c);
    }
}
