/*
 * Opens an image Uri in a full screen viewer. start puts the Uri in the intent data and grants
 * read permission. onCreate decodes the image in two passes: the first reads only the bounds, the
 * second decodes at a power-of-two sample size, so no decoded side exceeds MAX_SIZE. A missing Uri
 * or any decode failure ends with an error toast and the screen closing.
 */
package com.garrolix.libs.android.common.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;

import unnamed.BaseActivity;
import unnamed.IoUtils;
import unnamed.LayoutIds;
import unnamed.Logger;
import unnamed.StringRes;
import unnamed.ViewIds;

/**
 * Shows the image of the intent's data Uri (a file or content Uri), scaled down to at most
 * MAX_SIZE pixels a side.
 */
public class ImageViewerActivity extends BaseActivity {
    public static final Logger LOG = Logger.getLogger(ImageViewerActivity.class);
    public static final int MAX_SIZE = 2048;

    public ViewGroup container = null;
    public ImageView imageView = null;

    /**
     * Read permission travels with the intent, so this screen can open content Uris that belong to
     * other apps.
     */
    public static void start(Activity activity, Uri uri) {
        Intent intent = new Intent(activity, ImageViewerActivity.class);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_image_viewer);
        initToolbar();

        container = getView(ViewIds.banner_container);
        imageView = getView(ViewIds.image_view);

        Uri uri = getIntent().getData();
        // Decoding runs on the UI thread. A null Uri skips it and takes the same error path as a
        // failed decode.
        Bitmap bitmap = uri == null ? null : decode(uri);
        if (bitmap == null) {
            toastError(StringRes.file_open_failed);
            finish();
            return;
        }
        setTitle(uri.getLastPathSegment());
        imageView.setImageBitmap(bitmap);
    }

    public Bitmap decode(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills outWidth and outHeight without allocating pixels. It uses up
            // the stream, so a second stream is opened for the real decode.
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            IoUtils.closeQuietly(in);

            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            // Doubles the sample size until both sides fit. A 5000x3000 image tries 1 (5000 too
            // wide), then 2 (2500 too wide), then 4, giving about 1250x750. Sizes the bounds pass
            // could not read leave it at 1.
            while (options.outWidth / options.inSampleSize > MAX_SIZE || options.outHeight / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            LOG.e("cannot decode", uri, e);
            return null;
        } finally {
            // Closes the second stream, or whichever stream was open when an exception was thrown;
            // the first stream was already closed above.
            IoUtils.closeQuietly(in);
        }
    }
}
