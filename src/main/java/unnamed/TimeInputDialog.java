/*
 * Shows a dialog of four number wheels in a row for hours, minutes, seconds and milliseconds. The
 * wheels are separated by ":", ":" and "." labels. The chosen values, or a cancel, go to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

/**
 * Picks a time as hours, minutes, seconds and milliseconds.
 */
public class TimeInputDialog
{
    public interface OnTimeInputListener
    {
        void onTimeInput(int hour, int minute, int second, int millis);

        void onCancel();
    }

    /**
     * Each starting value is clamped to its wheel's range, so hour 120 opens at 99 and a negative
     * minute opens at 0. The returned dialog is already showing.
     */
    public static AlertDialog show(Context context, int hour, int minute, int second, int millis, OnTimeInputListener listener)
    {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER);
        NumberPicker hours = addPicker(context, layout, 99, hour, ":");
        NumberPicker minutes = addPicker(context, layout, 59, minute, ":");
        NumberPicker seconds = addPicker(context, layout, 59, second, ".");
        NumberPicker ms = addPicker(context, layout, 999, millis, null);
        // Confirm reads all four wheels at the moment it is pressed. onCancel is wired both to the
        // negative button and to cancelling the dialog, for example with back.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(R.string.confirm, (d, which) -> listener.onTimeInput(hours.getValue(), minutes.getValue(), seconds.getValue(), ms.getValue()))
                .setNegativeButton(R.string.cancel, (d, which) -> listener.onCancel())
                .setOnCancelListener(d -> listener.onCancel())
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Adds one wheel ranging from 0 to max, then a label after it unless separator is null. The
     * milliseconds wheel passes null, so nothing follows it.
     */
    private static NumberPicker addPicker(Context context, LinearLayout layout, int max, int value, String separator)
    {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setValue(Math.max(0, Math.min(max, value)));
        layout.addView(picker);
        if (separator != null)
        {
            TextView text = new TextView(context);
            text.setText(separator);
            layout.addView(text);
        }
        return picker;
    }
}
