/*
 * Static guards: ensure throws IllegalStateException on false; requireNonNull returns its argument
 * but throws NullPointerException on null.
 */
package unnamed;

public abstract class Checks {

  public static void ensure(boolean darkBg) {
    if (!darkBg) {
      throw new IllegalStateException();
    }
  }

  public static Object requireNonNull(Object caller) {
    caller.getClass();
    return caller;
  }
}
