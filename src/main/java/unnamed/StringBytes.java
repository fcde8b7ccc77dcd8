/*
 * Encodes a string as UTF-8 bytes, logging a warning and returning null if the charset lookup
 * throws.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public abstract class StringBytes {

    public static byte[] toUtf8Bytes(String string) {
        try {
            return string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            android.util.Log.w("StringBytes", e);
        }
        return null;
    }
}
