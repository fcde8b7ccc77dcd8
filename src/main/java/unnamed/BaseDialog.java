/*
 * A Dialog base with both constructors passed straight through, plus a lookup helper for views in
 * the content.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * Dialog base of the app's own dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Returns null when the id is not in the content view; callers cast the result themselves.
     */
    public View findView(int id) {
        return findViewById(id);
    }
}
