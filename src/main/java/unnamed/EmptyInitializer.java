/*
 * Provides a static initialize hook whose body does nothing when called.
 */
package unnamed;

public abstract class EmptyInitializer {

   public static void initialize() {
    }
}
