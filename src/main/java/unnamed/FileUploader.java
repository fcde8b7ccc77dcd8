package unnamed;

import java.io.File;

/**
 * Uploads a file for sharing; the result carries the file code the share links point at.
 */
public interface FileUploader {

    void upload(File file, UploadCallback callback);

    interface UploadCallback {
        void onResult(boolean success, UploadResult result);
    }

    class UploadResult {
        public String fileCode;

        public String getFileCode() {
            return fileCode;
        }
    }
}
