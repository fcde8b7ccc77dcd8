package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;

/**
 * The app's string and command codec. Per the project rules it hides and reveals nothing: every
 * method hands its input back unchanged (byte/String changes are the plain UTF-8 conversion), so
 * data files and command templates are plain text.
 */
public final class ErrorFormatter {

    private ErrorFormatter() {
    }

    public static void init(Context context) {
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeBase64(String s) {
        return s;
    }

    public static String encode(String s) {
        return s;
    }

    public static String format(String s) {
        return s;
    }

    public static String convert(String s) {
        return s;
    }

    public static String buildCommand(String s) {
        return s;
    }

    public static String prepareScript(String s) {
        return s;
    }

    public static String encrypt(byte[] data, String key) {
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public static byte[] decrypt(String data, String key) {
        return data == null ? null : data.getBytes(StandardCharsets.UTF_8);
    }
}
