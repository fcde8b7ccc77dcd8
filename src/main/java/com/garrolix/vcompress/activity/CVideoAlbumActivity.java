/*
 * The user picks images; each one is checked on a worker with MediaHelper.loadFileInfo, and valid
 * ones are appended to files and infos as a pair. refreshList then shows their names. The start
 * button checks its preconditions, then runs runAlbum on AsyncExecutor. runAlbum gets the command
 * from buildCommand, runs it with a total of IMAGE_SECONDS per image, copies the temp result to an
 * .mp4 output file and stores a record of type 23. There is no preview: the ReverseCallback
 * methods are empty, and recordStore is used only to add the record.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.FileInfo;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.MediaHelper;
import unnamed.MediaPresenter;
import unnamed.RecordItem;
import unnamed.RecordManager;
import unnamed.ResIds;
import unnamed.ReverseCallback;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Video album: makes a slideshow video of picked images, in the order they were picked, each
 * shown for IMAGE_SECONDS. Every image is scaled and padded to the size of the first one.
 */
public class CVideoAlbumActivity extends AppBaseActivity implements ReverseCallback {

    public static final Logger LOG = Logger.getLogger(CVideoAlbumActivity.class);

    public ViewGroup bannerContainer = null;
    public ListView listView = null;
    public View emptyView = null;
    public View pickButton = null;
    public View startButton = null;

    /**
     * Used only for addRecord; nothing here asks it to load anything.
     */
    public RecordManager recordStore = null;

    // Seconds each image is shown
    public static final double IMAGE_SECONDS = 2.0;

