package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images (a file path, an http(s) URL, a Uri or a File) into ImageViews with BitmapFactory on
 * background threads, scaled down to the requested size, with a small memory cache. A view shows
 * only the last image asked for it. It also runs the list screens' thumbnail tasks in the
 * background, one at a time per row id, and posts their results to the UI thread.
 */
public final class ImageLoader {

    public static class Size {
        public final int width;
        public final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public static class ThumbSize extends Size {
        public ThumbSize(int width, int height) {
            super(width, height);
        }
    }

    public interface BitmapCallback {
        void onBitmap(Bitmap bitmap);
    }

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "image-loader");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(16 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };
    private static final Set<Long> PENDING = Collections.synchronizedSet(new HashSet<>());

    private ImageLoader() {
    }

    public static void load(String source, ImageView view) {
        load(source, view, null, false, null);
    }

    public static void display(String source, ImageView view) {
        load(source, view, null, false, null);
    }

    public static void load(String source, ImageView view, Size size) {
        load(source, view, size, false, null);
    }

    public static void loadImage(String source, ImageView view, Size size) {
        load(source, view, size, false, null);
    }

    public static void displayImage(String source, ImageView view, Size size, boolean circle, BitmapCallback callback) {
        load(source, view, size, circle, callback);
    }

    /**
     * Shows source in view, cropped to a circle when circle is set; the callback, if any, gets
     * the bitmap (null when it could not be read) on the UI thread.
     */
    public static void load(String source, ImageView view, Size size, boolean circle, BitmapCallback callback) {
        loadInto(null, source, view, size, circle, callback);
    }

    /**
     * Thumbnail of a Uri, File or path string, read through the context's content resolver.
     */
    public static void loadThumbnail(Context context, Object source, ImageView view, Size size) {
        loadInto(context, source, view, size, false, null);
    }

    /**
     * Reads the image at source (full size) and hands it to the callback on a background thread;
     * null when it could not be read.
     */
    public static void loadBitmap(String source, BitmapCallback callback) {
        POOL.execute(() -> callback.onBitmap(decode(BaseApp.getInstance(), source, 0, 0)));
    }

    private static void loadInto(Context context, Object source, ImageView view, Size size, boolean circle, BitmapCallback callback) {
        if (view == null) {
            return;
        }
        String key = source + "|" + (size == null ? "" : size.width + "x" + size.height) + (circle ? "|o" : "");
        view.setTag(key);
        Bitmap cached = CACHE.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (callback != null) callback.onBitmap(cached);
            return;
        }
        if (source == null) {
            if (callback != null) callback.onBitmap(null);
            return;
        }
        POOL.execute(() -> {
            Bitmap bmp = decode(context != null ? context : view.getContext(), source, size == null ? 0 : size.width, size == null ? 0 : size.height);
            if (bmp != null && circle) {
                bmp = circle(bmp);
            }
            if (bmp != null) {
                CACHE.put(key, bmp);
            }
            Bitmap result = bmp;
            MAIN.post(() -> {
                if (result != null && key.equals(view.getTag())) {
                    view.setImageBitmap(result);
                }
                if (callback != null) callback.onBitmap(result);
            });
        });
    }

    private static InputStream open(Context context, Object source) throws Exception {
        if (source instanceof File) {
            return new java.io.FileInputStream((File) source);
        }
        String s = source.toString();
        if (s.startsWith("http://") || s.startsWith("https://")) {
            HttpURLConnection conn = Downloader.open(s, null);
            return conn.getInputStream();
        }
        if (source instanceof Uri || s.startsWith("content:") || s.startsWith("file:") || s.startsWith("android.resource:")) {
            return context.getContentResolver().openInputStream(source instanceof Uri ? (Uri) source : Uri.parse(s));
        }
        return new java.io.FileInputStream(s);
    }

    /**
     * Decodes source, sampled down by powers of two while it stays at least w x h (no sampling
     * when w or h is 0); null on any failure.
     */
    static Bitmap decode(Context context, Object source, int w, int h) {
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            if (w > 0 && h > 0) {
                opts.inJustDecodeBounds = true;
                try (InputStream in = open(context, source)) {
                    BitmapFactory.decodeStream(in, null, opts);
                }
                int sample = 1;
                while (opts.outWidth / (sample * 2) >= w && opts.outHeight / (sample * 2) >= h) {
                    sample *= 2;
                }
                opts = new BitmapFactory.Options();
                opts.inSampleSize = sample;
            }
            try (InputStream in = open(context, source)) {
                return BitmapFactory.decodeStream(in, null, opts);
            }
        } catch (Exception e) {
            return null;
        }
    }

    private static Bitmap circle(Bitmap src) {
        int d = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(d, d, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(out).drawCircle(d / 2f, d / 2f, d / 2f, paint);
        return out;
    }

    /**
     * A token for a thumbnail task; tasks and results are keyed by row id, the token is kept for
     * the callers' signature.
     */
    public static int newToken() {
        return 0;
    }

    public static int getTargetSize() {
        return newToken();
    }

    /**
     * Runs task on a background thread, once per row id at a time.
     */
    public static void submitTask(Runnable task, long id, int token) {
        if (!PENDING.add(id)) {
            return;
        }
        POOL.execute(() -> {
            try {
                task.run();
            } finally {
                PENDING.remove(id);
            }
        });
    }

    public static void generateThumb(Runnable task, long id, int token) {
        submitTask(task, id, token);
    }

    /**
     * Posts a task's result to the UI thread.
     */
    public static void postResult(Runnable result, long id, int token) {
        MAIN.post(result);
    }

    public static void runWhenReady(Runnable result, long id, int token) {
        postResult(result, id, token);
    }
}
