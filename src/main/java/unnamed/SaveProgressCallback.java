/*
 * Relays FileSaver progress and results to the adapter's host activity: percentages go to the
 * progress dialog and the outcome to a toast.
 */
package unnamed;

import android.net.Uri;

public class SaveProgressCallback extends FileSaver.Callback {
    public final MediaListAdapter adapter;

    public SaveProgressCallback(MediaListAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onProgress(int progress) {
        MediaListAdapter.getHost(adapter).showProgressDialog(progress + "%");
    }

    @Override
    public void onResult(int code, String message, Uri uri) {
        // Only codes 0 and 2 produce a toast; the dialog is hidden for any code.
        if (code == 0) {
            MediaListAdapter.getHost(adapter).toastSuccess(StringRes.success);
        } else if (code == 2) {
            MediaListAdapter.getHost(adapter).toastError(MediaListAdapter.getHost(adapter).getString(StringRes.failure) + " " + message);
        }
        MediaListAdapter.getHost(adapter).hideProgressDialog();
    }
}
