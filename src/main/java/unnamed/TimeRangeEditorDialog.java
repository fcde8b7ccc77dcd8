/*
 * Base for dialogs that edit a start and end time in seconds. Subclasses supply the current range,
 * what apply and remove do, and any extra fields. show builds the two number fields, and
 * confirming checks them against the video's duration before apply is called.
 */
package unnamed;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

/**
 * Edits when a marked area of a video applies (start and end in seconds, within the video), or
 * removes it.
 */
public abstract class TimeRangeEditorDialog
{
    protected final Activity activity;
    /**
     * Read once from the file info at construction; it is the largest end time accepted.
     */
    private final double duration;

    protected TimeRangeEditorDialog(Activity activity, FileInfo fileInfo)
    {
        this.activity = activity;
        this.duration = fileInfo.getDuration();
    }

    protected abstract double getStartTime();

    protected abstract double getEndTime();

    protected abstract void apply(double start, double end);

    protected abstract void remove();

    /** Adds the editor's own fields below start and end; read them in apply. */
    protected void addFields(LinearLayout layout)
    {
    }

    public void show()
    {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The format strings are filled with an empty value, and the result serves as each field's
        // hint.
        EditText start = addField(layout, activity.getString(R.string.start_time_format, ""), getStartTime());
        EditText end = addField(layout, activity.getString(R.string.end_time_format, ""), getEndTime());
        addFields(layout);
        // Delete calls remove without reading the fields, and cancel does nothing.
        new AlertDialog.Builder(activity)
                .setView(layout)
                .setPositiveButton(R.string.confirm, (d, which) -> onConfirm(start.getText().toString(), end.getText().toString()))
                .setNeutralButton(R.string.delete, (d, which) -> remove())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Needs 0 <= start < end <= duration; otherwise nothing changes and the user is told.
     */
    public final void onConfirm(String startText, String endText)
    {
        double start;
        double end;
        try
        {
            start = Double.parseDouble(startText.trim());
            end = Double.parseDouble(endText.trim());
        }
        catch (NumberFormatException e)
        {
            // An unparseable or empty field becomes -1, which fails the start check below, so one
            // bad field rejects both.
            start = -1;
            end = -1;
        }
        // With a 60 s video, 10 and 60 pass. 10 and 10 fail because start must be below end, and
        // 10 and 61 fail for going past the duration.
        if (start < 0 || end > duration || start >= end)
        {
            // The error toast is shown only when the host is a BaseActivity; other hosts reject
            // without a message.
            if (activity instanceof BaseActivity)
            {
                ((BaseActivity) activity).toastError(R.string.invalid_time);
            }
            return;
        }
        apply(start, end);
    }

    private EditText addField(LinearLayout layout, String hint, double value)
    {
        EditText field = new EditText(activity);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        field.setHint(hint);
        // The value is written in Java's double form, so 5 appears as 5.0.
        field.setText(String.valueOf(value));
        layout.addView(field);
        return field;
    }
}
