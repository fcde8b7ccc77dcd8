package unnamed;

import java.io.File;

/**
 * Receives the local copy of a remote task's output; isLocal is the output's own flag.
 */
public interface FileCallback {

    void onFileReady(File file, boolean isLocal);
}
