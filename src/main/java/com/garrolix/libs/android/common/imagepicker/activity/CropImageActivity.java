/*
 * Crops an image passed as a URI string and saves the crop as a PNG scaled to a requested width
 * and height, then returns those details in the result intent. onCreate reads the output size,
 * oval flag, source URI and output path from the intent and loads the image into the cropper in
 * the background. Flip and rotate taps change the image and restart a hint fade. The done menu
 * item asks the cropper for the cropped bitmap. onCropImageComplete scales and writes it on a
 * background executor, and finishWithResult then sets the result and finishes on the UI thread.
 */
package com.garrolix.libs.android.common.imagepicker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import unnamed.AsyncExecutor;
import unnamed.Logger;
import unnamed.StringRes;
import unnamed.IoUtils;
import unnamed.BaseActivity;
import unnamed.LayoutIds;
import unnamed.ViewIds;
import unnamed.StringUtils;
import unnamed.MenuIds;

public class CropImageActivity extends BaseActivity implements View.OnClickListener, CropImageView.OnCropImageCompleteListener {

    public static final Logger LOG = Logger.getLogger(CropImageActivity.class);

    public CropImageView cropView = null;
    public View flipVerticalButton = null;
    public View flipHorizontalButton = null;
    public View rotateButton = null;
    public View hintView = null;
    public ViewGroup contentLayout = null;

