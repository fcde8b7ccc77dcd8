/*
 * Builds the form in code. show lays out text and colour fields for type 1, or an image name with
 * a pick button for any other type, then adds the start and end fields. The screen must pass the
 * picker's answer back through onFilePickResult, which updates the working image path and the
 * shown name. On the positive button, save validates the input, writes into the same Template
 * object it was given, then calls the listener. setTemplate must be called before show, or show
 * does nothing.
 */
package unnamed;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;

/**
 * Edits one watermark template: the text and its colour (type 1) or the image (type 2, picked
 * through the screen's file picker), and the time range. Save hands the changed template to the
 * save listener.
 */
public class EditDialog {

    public interface OnSaveListener {
        void onSave(Template template);
    }

    private final AppBaseActivity activity;
    private OnSaveListener onSaveListener;
    private Template template;
    /**
     * This is a working copy: the template only gets it on a successful save, so cancelling leaves
     * the template unchanged.
     */
    private String imagePath;

    /**
     * Set by show; for an image template, the text and colour fields stay null, and for a text
     * template, imageView does.
     */
    public AlertDialog dialog;
    public EditText textField;
    public EditText colorField;
    public TextView imageView;
    public EditText startField;
    public EditText endField;

    public EditDialog(AppBaseActivity activity) {
        this.activity = activity;
    }

    public void setOnSaveListener(OnSaveListener listener) {
        this.onSaveListener = listener;
    }

    public void setTemplate(Template template) {
        this.template = template;
        this.imagePath = template.imagePath;
    }

    public void show() {
        // Nothing happens until setTemplate has been called.
        if (template == null) return;
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (template.type == 1) {
            textField = addField(layout, StringRes.watermark_text, template.text, InputType.TYPE_CLASS_TEXT);
            colorField = addField(layout, StringRes.watermark_color, template.color, InputType.TYPE_CLASS_TEXT);
        } else {
            imageView = new TextView(activity);
            imageView.setText(StringUtils.isEmpty(imagePath) ? "" : new File(imagePath).getName());
            layout.addView(imageView);
            Button pick = new Button(activity);
            pick.setText(StringRes.pick_image);
            // The pick result goes to the screen, not here; the screen has to forward it to
            // onFilePickResult.
            pick.setOnClickListener(v -> activity.pickFiles(FileTypes.IMAGES, 1));
            layout.addView(pick);
        }
        // Decimal input, so times such as 2.5 can be typed; without the signed flag, the keyboard
        // offers no minus sign.
        int number = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
        startField = addField(layout, StringRes.start_seconds, String.valueOf(template.startTime), number);
        endField = addField(layout, StringRes.end_seconds, String.valueOf(template.endTime), number);
        // AlertDialog buttons dismiss the dialog, so it closes even when save rejects the input
        // and shows only a toast.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(template.name)
                .setView(layout)
                .setPositiveButton(StringRes.save, (d, which) -> save())
                .setNegativeButton(StringRes.cancel, null)
                .create();
        dialog.show();
    }

    private EditText addField(LinearLayout layout, int hint, String value, int inputType) {
        EditText field = new EditText(activity);
        field.setInputType(inputType);
        field.setHint(hint);
        field.setText(value == null ? "" : value);
        layout.addView(field);
        return field;
    }

    /** The picked image becomes the template's image. */
    public void onFilePickResult(boolean success, String[] paths) {
        // Ignores a failed or empty pick and any path that is not an existing file; only the first
        // path is used.
        if (!success || paths == null || paths.length <= 0 || !new File(paths[0]).isFile()) return;
        imagePath = paths[0];
        // imageView is null before show or for a text template, so only imagePath changes then.
        if (imageView != null) {
            imageView.setText(new File(imagePath).getName());
        }
    }

    /**
     * Needs a text (type 1) or an existing image (type 2), a colour as #RRGGBB, and 0 <= start with
     * end 0 (until the end) or after start; otherwise nothing is saved and the user is told.
     */
    private void save() {
        double start;
        double end;
        try {
            start = Double.parseDouble(startField.getText().toString().trim());
            end = Double.parseDouble(endField.getText().toString().trim());
        } catch (NumberFormatException e) {
            // An unparsable time, including an empty field, becomes -1, so the range check below
            // rejects it.
            start = -1;
            end = -1;
        }
        // For example, start 5 with end 0 passes, while start 5 with end 3 or end 5 fails.
        if (start < 0 || (end > 0 && end <= start) || end < 0) {
            activity.toastError(StringRes.invalid_time);
            return;
        }
        if (template.type == 1) {
            String text = textField.getText().toString().trim();
            String color = colorField.getText().toString().trim();
            if (StringUtils.isEmpty(text)) {
                activity.toastError(StringRes.text_empty);
                return;
            }
            // Needs # followed by exactly six hex digits, so #FFF or a colour name is refused.
            if (!color.matches("#[0-9a-fA-F]{6}")) {
                activity.toastError(StringRes.invalid_input);
                return;
            }
            // The template is changed in place, so any other holder of this object already sees
            // the new values.
            template.text = text;
            template.color = color;
        } else {
            if (StringUtils.isEmpty(imagePath) || !new File(imagePath).isFile()) {
                activity.toastError(StringRes.image_not_found);
                return;
            }
            template.imagePath = imagePath;
        }
        // The times are written only after every check has passed, so a rejected save changes
        // nothing.
        template.startTime = start;
        template.endTime = end;
        if (onSaveListener != null) {
            onSaveListener.onSave(template);
        }
    }
}
