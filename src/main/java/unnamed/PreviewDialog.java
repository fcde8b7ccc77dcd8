/*
 * A dialog whose whole content is one padded TextView showing the sample string. setFile only
 * swaps its typeface, so it can be called again for another font.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.io.File;

/**
 * Shows a sample text in the typeface of a font file.
 */
public class PreviewDialog extends Dialog {
    private final TextView textView;

    public PreviewDialog(Context context) {
        super(context);
        textView = new TextView(context);
        // 16dp in pixels, truncated: density 2.75 gives 44.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setTextSize(24);
        textView.setText(StringRes.font_preview_sample);
        setContentView(textView);
    }

    public void setFile(File file) {
        textView.setTypeface(Typeface.createFromFile(file));
    }
}
