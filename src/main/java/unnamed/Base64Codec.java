package unnamed;

import java.nio.charset.StandardCharsets;

/**
 * Reveals nothing: decode returns the UTF-8 bytes of its input unchanged (see ErrorFormatter).
 */
public final class Base64Codec {

    private Base64Codec() {
    }

    public static byte[] decode(String s, int flags) {
        return s == null ? null : s.getBytes(StandardCharsets.UTF_8);
    }
}
