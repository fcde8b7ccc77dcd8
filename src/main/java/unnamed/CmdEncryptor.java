package unnamed;

/**
 * The same codec as CommandEncryptor under another name.
 */
public final class CmdEncryptor extends CommandEncryptor {

    public static String encryptCmd(String cmd) {
        return encrypt(cmd);
    }
}
