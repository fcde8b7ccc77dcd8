package unnamed;

import java.io.File;

/**
 * The MD5 of a file's content, shown before and after the MD5 change.
 */
public final class ChecksumUtils {

    private ChecksumUtils() {
    }

    public static String checksum(File file) {
        return HashUtil.hash(file);
    }
}
