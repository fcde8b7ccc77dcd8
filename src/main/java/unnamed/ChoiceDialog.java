/*
 * Builds a single-choice AlertDialog from any list and reports the picked entry or a cancel to a
 * Listener.
 */
package unnamed;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

/**
 * A single-choice list with the current entry checked; a tap picks an entry and closes.
 */
public class ChoiceDialog
{
    public interface Listener
    {
        void onItemSelected(int position, Object entity);

        void onCancel();
    }

    public static AlertDialog show(Context context, List<?> items, int selected, Listener listener)
    {
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++)
        {
            // String.valueOf shows each entry through its toString, and a null entry appears as
            // "null".
            labels[i] = String.valueOf(items.get(i));
        }
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setSingleChoiceItems(labels, selected, (d, which) ->
                {
                    // dismiss runs before the callback and does not count as a cancel, so a pick
                    // never also calls onCancel.
                    d.dismiss();
                    listener.onItemSelected(which, items.get(which));
                })
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        dialog.show();
        return dialog;
    }
}
