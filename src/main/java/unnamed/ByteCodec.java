package unnamed;

import android.util.Base64;

/**
 * Writes bytes as URL-safe Base64 text without padding or line breaks.
 */
public class ByteCodec {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
