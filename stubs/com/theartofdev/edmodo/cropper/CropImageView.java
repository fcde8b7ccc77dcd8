// Stands in for the image cropper library's CropImageView (com.theartofdev.edmodo.cropper, not served):
// a small working crop view with the members the app calls. It shows the image (flipped and rotated as
// asked) with a crop window of the set aspect ratio that can be dragged, and crops the image pixels
// under the window, masked to an oval when the crop shape is OVAL.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single worker thread runs image loads and crops in the order they are asked for, so a crop
 * asked for right after setImageUriAsync waits for the load; results come back through the
 * main-thread Handler. The library's crop window has handles and can be resized. This window
 * always spans the largest rectangle of the set aspect ratio that fits the shown image, and it can
 * only be dragged. window() uses the same fractional centre both for drawing, in view pixels, and
 * for cropping, in image pixels.
 */
public class CropImageView extends View {

    public enum CropShape {
        RECTANGLE, OVAL
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public static class CropResult {
        private final Bitmap bitmap;
        private final Exception error;

        CropResult(Bitmap bitmap, Exception error) {
            this.bitmap = bitmap;
            this.error = error;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Exception getError() {
            return error;
        }

        public boolean isSuccessful() {
            return error == null;
        }
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private volatile Bitmap source;
    private boolean flipH;
    private boolean flipV;
    private int rotation;
    private int aspectX = 1;
    private int aspectY = 1;
    private CropShape cropShape = CropShape.RECTANGLE;
    /** Crop window centre as fractions of the shown (transformed) image. */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float lastX;
    private float lastY;
    private OnCropImageCompleteListener listener;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        this.listener = listener;
    }

    public void setCropShape(CropShape cropShape) {
        this.cropShape = cropShape;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = Math.max(1, aspectRatioX);
        aspectY = Math.max(1, aspectRatioY);
        invalidate();
    }

    public void setImageUriAsync(Uri uri) {
        Context context = getContext();
        WORKER.execute(() -> {
            Bitmap bmp = null;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                // The library turns a loaded image by its EXIF orientation. This decode keeps the
                // raw pixel order, so a photo stored sideways shows sideways until rotateImage is
                // called.
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set here, so a crop asked for meanwhile (queued behind this load) sees the image.
            source = bmp;
            centerX = 0.5f;
            centerY = 0.5f;
            main.post(this::invalidate);
        });
    }

    public void flipImageHorizontally() {
        flipH = !flipH;
        invalidate();
    }

    public void flipImageVertically() {
        flipV = !flipV;
        invalidate();
    }

    public void rotateImage(int degrees) {
        rotation = ((rotation + degrees) % 360 + 360) % 360;
        invalidate();
    }

    /**
     * Crops on a worker thread; the listener gets the result on the UI thread.
     */
    public void getCroppedImageAsync() {
        WORKER.execute(() -> {
            Bitmap out = null;
            Exception error = null;
            try {
                out = crop(source);
            } catch (Exception e) {
                error = e;
            }
            CropResult result = new CropResult(out, error);
            main.post(() -> {
                if (listener != null) {
                    listener.onCropImageComplete(this, result);
                }
            });
        });
    }

    private Bitmap transformed(Bitmap src) {
        Matrix m = new Matrix();
        m.postScale(flipH ? -1 : 1, flipV ? -1 : 1);
        m.postRotate(rotation);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }

    /** The crop window in pixels of an image of the given size. */
    private RectF window(float w, float h) {
        float cw = w;
        float ch = w * aspectY / aspectX;
        if (ch > h) {
            ch = h;
            cw = h * aspectX / aspectY;
        }
        float cx = Math.max(cw / 2, Math.min(w - cw / 2, centerX * w));
        float cy = Math.max(ch / 2, Math.min(h - ch / 2, centerY * h));
        return new RectF(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
    }

    private Bitmap crop(Bitmap src) {
        if (src == null) {
            throw new IllegalStateException("no image");
        }
        Bitmap img = transformed(src);
        RectF r = window(img.getWidth(), img.getHeight());
        int x = Math.round(r.left);
        int y = Math.round(r.top);
        int w = Math.max(1, Math.min(img.getWidth() - x, Math.round(r.width())));
        int h = Math.max(1, Math.min(img.getHeight() - y, Math.round(r.height())));
        Bitmap out = Bitmap.createBitmap(img, x, y, w, h);
        if (cropShape == CropShape.OVAL) {
            Bitmap oval = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(oval);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            canvas.drawOval(new RectF(0, 0, w, h), p);
            p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(out, 0, 0, p);
            out = oval;
        }
        return out;
    }

    /** Where the transformed image is drawn: fitted into the view, centred. */
    private RectF imageRect() {
        boolean swap = rotation % 180 != 0;
        float iw = swap ? source.getHeight() : source.getWidth();
        float ih = swap ? source.getWidth() : source.getHeight();
        float scale = Math.min(getWidth() / iw, getHeight() / ih);
        float left = (getWidth() - iw * scale) / 2;
        float top = (getHeight() - ih * scale) / 2;
        return new RectF(left, top, left + iw * scale, top + ih * scale);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? w : MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? h : Math.min(w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (source == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF dst = imageRect();
        canvas.save();
        canvas.translate(dst.centerX(), dst.centerY());
        canvas.rotate(rotation);
        canvas.scale(flipH ? -1 : 1, flipV ? -1 : 1);
        boolean swap = rotation % 180 != 0;
        float w = swap ? dst.height() : dst.width();
        float h = swap ? dst.width() : dst.height();
        canvas.drawBitmap(source, null, new RectF(-w / 2, -h / 2, w / 2, h / 2), paint);
        canvas.restore();
        RectF win = window(dst.width(), dst.height());
        win.offset(dst.left, dst.top);
        Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(3);
        frame.setColor(Color.WHITE);
        if (cropShape == CropShape.OVAL) {
            canvas.drawOval(win, frame);
        } else {
            canvas.drawRect(win, frame);
        }
    }

    /** Dragging moves the crop window. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (source == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            RectF dst = imageRect();
            centerX = Math.max(0, Math.min(1, centerX + (event.getX() - lastX) / dst.width()));
            centerY = Math.max(0, Math.min(1, centerY + (event.getY() - lastY) / dst.height()));
            invalidate();
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
