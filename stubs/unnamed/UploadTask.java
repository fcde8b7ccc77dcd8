// Stand-in for the maker's file-share upload service: the first commit names no upload endpoint,
// so there is nothing to send the file to. Every upload reports failure.
package unnamed;

import android.content.Context;

import java.io.File;
import java.util.Map;

public class UploadTask implements FileUploader {

    public UploadTask(Context context, Map<String, String> headers) {
    }

    @Override
    public void upload(File file, UploadCallback callback) {
        if (callback != null) {
            callback.onResult(false, null);
        }
    }
}
