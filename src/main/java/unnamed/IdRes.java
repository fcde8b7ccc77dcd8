package unnamed;

/**
 * View id resource values. They must stay in step with the compiled resources.
 */
public abstract class IdRes {
    public static int ID_1 = 2131361796;
    public static int ID_2 = 2131361797;
    public static int ID_3 = 2131361799;
}