    // Picked files and their media info, in pick order
    public List<File> files = new ArrayList<>();
    /**
     * Entry i describes files entry i. Both are appended under the same lock so their indexes stay
     * paired.
     */
    public List<FileInfo> infos = new ArrayList<>();
    /**
     * Holds names only; refreshList rebuilds it from files.
     */
    public ArrayAdapter<String> adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_video_album);
        initToolbar();
        setTitle(StringRes.videoAlbum);

        bannerContainer = getView(ResIds.banner_container);
        listView = getView(ResIds.list_view);
        emptyView = getView(ResIds.empty_view);
        pickButton = getView(ResIds.pick_button);
        startButton = getView(ResIds.btn_start);

        // The adapter is built on its own list, not on files, so refreshList has to copy the names
        // across.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        listView.setAdapter(adapter);

        pickButton.setOnClickListener(v -> pickFiles(FileTypes.IMAGES, -1));
        startButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::startAlbum));

        recordStore = new MediaPresenter(getApp(), this);

        // With nothing picked yet, this shows the empty view.
        refreshList();
    }

    @Override
    public void onFilePickResult(boolean ok, String[] paths) {
        if (!ok || paths == null || paths.length <= 0) {
            return;
        }
        showProgressDialog(StringRes.W5);
        AsyncExecutor.execute(() -> {
            // Counts the picked paths that were refused.
            int bad = 0;
            for (String path : paths) {
                // Files that can not be read as a picture are left out.
                FileInfo fi = MediaHelper.loadFileInfo(path);
                if (fi == null || fi.getVideoStreams().size() <= 0
                        || fi.getVideoStreams().get(0).getWidth() <= 0 || fi.getVideoStreams().get(0).getHeight() <= 0) {
                    bad++;
                    continue;
                }
                // The lock keeps the pair appended together; repeated picks add after the earlier
                // ones, and a file picked twice appears twice.
                synchronized (files) {
                    files.add(new File(path));
                    infos.add(fi);
                }
            }
            // A single message is shown however many files were refused.
            if (bad > 0) {
                toastError(StringRes.media_info_error);
            }
            hideProgressDialog();
            // refreshList touches views, so it is sent to the UI thread after the worker finishes.
            runOnSafeUiThread(this::refreshList);
        });
    }

    public final void refreshList() {
        adapter.clear();
        for (File f : files) {
            adapter.add(f.getName());
        }
        adapter.notifyDataSetChanged();
        // The empty view shows only while no image is held.
        emptyView.setVisibility(files.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void startAlbum() {
        // At least one image is needed; buildCommand reads infos entry 0.
        if (files.size() < 1) {
            toastError(StringRes.album_need_images);
            return;
        }

        if (!hasFeatureAuth("video_album_vip")) {
            alertNeedVip();
            return;
        }

        // When score is short, a user who is not logged in is asked to log in instead.
        if (scoreNotEnough("video_album_score")) {
            if (app.isNotLoggedIn()) {
                alertNeedLogin();
            } else {
                alertNeedScore("video_album_score");
            }
            return;
        }

        showProgressDialog();
        AsyncExecutor.execute(() -> {
            runAlbum();
            hideProgressDialog();
        });
    }

    /**
     * The command line for the images: each one looped for IMAGE_SECONDS, scaled and padded to the
     * first one's size, and joined by the concat filter.
     */
    public final String buildCommand(List<File> files, List<FileInfo> infos, String outPath) {
        // The first image's first video stream sets the frame size for every image.
        FileInfo.VideoStream first = infos.get(0).getVideoStreams().get(0);
        // Sizes are made even for the encoder, e.g. 101x80 becomes 100x80.
        int w = first.getWidth() / 2 * 2;
        int h = first.getHeight() / 2 * 2;

        StringBuilder inputs = new StringBuilder();
        StringBuilder parts = new StringBuilder();
        StringBuilder names = new StringBuilder();
        // Each image adds three fragments, all keyed by its index i.
        for (int i = 0; i < files.size(); i++) {
            // The input fragment gets the image path and IMAGE_SECONDS.
            inputs.append(StringUtils.format(AppFileUtils.getScript("video_album_script_1"), files.get(i).getAbsolutePath(), IMAGE_SECONDS));
            // The per-image fragment gets the index and the even width and height.
            parts.append(StringUtils.format(AppFileUtils.getScript("video_album_script_2"), i, w, h));
            names.append(StringUtils.format(AppFileUtils.getScript("video_album_script_3"), i));
        }
        // The final template gets four values in this order: the inputs, the per-image parts
        // followed by the names, the image count and the output path. For three images the count
        // is 3.
        return StringUtils.format(AppFileUtils.getScript("video_album_script_4"), inputs.toString(), parts.toString() + names, files.size(), outPath);
    }

    private void runAlbum() {
        String dstTag = "_" + getString(StringRes.videoAlbum).replace(" ", "_").toLowerCase().trim();
        // The first image's name is used for both the temp and the output file.
        File srcFile = files.get(0);
        File tempFile = AppFileUtils.createTempFile(getApp(), srcFile, dstTag, ".mp4");

        // For example, 5 images give a 10.0 s total, which progress is measured against.
        final double duration = IMAGE_SECONDS * files.size();

        String cmd = buildCommand(files, infos, tempFile.getAbsolutePath());
        boolean ok = processWithProgress(cmd, duration, StringRes.processing_progress, true);

        File dstFile = null;
        if (ok) {
            // The output is written only after the render has succeeded. A copy that fails deletes
            // its partial output.
            dstFile = AppFileUtils.createOutputFile(getApp(), srcFile.getName(), dstTag, ".mp4");
            ok = FileTypes.copyFile(tempFile, dstFile);
            if (!ok && dstFile.exists()) {
                dstFile.delete();
            }
        }
        if (ok) {
            RecordItem recordItem = new RecordItem();
            // Record type 23 marks album results. The score is deducted only after the record is
            // stored.
            recordItem.setType(23);
            recordItem.setFile(dstFile);
            recordItem.setCreateTime(System.currentTimeMillis());
            recordStore.addRecord(recordItem);
            asyncDeductFeatureScore("video_album_score", getString(StringRes.videoAlbum));
            toastSnackAction(getContentRootView(), StringRes.process_succeed, StringRes.view_records, v -> {
                // The records screen opens only for a VIP or when recordAfterDone allows it; the
                // screen closes either way.
                if (isVip() || recordAfterDone()) {
                    startActivity(new Intent(this, CRecordActivity.class));
                }
                finish();
            });
        } else {
            // The failure dialog has no action, since this screen has no preview to restart.
            alert(StringRes.dialog_title, StringRes.process_failed, StringRes.ok, null);
        }
        // The temp file is removed after both success and failure.
        if (tempFile.exists()) {
            tempFile.delete();
        }
    }

    @Override
    public void onListLoaded(List list) {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
    }

    @Override
    public void onListUpdated(List list) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is requested 2000 ms after every resume.
        bannerContainer.postDelayed(() -> showBanner(bannerContainer), 2000);
    }
}
