/*
 * Adapts the untyped StreamCopier callback to stream-typed methods. It shows copy progress as a
 * percentage in the host activity's progress dialog. The start and finish hooks do nothing unless
 * a subclass overrides them.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

public class CopyStreamCallback
implements StreamCopier.Callback {
    public final AppBaseActivity host;

    public CopyStreamCallback(AppBaseActivity activity) {
        this.host = activity;
    }

    @Override
    public void onResult(boolean result, Object obj1, Object obj2) {
        this.onFinished(result, (InputStream)obj1, (OutputStream)obj2);
    }

    @Override
    public void onProgressUpdate(Object obj1, Object obj2, long progress, long total) {
        this.showCopyProgress((InputStream)obj1, (OutputStream)obj2, progress, total);
    }

    @Override
    public void onStart(Object obj1, Object obj2) {
        this.onStartHook((InputStream)obj1, (OutputStream)obj2);
    }

    public void showCopyProgress(InputStream input, OutputStream output, long progress, long total) {
        // Integer division turns progress into a whole percentage, e.g. 3000000 of 12000000 bytes
        // gives 3000000 * 100 / 12000000 = 25, shown after the saving label.
        String text = StringUtils.format("%s %d%%", this.host.getString(StringRes.saving), progress * 100L / total);
        this.host.showProgressDialog(text);
    }

    public void onStartHook(InputStream input, OutputStream output) {
    }

    public void onFinished(boolean ret, InputStream input, OutputStream output) {
    }
}