    public Uri imageUri = null;
    public File outputFile = null;
    /**
     * Output size and shape default to 100x100 and not oval; the matching extras replace them.
     */
    public int outputWidth = 100;
    public int outputHeight = 100;
    public boolean outputOval = false;
    /**
     * The pending delayed fade, kept so a new fade can cancel it before it runs.
     */
    private Runnable hintFadeRunnable = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());
        initToolbar();

        setTitle(StringRes.crop_image);

        cropView = getView(ViewIds.crop_image_view);
        flipVerticalButton = getView(ViewIds.btn_flip_vertical);
        flipHorizontalButton = getView(ViewIds.btn_flip_horizontal);
        rotateButton = getView(ViewIds.btn_rotate);
        hintView = getView(ViewIds.tv_hint);
        contentLayout = getView(ViewIds.content_layout);

        flipVerticalButton.setOnClickListener(this);
        flipHorizontalButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        cropView.setOnCropImageCompleteListener(this);

        outputWidth = getIntent().getIntExtra("KEY_IMAGE_OUT_WIDTH", outputWidth);
        outputHeight = getIntent().getIntExtra("KEY_IMAGE_OUT_HEIGHT", outputHeight);
        outputOval = getIntent().getBooleanExtra("KEY_IMAGE_OUT_OVAL", outputOval);
        if (outputOval) {
            // 设置裁剪形状为圆形或椭圆
            cropView.setCropShape(CropImageView.CropShape.OVAL);
        }
        // Locks the crop frame to the output ratio, for example 300x200 gives a 3:2 frame, so the
        // later scale to that exact size does not distort the image.
        cropView.setAspectRatio(outputWidth, outputHeight);
        String uriStr = getIntent().getStringExtra("KEY_IMAGE_URI");
        if (StringUtils.isEmpty(uriStr)) {
            toast(StringRes.image_not_found);
            // imageUri is still null here, so the result is canceled with no URI extra; the return
            // skips setting outputFile, since the activity is finishing.
            finishWithResult(false);
            return;
        } else {
            imageUri = Uri.parse(uriStr);
            cropView.setImageUriAsync(imageUri);
        }
        String outPath = getIntent().getStringExtra("KEY_IMAGE_OUT_PATH");
        if (StringUtils.isEmpty(outPath)) {
            // Without an out path, every crop overwrites the same file in the app's private files
            // directory.
            outPath = getFilesDir().getAbsolutePath() + "/tmp_crop.png";
        }
        outputFile = new File(outPath);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.crop_image, menu);
        // Items with a custom action view do not reach onOptionsItemSelected by themselves, so
        // each action view's click is forwarded there.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View actionView = menuItem.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener((view) -> {
                    onOptionsItemSelected(menuItem);
                });
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.action_crop_done) {
            // The dialog is hidden in onCropImageComplete once the file has been written or the
            // write has failed.
            showProgressDialog();
            cropView.getCroppedImageAsync();
        }
        // Reports every item as handled, including ones other than done.
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        fadeOutHint();
    }

    @Override
    public void onClick(View view) {
        if (view == flipHorizontalButton) {
            cropView.flipImageHorizontally();
            fadeOutHint();
        } else if (view == flipVerticalButton) {
            cropView.flipImageVertically();
            fadeOutHint();
        } else if (view == rotateButton) {
            // Each tap turns the image another 90 degrees.
            cropView.rotateImage(90);
            fadeOutHint();
        }
    }

    public final void fadeOutHint() {
        // Clears any running fade and resets alpha to 1, so the hint is fully visible again before
        // the next fade.
        hintView.clearAnimation();
        hintView.setAlpha(1);
        AlphaAnimation animation = new AlphaAnimation(1, 0.4f);
        animation.setDuration(1000);
        // fillAfter keeps the hint at 0.4 alpha once the one-second fade ends, instead of jumping
        // back to fully opaque.
        animation.setFillAfter(true);
        if (hintFadeRunnable != null) {
            // Repeated taps cancel the earlier pending fade, so the one-second delay restarts from
            // the latest tap.
            hintView.removeCallbacks(hintFadeRunnable);
        }
        hintFadeRunnable = () -> {
            hintView.startAnimation(animation);
        };
        hintView.postDelayed(hintFadeRunnable, 1000);
    }

    public final void finishWithResult(boolean result) {
        // Called from the background executor after saving, so building the result and finishing
        // are posted to the UI thread.
        runOnSafeUiThread(() -> {
            Intent it = new Intent();
            Uri intentImageUri = imageUri;
            // On success the caller gets the source URI, output size, oval flag and absolute
            // output path; on failure it gets only the URI, when one was parsed.
            if (result) {
                it.putExtra("KEY_IMAGE_URI", intentImageUri.toString());
                it.putExtra("KEY_IMAGE_OUT_WIDTH", outputWidth);
                it.putExtra("KEY_IMAGE_OUT_HEIGHT", outputHeight);
                it.putExtra("KEY_IMAGE_OUT_OVAL", outputOval);
                it.putExtra("KEY_IMAGE_OUT_PATH", outputFile.getAbsolutePath());
                setResult(RESULT_OK, it);
            } else {
                if (intentImageUri != null) {
                    it.putExtra("KEY_IMAGE_URI", intentImageUri.toString());
                }
                setResult(RESULT_CANCELED, it);
            }
            finish();
        });
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // Scaling and file writing run off the UI thread.
        AsyncExecutor.execute(() -> {
            boolean success = true;
            Bitmap bitmap = result.getBitmap();
            OutputStream outputStream = null;
            try {
                // Creates missing parent directories so FileOutputStream can create the file.
                if (!outputFile.getParentFile().exists()) {
                    outputFile.getParentFile().mkdirs();
                }
                Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, outputWidth, outputHeight, true);
                // createScaledBitmap can return the same bitmap when its size already matches; the
                // source is recycled only when a new one was made, for example a 400x400 crop
                // scaled to 100x100.
                if (bitmap != bitmap2) {
                    bitmap.recycle();
                    bitmap = bitmap2;
                }
                outputStream = new FileOutputStream(outputFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                outputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
            // Frees whichever bitmap is current after compressing, whether or not the write
            // succeeded.
            if (bitmap != null) {
                bitmap.recycle();
            }
            IoUtils.closeQuietly(outputStream);
            hideProgressDialog();
            // Any exception above turns the result into RESULT_CANCELED.
            finishWithResult(success);
        });
    }

    /**
     * Subclasses may return another layout that keeps the view ids looked up in onCreate.
     */
    public int getLayoutId() {
        return LayoutIds.activity_crop_image;
    }
}
