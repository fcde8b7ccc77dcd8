package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress dialog: a spinner and one line of text.
 */
public class LoadingDialog extends Dialog
{
    private final TextView messageView;

    public LoadingDialog(Context context)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) (24 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        layout.addView(messageView);
        setContentView(layout);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
    }
}
