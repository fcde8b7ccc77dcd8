package unnamed;

/**
 * Offers a static method with an empty body; calling it has no effect.
 */
public abstract class NoOp {
    public static void doNothing() {
    }
}
