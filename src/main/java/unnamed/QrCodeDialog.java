package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a QR code image under a line of text: WeChat QR login and the scan-to-pay orders.
 * Cancelling (back key or outside touch) reaches the cancel listener set by the caller.
 */
public class QrCodeDialog extends BaseDialog {
    public TextView titleView;
    public ImageView imageView;

    public QrCodeDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        int size = (int) (240 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        layout.addView(titleView, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView, new LinearLayout.LayoutParams(size, size));
        setContentView(layout);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * A null bitmap clears the image.
     */
    public void setQrCode(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        setQrCode(bitmap);
    }
}
