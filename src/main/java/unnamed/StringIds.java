package unnamed;

public abstract class StringIds {
    public static int STRING_1 = 2132017497;
}
