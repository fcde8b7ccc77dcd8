package unnamed;

/**
 * Told by a {@link FileServer} whether it is serving. Callers may be called from any thread.
 */
public interface FileServerListener {
    void onServerStarted(int port);

    void onServerFailed();
}
