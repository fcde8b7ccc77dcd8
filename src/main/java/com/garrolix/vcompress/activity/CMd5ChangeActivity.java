/*
 * Lets the user pick video files, then runs each waiting one through a media command built from
 * the "md5_script_1" script, cutting it from 0 to just under its duration and saving the copy with
 * its checksum beside the source checksum. Picked paths arrive in onFilePickResult, which adds
 * FileTaskItem entries to fileItems on a background thread, and refreshList then mirrors them into
 * the adapter with ad rows mixed in. startMd5Update checks feature access and score, then runs
 * processItems on a background thread. processItems moves each item's status (1 waiting, 2
 * running, 3 done, 4 failed) and posts row and button updates to the UI thread through
 * updateProgressButton. doneCount and failedCount are written by the worker and read by
 * onBackPressed.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garrolix.media.activity.XgmPlayerActivity;
import com.garrolix.media.listeners.OnProcessingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppFileUtils;
import unnamed.AsyncExecutor;
import unnamed.GridSpacingDecoration;
import unnamed.StringRes;
import unnamed.Logger;
import unnamed.Analytics;
import unnamed.RecordItem;
import unnamed.BaseRecyclerAdapter;
import unnamed.FileTypes;
import unnamed.RecordManager;
import unnamed.LayoutRes;
import unnamed.FileInfo;
import unnamed.ReverseCallback;
import unnamed.MediaHelper;
import unnamed.AppBaseActivity;
import unnamed.FileTaskItem;
import unnamed.ColorIds;
import unnamed.FormatUtils;
import unnamed.MediaPresenter;
import unnamed.StringUtils;
import unnamed.ResourceIds;
import unnamed.ChecksumUtils;
import unnamed.ResIds;
import unnamed.DimenIds;

public class CMd5ChangeActivity extends AppBaseActivity implements ReverseCallback {

    public static final Logger logger = Logger.forClass(CMd5ChangeActivity.class);

    public RecyclerView recyclerView = null;
    public ViewGroup bannerContainer = null;
    public View emptyView = null;
    public Button actionButton = null;
    public Menu menu = null;

    public RecordManager recordStore = null;

    public BaseRecyclerAdapter adapter = null;

    // 待处理的文件任务
    public List<FileTaskItem> fileItems = new ArrayList<>();

    // 最大文件选择数 默认4个
    public int maxFileCount = 4;

    public int doneCount = 0;
    public int failedCount = 0;

    public Drawable buttonBackground = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Keeps the screen on so the device does not sleep during long processing runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.f0);
        initToolbar();
        setTitle(StringRes.P1);

        bannerContainer = getView(ResIds.E1);
        recyclerView = getView(ResIds.Z2);
        emptyView = getView(ResIds.I4);

        actionButton = getView(ResIds.V);

        buttonBackground = actionButton.getBackground();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getResources().getDimensionPixelSize(DimenIds.b));
        recyclerView.addItemDecoration(itemDecoration);

        // Item type 1 is a file row and type 5 an ad row, and each type gets its own layout.
        adapter = new FileListAdapter(this);
        adapter.addItemType(1, LayoutRes.e0);
        adapter.addItemType(5, LayoutRes.C0);
        recyclerView.setAdapter(adapter);

        actionButton.setOnClickListener(v -> {
            // This listener only starts processing; once a run completes it is replaced by
            // onGotoRecords.
            runOnVersionSafeUiThread(this::startMd5Update);
        });

        recordStore = new MediaPresenter(getApp(), this);

        // A path passed in the "KSFP" extra is handled like a single picked file, so the screen
        // can open with one item already listed.
        String kefp = getIntent().getStringExtra("KSFP");
        if (StringUtils.isNotBlank(kefp)) {
            onFilePickResult(true, new String[]{kefp});
        }
    }

    public void startMd5Update() {
        if (fileItems != null && fileItems.size() > 0) {

            // Checks run in this order: feature access first, then score; with too little score,
            // missing consent shows the login prompt instead of the score prompt.
            if (!hasFeatureAuth("md5_update_vip")) {
                alertNeedVip();
                return;
            }

            if (scoreNotEnough("md5_update_score")) {
                if (app.isConsentMissing()) {
                    alertNeedLogin();
                } else {
                    alertNeedScore("md5_update_score");
                }
                return;
            }

            // Disables the button and drops the pick-files menu item so the list cannot grow while
            // the worker iterates it.
            actionButton.setEnabled(false);
            if (menu != null) {
                menu.removeItem(ResIds.w);
            }
            // Processing runs off the UI thread; afterwards the button opens the finish dialog
            // instead of starting another run.
            AsyncExecutor.execute(() -> {
                processItems(fileItems);

                runOnSafeUiThread(() -> {
                    actionButton.setOnClickListener((v) -> onGotoRecords(v));
                    adapter.notifyDataSetChanged();
                });
            });
        } else {
            toastInfo(StringRes.W1);
        }
    }

    // 处理所有处于等待状态的任务
    public final void processItems(List<FileTaskItem> fileMD5s) {
        // Counters restart at zero and are rebuilt from each item's status, so items already done
        // or failed still count toward the finished total.
        doneCount = 0;
        failedCount = 0;
        for (FileTaskItem fileItem : fileMD5s) {
            if (fileItem.getStatus() == 1) {
                // 开始处理此任务
                if (isFinished) {
                    fileItem.setStatus(4);
                    failedCount++;
                    updateProgressButton(fileItem, doneCount + failedCount, fileMD5s.size());
                } else {
                    Analytics.getInstance().onEvent(getApp(), "point_0087");
                    fileItem.setStatus(2);
                    updateProgressButton(fileItem, doneCount + failedCount, fileMD5s.size());

                    // The lowercased title with spaces turned to underscores becomes the suffix
                    // for the temp and saved file names.
                    String functionName = getString(StringRes.P1).replace(" ", "_").toLowerCase().trim();

                    File rawFile = fileItem.getFile();
                    File targetTmpFile = AppFileUtils.newTempFile(getApp(), rawFile, "_" + functionName, null);
                    File targetSaveFile = null;
                    FileInfo fi = MediaHelper.loadFileInfo(rawFile.getAbsolutePath());

                    // 验证文件信息有效性
                    if (fi == null || fi.getDuration() <= 0) {
                        fileItem.setStatus(4);
                        failedCount++;
                        updateProgressButton(fileItem, doneCount + failedCount, fileMD5s.size());
                        continue;
                    }

                    // Example: a duration of 10.0 gives an end time of 9.5, while 0.3 gives 0.2,
                    // because any duration of 0.5 or less loses only 0.1.
                    double duration2 = fi.getDuration() > 0.5 ? fi.getDuration() - 0.5 : fi.getDuration() - 0.1;

                    // 剪辑时长可以适当缩短一点
                    String ffcmd = StringUtils.format(
                            AppFileUtils.getScript("md5_script_1"),
                            rawFile.getAbsolutePath(),
                            FormatUtils.formatTime(0.0), FormatUtils.formatTime(duration2),
                            targetTmpFile.getAbsolutePath());
                    ffcmd = encryptCmd(ffcmd);

                    // Copied into a local because the anonymous listener below can only capture an
                    // effectively final value.
                    int tmpFinishedCount = doneCount + failedCount;

                    boolean ok = MediaHelper.processVideo(ffcmd, new OnProcessingListener() {

                        @Override
                        public boolean wantToStop(String jobTag) {
                            // Lets the media job stop early once the activity is finishing.
                            return isStopRequested(CMd5ChangeActivity.this);
                        }

                        @Override
                        public void onProcessUpdated(String jobTag, double percent) {
                            // The reported value is divided by the file's duration, times 100,
                            // then clamped to 0..100; e.g. 30 on a 60-second file gives 50.
                            double p = percent * 100 / fi.getDuration();
                            if (p > 100) p = 100;
                            if (p < 0) p = 0;
                            fileItem.setProgress((int) p);
                            updateItemProgress(CMd5ChangeActivity.this, fileItem, tmpFinishedCount, fileMD5s.size());
                        }

                        @Override
                        public void onProcessBegin(String jobTag) {
                        }

                        @Override
                        public void onProcessEnd(String jobTag, boolean success, String outFile) {
                        }
                    });

                    // A run that ended because the activity is finishing counts as failed even if
                    // processVideo returned true.
                    if (isFinished) {
                        ok = false;
                    }

                    if (ok) {
                        // The temp output is copied to a save location; if the copy fails, both
                        // the temp file and any partial saved file are removed.
                        targetSaveFile = AppFileUtils.newSaveFile(getApp(), rawFile.getName(), "_" + functionName, null);
                        ok = FileTypes.copyFile(targetTmpFile, targetSaveFile);
                        if (!ok) {
                            if (targetTmpFile.exists()) {
                                targetTmpFile.delete();
                            }
                            if (targetSaveFile.exists()) {
                                targetSaveFile.delete();
                            }
                        }
                    }

                    if (ok) {
                        Analytics.getInstance().onEvent(getApp(), "point_0088");

                        // On success a record of the saved file is added, the score is charged and
                        // the result checksum is stored so the row can show both checksums.
                        RecordItem tri = new RecordItem();
                        tri.setType(27);
                        tri.setFile(targetSaveFile);
                        tri.setCreateTime(System.currentTimeMillis());
                        recordStore.addRecord(tri);

                        asyncDeductFeatureScore("md5_update_score", getString(StringRes.P1));

                        fileItem.setStatus(3);
                        fileItem.setResultFile(targetSaveFile);
                        fileItem.setResultChecksum(ChecksumUtils.checksum(targetSaveFile));
                        doneCount++;
                    } else {
                        Analytics.getInstance().onEvent(getApp(), "point_0089");

                        // The score deduction call is made on the failure path as well.
                        asyncDeductFeatureScore("md5_update_score", getString(StringRes.P1));

                        fileItem.setStatus(4);
                        failedCount++;
                    }

                    updateProgressButton(fileItem, doneCount + failedCount, fileMD5s.size());

                    // Removes the temp output once it has been copied or the run failed.
                    if (targetTmpFile.exists()) {
                        targetTmpFile.delete();
                    }

                }
            } else {
                // Items that are not waiting are counted by their final status so the button total
                // stays right; status 2 adds to neither count.
                if (fileItem.getStatus() == 3) {
                    doneCount++;
                }
                if (fileItem.getStatus() == 4) {
                    failedCount++;
                }
                updateProgressButton(fileItem, doneCount + failedCount, fileMD5s.size());
            }
        }
    }

    // 任务ITEM中插入广告ITEM
    public final List<FileTaskItem> addAdRows(List<FileTaskItem> src) {
        // Example: five items yield f1 f2 f3 ad f4 f5, since an ad row goes in before every fourth
        // item.
        List<FileTaskItem> rets = new ArrayList<>();
        int index = 0;
        for (FileTaskItem vti : src) {
            index++;
            if (index % 4 == 0) {
                FileTaskItem adTask = new FileTaskItem();
                adTask.setItemType(5);
                rets.add(adTask);
            }
            rets.add(vti);
        }
        return rets;
    }

    /**
     * Removes from fileItems and from the adapter list separately, because the adapter list also
     * holds ad rows and its positions differ.
     */
    public final void removeItem(FileTaskItem fileItem) {
        fileItems.remove(fileItem);

        List<?> items = adapter.getItems();
        int fileItemIndex = items.indexOf(fileItem);
        if (fileItemIndex >= 0) {
            adapter.getItems().remove(fileItem);
            adapter.notifyItemRemoved(fileItemIndex);
        }
        emptyView.setVisibility(fileItems.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public final void chooseFiles() {
        // -1 means no limit and is passed straight to pickFiles.
        if (isVip()) {
            maxFileCount = -1;
        } else {
            maxFileCount = 4;
        }
        Set<String> xFileTypes = new LinkedHashSet<>();
        xFileTypes.addAll(FileTypes.PICKABLE_TYPES);
        xFileTypes.addAll(FileTypes.EXTRA_PICKABLE_TYPES);
        if (maxFileCount == -1) {
            pickFiles(xFileTypes, maxFileCount);
        } else if (fileItems.size() < maxFileCount) {
            // Asks only for the remaining slots; e.g. 3 listed items with a limit of 4 allow one
            // more pick.
            pickFiles(xFileTypes, maxFileCount - fileItems.size());
        } else {
            // At the limit, non-VIP users with remote enabled get a message that also carries an
            // extra string; others get the plain limit message.
            if (!isVip() && getApp().isRemoteEnabled()) {
                toastError(getString(StringRes.f0, maxFileCount, getString(StringRes.b4)));
            } else {
                toastError(getString(StringRes.k5, maxFileCount));
            }
        }
    }

    // 预览
    public final void playFile(FileTaskItem fileItem) {
        if (fileItem == null) {
            return;
        }

        File file = fileItem.getFile();
        if (file != null && file.exists()) {
            // The player is launched from a background thread under a progress dialog, and an
            // interstitial is queued for the next resume.
            showProgressDialog();
            AsyncExecutor.execute(() -> {
                File oFile = fileItem.getFile();
                XgmPlayerActivity.play(this, oFile.getAbsolutePath(), oFile.getName());
                showInterstitialNextResume();
                hideProgressDialog();
            });
        }
    }

    public final void refreshList() {
        // The adapter list is rebuilt from fileItems on each change, so ad placement is recomputed
        // every time.
        List<FileTaskItem> list = addAdRows(fileItems);
        emptyView.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
        adapter.setItems(list);
        adapter.notifyDataSetChanged();
    }

    public final void updateProgressButton(FileTaskItem vti, int finished, int all) {
        // Called from the worker thread, so all view work is posted to the UI thread.
        runOnSafeUiThread(() -> {
            // 更新任务ITEM
            List<?> items = adapter.getItems();
            // Finds the item in the adapter list, where ad rows shift positions, and skips the
            // refresh if the item is no longer there.
            int fileItemIndex = items.indexOf(vti);
            if (fileItemIndex >= 0) {
                adapter.notifyItemChanged(fileItemIndex);
            }

            // 底下的按钮显示状态信息
            if (finished < all) {
                actionButton.setEnabled(false);
                actionButton.setBackgroundResource(ColorIds.c);
            } else {
                actionButton.setEnabled(true);
                actionButton.setBackground(buttonBackground);
            }
            String buttonText = getString(StringRes.V4, finished + "/" + all);
            actionButton.setText(buttonText);
        });
    }

    /**
     * Static helpers let the adapter and the processing listener reach the activity's instance
     * methods.
     */
    public static boolean isStopRequested(CMd5ChangeActivity activity) {
        return activity.isFinished;
    }

    public static void playItemOf(CMd5ChangeActivity activity, FileTaskItem fileItem) {
        activity.playFile(fileItem);
    }

    public static void removeItemOf(CMd5ChangeActivity activity, FileTaskItem fileItem) {
        activity.removeItem(fileItem);
    }

    public static void updateItemProgress(CMd5ChangeActivity activity, FileTaskItem fileItem, int finished, int all) {
        activity.updateProgressButton(fileItem, finished, all);
    }

    @Override
    public void onListLoaded(List filePaths) {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
    }

    @Override
    public void onListUpdated(List ssgs) {

    }

    @Override
    public void onFilePickResult(boolean isOK, String[] filePaths) {
        if (isOK) {
            // Each picked path is checked against fileItems by case-insensitive path; duplicates
            // are skipped and counted for a single toast.
            if (filePaths.length > 0) {
                showProgressDialog(StringRes.W5);
                AsyncExecutor.execute(() -> {
                    int dupFileCount = 0;
                    for (String filePath : filePaths) {
                        boolean dup = false;
                        for (FileTaskItem vti : fileItems) {
                            if (vti.getFile().getAbsolutePath().equalsIgnoreCase(filePath)) {
                                dup = true;
                                dupFileCount++;
                                break;
                            }
                        }
                        if (!dup) {
                            FileTaskItem fileItem = new FileTaskItem();
                            fileItem.setFile(new File(filePath));
                            // The source checksum is computed here, on the background thread,
                            // before the row is shown.
                            fileItem.setSourceChecksum(ChecksumUtils.checksum(fileItem.getFile()));
                            fileItem.setItemType(1);
                            fileItems.add(fileItem);
                        }
                    }

                    if (dupFileCount > 0) {
                        toastInfo(getString(StringRes.Z4, dupFileCount));
                    }
                    hideProgressDialog();
                    // The list refresh touches views, so it is posted to the UI thread.
                    runOnSafeUiThread(this::refreshList);
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu0) {
        getMenuInflater().inflate(ResourceIds.a, menu0);
        // Kept so startMd5Update can remove the pick-files item once a run starts.
        menu = menu0;

        // 自定义actionView的点击也交给onOptionsItemSelected处理
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View actionView = menuItem.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener((v) -> {
                    onOptionsItemSelected(menuItem);
                });
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResIds.w) {
            chooseFiles();
        }

        return super.onOptionsItemSelected(item);
    }

    public void onGotoRecords(View v) {
        alert(StringRes.E1,
                StringRes.u,
                StringRes.A1,
                (dialog, which) -> {
                    // The records screen opens only for VIP users or when recordAfterDone allows
                    // it; the activity finishes either way.
                    if (isVip() || recordAfterDone()) {
                        startActivity(new Intent(this, CRecordActivity.class));
                    }
                    finish();
                });
    }

    @Override
    public void onBackPressed() {
        // Leaving with items not yet counted as done or failed asks for confirmation; before any
        // run both counters are 0, so any listed item triggers it.
        if (doneCount + failedCount < fileItems.size()) {
            alert(StringRes.E1,
                    StringRes.H1,
                    StringRes.q1,
                    (dialog, which) -> super.onBackPressed(),
                    StringRes.r1);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown 2 seconds after each resume.
        bannerContainer.postDelayed(() -> {
            showBanner(bannerContainer);
        }, 2000L);
    }

}
