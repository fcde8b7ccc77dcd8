/*
 * Always throws IllegalArgumentException whose message joins prefix, number and object with no
 * separator, so x, 3, y gives x3y.
 */
package unnamed;

public final class ThrowHelper {
    public static void throwWithDetails(String prefix, int i, Object object) {
        throw new IllegalArgumentException(prefix + i + object);
    }
}
