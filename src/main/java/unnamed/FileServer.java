package unnamed;

import java.io.File;

/**
 * A server that shares a folder on a port; it reports through its {@link FileServerListener}.
 */
public interface FileServer {
    void start(File root, int port);

    void stop();
}
