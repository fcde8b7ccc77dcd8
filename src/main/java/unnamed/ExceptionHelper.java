/*
 * Throws a checked Exception with the given message without declaring it, through an erased
 * generic cast.
 */
package unnamed;

public final class ExceptionHelper {
    public static void throwUnchecked(String message) {
        sneakyThrow(new Exception(message));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }
}
