package unnamed;

import android.content.Context;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks for one line of text; confirm hands the text (untrimmed) to the callback.
 */
public class InputDialog
{
    public abstract static class Callback
    {
        public abstract void onInput(String text);

        public void onCancel()
        {
        }
    }

    public static AlertDialog show(Context context, int titleRes, Callback callback)
    {
        return show(context, titleRes, "", callback);
    }

    public static AlertDialog show(Context context, int titleRes, String text, Callback callback)
    {
        EditText input = new EditText(context);
        input.setSingleLine(true);
        if (text != null)
        {
            input.setText(text);
            input.setSelection(text.length());
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(titleRes)
                .setView(input)
                .setPositiveButton(R.string.confirm, (d, which) -> callback.onInput(input.getText().toString()))
                .setNegativeButton(R.string.cancel, (d, which) -> callback.onCancel())
                .setOnCancelListener(d -> callback.onCancel())
                .create();
        dialog.show();
        return dialog;
    }
}
