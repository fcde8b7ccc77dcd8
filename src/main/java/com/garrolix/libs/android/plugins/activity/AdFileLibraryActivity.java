/*
 * Extends the file library with ads and routes file actions to the ad-enabled viewer screens. The
 * static launchers open it as a browser (mode 2) or a picker (mode 1). They set the
 * storage-permission flag when the root path lies under the external storage directory. While
 * resumed and not ad-free, it shows a banner and runs an interstitial loop: the first ad after 15
 * seconds, then one every 60 seconds until the screen pauses or finishes.
 */
package com.garrolix.libs.android.plugins.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;

import com.garrolix.libs.android.common.activity.FileLibraryActivity;

import unnamed.AccountManager;
import unnamed.AdManager;
import unnamed.Analytics;
import unnamed.FileChooser;
import unnamed.FileItem;
import unnamed.RequestCodes;
import unnamed.TextReaderLauncher;

public class AdFileLibraryActivity extends FileLibraryActivity {

    public FileChooser fileChooser = new FileChooser();

    /**
     * Kept in a single field so that onPause removes exactly the instance that was posted; a fresh
     * method reference would be a different object and would not match.
     */
    private final Runnable interstitialRunnable = this::showInterstitial;

    public static void startBrowser(Activity context, String rootPathPath) {
        // A request code of -1 starts the browser without expecting a result.
        startBrowserWithRoot(context, rootPathPath, -1);
    }

    public static void startBrowserWithRoot(Activity context, String rootPath, int requestCode) {
        String publicRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Compares as a case-insensitive prefix, so a root of /storage/emulated/0/Download under
        // an external root of /storage/emulated/0 sets the permission flag to true.
        launchBrowser(context, rootPath, rootPath.toLowerCase().startsWith(publicRoot.toLowerCase()), requestCode);
    }

    public static void launchBrowser(Activity context, String rootPath, boolean isPublicFiles, int requestCode) {
        Intent intent = new Intent(context, AdFileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", rootPath);
        intent.putExtra("NEED_EXTERNAL_STORAGE_PERMISSION", isPublicFiles);
        intent.putExtra("KEY_MODE", 2);
        // Only positive codes start for a result; zero and negative codes use a plain start.
        if (requestCode > 0) {
            context.startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    public static void startPicker(Activity context, String rootPath, String[] extentions, int maxFiles, int requestCode) {
        String publicRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
        launchPicker(context, rootPath, extentions, maxFiles, rootPath.toLowerCase().startsWith(publicRoot.toLowerCase()), requestCode);
    }

    public static void launchPicker(Activity context, String rootPath, String[] extentions, int maxFiles, boolean isPublicFiles, int requestCode) {
        Intent intent = new Intent(context, AdFileLibraryActivity.class);
        intent.putExtra("ROOT_PATH", rootPath);
        intent.putExtra("NEED_EXTERNAL_STORAGE_PERMISSION", isPublicFiles);
        intent.putExtra("KEY_MODE", 1);
        intent.putExtra("KEY_EXTENTIONS", extentions);
        intent.putExtra("KEY_REQUEST_MAX_FILES", maxFiles);
        // The picker always starts for a result, because the chosen files go back to the caller.
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public boolean openWithMediaPlayer(FileItem file) {
        AdMediaPlayerActivity.startWithFile(this, file.getFile().getName(), file.getFile().getAbsolutePath());
        return true;
    }

    @Override
    public boolean openAsText(FileItem file) {
        try {
            TextReaderLauncher.open(this, file.getFile().getAbsolutePath(), file.getFile().getName(), AdTxtReaderActivity.class);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public RequestCodes getPickerHelper() {
        return fileChooser;
    }

    @Override
    public void startWebServer(String rootPath) {
        AdWebFileServerActivity.startWithRoot(this, rootPath);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        Analytics.getInstance().onPause(this);
        container.removeCallbacks(interstitialRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance().onResume(this);
        if (!AccountManager.isAdFree(getApp())) {
            AdManager.getInstance().showBanner(this, container);
            container.postDelayed(interstitialRunnable, 15 * 1000L);
        }
    }

    private void showInterstitial() {
        // Each run reposts itself only while the screen is live and still not ad-free, so the loop
        // ends by itself on finish or on becoming ad-free.
        if (!isFinished && !AccountManager.isAdFree(getApp())) {
            AdManager.getInstance().showInterstitial(this);
            container.postDelayed(interstitialRunnable, 60 * 1000L);
        }
    }
}
