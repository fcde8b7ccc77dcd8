/*
 * Shows the user's remote records page by page, grouped by day, with pull-to-refresh and a
 * tap-to-load-more footer. loadRecords asks the presenter for the page held in nextPage. The
 * presenter answers through onPageLoaded, which appends to the raw records list, advances nextPage
 * and rebuilds the grouped display list for the adapter on the UI thread. Deletions go to the
 * presenter first, and the local list changes only when onRecordDeleted reports the id. The screen
 * can also show a configured notice link, and on resume it asks for login when consent is missing.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSONObject;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActivityResultHelper;
import unnamed.AccountManager;
import unnamed.Analytics;
import unnamed.AppBaseActivity;
import unnamed.FileInfo;
import unnamed.LayoutRes;
import unnamed.RecordsRemoteItemPresenter;
import unnamed.RemoteRecordPresenter;
import unnamed.RemoteRecordPresenterImpl;
import unnamed.RemoteRecordsCallback;
import unnamed.ResIds;
import unnamed.ScoreAdItem;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.TaskInfo;

public class CRecordsRemoteActivity extends AppBaseActivity implements RemoteRecordsCallback, SwipeRefreshLayout.OnRefreshListener, ActivityResultHelper.PickCallback {

    @Override
    public void onLoadedRecords(List list) {
    }

    @Override
    public void onPageLoaded(int nextPage, boolean hasMore, List list) {
        // hasMore must be stored before groupByDate runs below, because it decides whether the
        // load-more footer is appended.
        this.hasMore = hasMore;
        // The spinner stops for every response, including empty ones.
        runOnSafeUiThread(()->{
            refreshLayout.setRefreshing(false);
        });
        if (list != null && list.size() > 0) {
            // Page 0 means a first load or a refresh, so earlier pages are dropped and replaced by
            // this one.
            if (nextPage <= 0) {
                records.clear();
                runOnSafeUiThread(() -> {
                    // The 5000 ms duration set next replaces the length passed to make.
                    Snackbar.make(getContentRootView(), CRecordsRemoteActivity.this.getString(StringRes.refreshSuccess), 0)
                            .setDuration(5000)
                            .show();
                });
            }
            // Example: loading page 0 sets nextPage to 1, so the next loadRecords call or footer
            // tap requests page 1.
            this.nextPage = nextPage + 1;
            records.addAll(list);
            List list2 = groupByDate(records);
            runOnSafeUiThread(() -> {
                adapter.setItems(list2);
                adapter.notifyDataSetChanged();
            });
        } else {
            // An empty page leaves records and nextPage unchanged and does not rebuild the list,
            // though hasMore was already updated above.
            toast(StringRes.noData);
        }
    }

    @Override
    public void onRecordsUpdated(List records) {

    }

    @Override
    public void onRecordDeleted(Long id) {
        // Removes only the first entry whose id equals the reported one; if none matches, the list
        // is rebuilt unchanged.
        for (int i = 0; i < records.size(); i++) {
            TaskInfo taskInfo = (TaskInfo) records.get(i);
            if (taskInfo.getId().equals(id)) {
                records.remove(taskInfo);
                break;
            }
        }
        // Regrouping recomputes headers and spacers, so the entries after a removed record can
        // move to different spacer positions.
        List list = groupByDate(records);
        runOnSafeUiThread(() -> {
            adapter.setItems(list);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onFileInfo(FileInfo fileInfo) {

    }

    public ViewGroup bannerContainer = null;
    public TextView adTextView = null;
    public SwipeRefreshLayout refreshLayout = null;
    public ListView listView = null;
    /**
     * Page index that loadRecords requests next; 0 makes the result replace the list.
     */
    public int nextPage = 0;
    /**
     * Set from each page response and read by groupByDate to decide on the footer.
     */
    public boolean hasMore = false;
    /**
     * Raw TaskInfo records from all loaded pages, without header, spacer or footer entries.
     */
    public List records = new ArrayList();
    public RecordsRemoteItemPresenter adapter = null;
    public RemoteRecordPresenter presenter = null;
    public ActivityResultHelper resultHelper = null;
    public int filterType = 0;
    public ScoreAdItem noticeAd = null;

    /**
     * Uses the same layout as the local list: a type 1 day header when the yyyy-MM-dd day changes
     * between neighbours, and a type 2 spacer before every fourth record. A type 3 footer is added
     * at the end when hasMore is set. Example: three same-day records with more pages give header,
     * r0, r1, r2, footer.
     */
    private List groupByDate(List list) {
        List list2 = new ArrayList();
        TaskInfo recordListEntry;
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            TaskInfo recordItem = (TaskInfo) list.get(i);
            String dateFmt = StringUtils.format(recordItem.getDate(), "yyyy-MM-dd");
            if (!dateFmt.equalsIgnoreCase(str)) {
                recordListEntry = new TaskInfo();
                recordListEntry.setType(1);
                recordListEntry.setGroupDate(dateFmt);
                list2.add(recordListEntry);
                str = dateFmt;
            }
            // 每四条记录插入一个间隔条目
            if ((i + 1) % 4 == 0) {
                recordListEntry = new TaskInfo();
                recordListEntry.setType(2);
                list2.add(recordListEntry);
            }
            list2.add(recordItem);
        }
        // 还有更多数据时追加一个加载更多条目
        if (hasMore) {
            recordListEntry = new TaskInfo();
            recordListEntry.setType(3);
            list2.add(recordListEntry);
        }
        return list2;
    }

    /**
     * Only sends the request; the list changes when onRecordDeleted arrives.
     */
    public void deleteRecord(TaskInfo taskInfo) {
        presenter.deleteRecord(taskInfo.getId());
    }

    /**
     * The spinner is shown on the UI thread before the request, and onPageLoaded hides it.
     */
    public void loadRecords() {
        runOnSafeUiThread(()->{
            refreshLayout.setRefreshing(true);
        });
        presenter.loadPage(nextPage);
    }

    /**
     * The type is stored before the picker opens, because onFilePicked passes it on when the
     * result returns.
     */
    public void setFilterType(int type) {
        filterType = type;
        resultHelper.showPicker(this);
    }

    @Override
    public void onFilePicked(boolean isPick, boolean isGallery, List uriList) {
        if (adapter != null) {
            adapter.onPickResult(filterType, isPick, isGallery, uriList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.remoteRecordsLayout);
        initToolbar();
        setTitle(StringRes.remoteRecordsTitle);

        bannerContainer = ((ViewGroup) getView(ResIds.bannerContainerId));
        refreshLayout = getView(ResIds.refreshLayoutId);
        listView = getView(ResIds.listViewId);
        adTextView = getView(ResIds.adTextViewId);
        listView.setEmptyView(getView(ResIds.emptyViewId));
        adapter = new RecordsRemoteItemPresenter(this);
        adapter.addViewType(1, LayoutRes.headerItemLayout, true);
        adapter.addViewType(2, LayoutRes.spacerItemLayout, false);
        adapter.addViewType(0, LayoutRes.remoteRecordItemLayout, false);
        adapter.addViewType(3, LayoutRes.remoteFooterLayout, false);
        listView.setAdapter(adapter);
        // Record entries toggle their selection; tapping the footer loads the page held in
        // nextPage.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            TaskInfo item = (TaskInfo) adapter.getItem(position);
            if (item.getType() == 0) {
                item.setSelected(!item.isSelected());
                adapter.notifyDataSetChanged();
            } else if (item.getType() == 3) {
                loadRecords();
            }
        });
        Analytics.getInstance().logEvent(getApp(), "point_103");
        refreshLayout.setOnRefreshListener(this);

        presenter = new RemoteRecordPresenterImpl(getApp(), this);
        resultHelper = new ActivityResultHelper();
        resultHelper.register(this);

        // The notice link is built only when ads are enabled and the config holds a
        // wx_oa_notify_ad object; otherwise the text view is hidden.
        if (getApp().isAdEnabled()) {
            JSONObject wxNoticeAdInfo = getApp().getConfig().getJSONObject("wx_oa_notify_ad");
            if (wxNoticeAdInfo != null) {
                noticeAd = new ScoreAdItem(wxNoticeAdInfo);
            }
        }
        if (noticeAd != null) {
            adTextView.setText(noticeAd.getTitle());
            adTextView.setOnClickListener(v->{
                ScoreAdItem.open(CRecordsRemoteActivity.this, noticeAd);
            });
            adTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            adTextView.setVisibility(View.VISIBLE);
        } else {
            adTextView.setVisibility(View.GONE);
        }

        // The first load uses nextPage 0, so onPageLoaded treats it as a fresh list.
        loadRecords();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        bannerContainer.postDelayed(() -> {
            showBanner(bannerContainer);
        }, 1000);

        // The dialog's button opens login and closes this screen. The check repeats on every
        // resume.
        if (app.isConsentMissing()) {
            alert(StringRes.loginRequiredTitle, StringRes.loginRequiredMessage, StringRes.loginButton, (t, i) -> {
                AccountManager.getInstance().openLoginActivity(this);
                finish();
            });
        }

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
    public void onRefresh() {
        // Resetting to page 0 makes onPageLoaded clear the old records and show the refresh
        // snackbar when the page has data.
        nextPage = 0;
        loadRecords();
    }
}
