package unnamed;

/**
 * Marks a class the native crash catcher calls back into by name.
 */
public @interface CrashKeep {
}
