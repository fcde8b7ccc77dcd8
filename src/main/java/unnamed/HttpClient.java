package unnamed;

/**
 * Downloader under another name.
 */
public final class HttpClient extends Downloader {
}
