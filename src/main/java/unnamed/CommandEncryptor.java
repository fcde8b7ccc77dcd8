package unnamed;

/**
 * Command codec; like ErrorFormatter it hands the command back unchanged.
 */
public class CommandEncryptor {

    public static String encrypt(String cmd) {
        return cmd;
    }
}
