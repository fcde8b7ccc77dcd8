package unnamed;

/**
 * HashUtil under another name.
 */
public final class Hashes extends HashUtil {
}
