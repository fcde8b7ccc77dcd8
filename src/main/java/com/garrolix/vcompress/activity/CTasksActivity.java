/*
 * Shows the app's batch task list, polls its state every second and switches the action button and
 * title between running, finished and interrupted. On creation it reads paths from the KSFPS
 * extra, drops them if tasks already exist, adds a footer that later hosts an ad, and starts the
 * process service when tasks are present. refreshTaskState counts task states from a fresh copy of
 * the app's tasks, reads the app status, then reposts itself through pollRunnable until onDestroy
 * removes it.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garrolix.vcompress.entity.Format;

import java.util.ArrayList;
import java.util.List;

import unnamed.AlbumListAdapter;
import unnamed.AppBaseActivity;
import unnamed.AsyncExecutor;
import unnamed.FileInfo;
import unnamed.LayoutRes;
import unnamed.MediaPresenter;
import unnamed.RecordManager;
import unnamed.ReverseCallback;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.Task;
import unnamed.TaskAdapter;

public class CTasksActivity extends AppBaseActivity implements ReverseCallback {
    public ViewGroup container = null;
    public ListView taskList = null;
    public TextView titleText = null;
    public Button actionButton = null;
    public LinearLayout footerLayout = null;

    /**
     * Filled from the app's copy at creation; each poll then hands the adapter a newer copy.
     */
    public List tasks = new ArrayList();
    public AlbumListAdapter taskAdapter = null;
    public RecordManager ttsPresenter = null;

    /**
     * Nulled when tasks are already running, so the incoming paths are ignored.
     */
    public String[] pendingPaths = null;
    public Format format = null;

    /**
     * A single instance is kept so removeCallbacks in onDestroy matches the posted runnable; a
     * fresh method reference would not match.
     */
    private final Runnable pollRunnable = this::refreshTaskState;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(LayoutRes.activity_tasks);
        initToolbar();

        container = (ViewGroup) getView(ResIds.ll_ad);
        taskList = (ListView) getView(ResIds.lv_tasks);
        actionButton = (Button) getView(ResIds.btn_ok);

        titleText = getView(ResIds.tv_marquee);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setSelected(true);
        titleText.setFocusable(true);
        titleText.setFocusableInTouchMode(true);

        Intent intent = getIntent();
        pendingPaths = intent.getStringArrayExtra("KSFPS");

        tasks = getApp().getTasksCopy();
        // New paths are refused while earlier tasks exist, and the user is told with a toast.
        if (pendingPaths != null && pendingPaths.length > 0 && tasks != null && tasks.size() > 0) {
            toast(StringRes.tasks_already_running);
            pendingPaths = null;
        }

        footerLayout = new LinearLayout(this);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        taskList.addFooterView(footerLayout);

        ttsPresenter = new MediaPresenter(getApp(), this);
        taskAdapter = new TaskAdapter(this, LayoutRes.item_task);
        taskList.setAdapter(taskAdapter);

        // The process service starts only when there are tasks to run.
        if (tasks != null && tasks.size() > 0) {
            getApp().startProcessService();
        }
        taskAdapter.setItems(tasks);

        refreshTaskState();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * States 1 and 2 count as finished and state 3 as an error. At app status 0, the button
     * becomes Retry when every task is finished, including an empty list where 0 equals 0;
     * otherwise it shows the summary and leads to records. Status 1 disables it. Example: states
     * 2, 3 and 1 give finishNum 2 and errorNum 1, so status 0 shows the summary of 1 of 3.
     */
    public final void refreshTaskState() {
        List<Task> ts = getApp().getTasksCopy();
        int finishNum = 0;
        int errorNum = 0;
        for (Task t : ts) {
            t.getState();
            if (t.getState() == 2 || t.getState() == 1) {
                finishNum++;
            }
            if (t.getState() == 3) {
                errorNum++;
            }
        }
        int extState = getApp().getStatus();
        if (extState == 0) {
            if (finishNum == ts.size()) {
                actionButton.setText(StringRes.retry);
                actionButton.setOnClickListener(v -> runOnVersionSafeUiThread(this::retryTasks));
                setTitle(StringRes.tasks_interrupted);
            } else {
                actionButton.setText(getString(StringRes.task_summary, errorNum, ts.size()));
                actionButton.setOnClickListener(this::onGotoRecords);
                setTitle(StringRes.tasks_finished);
            }
            actionButton.setEnabled(true);
        } else if (extState == 1) {
            actionButton.setText(getString(StringRes.task_summary, errorNum, ts.size()));
            actionButton.setEnabled(false);
            actionButton.setOnClickListener(null);
            setTitle(StringRes.tasks_running);
        }
        taskAdapter.setItems(ts);
        taskAdapter.notifyDataSetChanged();
        // poll the task states every second
        taskList.postDelayed(pollRunnable, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Banner and footer ads load two seconds after each resume.
        container.postDelayed(() -> {
            showBanner(container);
            showAreaAd(footerLayout);
        }, 2000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Removes the pending poll before teardown so it no longer runs against this activity's
        // views.
        taskList.removeCallbacks(pollRunnable);
        super.onDestroy();
    }

    public void onGotoRecords(View view) {
        // Clears tasks in the background before the alert; its button opens records only for VIP
        // users or when recordAfterDone() is true, and always finishes.
        AsyncExecutor.execute(() -> getApp().clearTasks());
        alert(StringRes.all_tasks_done, StringRes.check_results_in_records, StringRes.view_records, (dd, ii) -> {
            if (isVip() || recordAfterDone()) {
                startActivity(new Intent(this, CRecordActivity.class));
            }
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        int extState = getApp().getStatus();
        if (extState == 1) {
            // tasks are still running: send the app to the home screen instead of leaving
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(startMain);
            toast(StringRes.running_in_background);
        } else {
            // Nothing is running, so tasks are cleared in the background and the screen closes
            // normally.
            AsyncExecutor.execute(() -> getApp().clearTasks());
            super.onBackPressed();
        }
    }

    /**
     * Restarts the service; the next poll picks up the new state and relabels the button.
     */
    public void retryTasks() {
        getApp().startProcessService();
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
}
