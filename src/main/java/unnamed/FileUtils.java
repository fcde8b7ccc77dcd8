package unnamed;

/**
 * FileTypes under another name.
 */
public final class FileUtils extends FileTypes {
}
