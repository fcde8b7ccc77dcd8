package unnamed;

/**
 * Reveals nothing: decode hands its input back unchanged (see ErrorFormatter).
 */
public final class CryptoUtils {

    private CryptoUtils() {
    }

    public static String decode(String s) {
        return ErrorFormatter.decode(s);
    }
}
