/*
 * Throws an AssertionError carrying the given object, so a call never returns normally.
 */
package unnamed;

public final class ErrorThrower {
    public static void fail(Object obj) {
        throw new AssertionError(obj);
    }
}
