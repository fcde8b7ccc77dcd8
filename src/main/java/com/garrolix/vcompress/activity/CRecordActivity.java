/*
 * Shows locally stored records in a list grouped by day, and lets the user select records and
 * delete them, with or without their files. A presenter created at startup loads the records and
 * hands them back through onRecordsLoaded. That method turns them into header, spacer and record
 * entries for the adapter. Taps toggle a selection flag on record entries, and deleteRecords reads
 * those flags from the adapter's items on a background thread, then updates the list on the UI
 * thread. A file picker, opened through setFilterType, reports its result to the adapter together
 * with the stored filter type.
 */
package com.garrolix.vcompress.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.plugins.activity.AdWebFileServerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import unnamed.ActivityResultHelper;
import unnamed.AppBaseActivity;
import unnamed.AppFileUtils;
import unnamed.Analytics;
import unnamed.AsyncExecutor;
import unnamed.FileTypes;
import unnamed.LayoutRes;
import unnamed.LocalRecordPresenterImpl;
import unnamed.MediaListAdapter;
import unnamed.MenuRes;
import unnamed.RecordDao;
import unnamed.RecordExtra;
import unnamed.RecordItem;
import unnamed.RecordListEntry;
import unnamed.RecordPresenter;
import unnamed.RecordsLoadView;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ToolMenuItems;

public class CRecordActivity extends AppBaseActivity implements RecordsLoadView, ActivityResultHelper.PickCallback {

    public ViewGroup bannerContainer = null;
    public ListView listView = null;
    public List records = new ArrayList();
    public MediaListAdapter adapter = null;
    public RecordPresenter presenter = null;
    public ActivityResultHelper resultHelper = null;
    /**
     * Entry type chosen in setFilterType and passed to the adapter once the picker returns.
     */
    public int filterType = 0;

    /**
     * Builds the display list from the records in their given order. A type 1 header is added
     * whenever the yyyy-MM-dd day differs from the previous record's, and a type 2 spacer goes
     * before every fourth record. Example with five same-day records: header, r0, r1, r2, spacer,
     * r3, r4. Only a change between neighbours adds a header, so a day that reappears after a
     * different day gets a second header.
     */
    public final List groupByDate(List list) {
        List list2 = new ArrayList();
        RecordListEntry recordListEntry;
        String str = "";
        for (int i = 0; i < list.size(); i++) {
            RecordItem recordItem = (RecordListEntry) list.get(i);
            String dateFmt = StringUtils.format(new Date(recordItem.getTime()), "yyyy-MM-dd");
            if (!dateFmt.equalsIgnoreCase(str)) {
                recordListEntry = new RecordListEntry();
                recordListEntry.setType(1);
                recordListEntry.setDate(dateFmt);
                list2.add(recordListEntry);
                str = dateFmt;
            }
            // 每四条记录插入一个间隔条目
            if ((i + 1) % 4 == 0) {
                recordListEntry = new RecordListEntry();
                recordListEntry.setType(2);
                list2.add(recordListEntry);
            }
            list2.add(recordItem);
        }
        return list2;
    }

    @Override
    public void onRecordsLoaded(List list) {
        // Null or empty results only show a toast, and the adapter keeps whatever it showed
        // before.
        if (list != null && list.size() > 0) {
            List list2 = groupByDate(list);
            // Grouping runs on the calling thread; only the adapter swap and refresh are posted to
            // the UI thread.
            runOnSafeUiThread(() -> {
                adapter.setItems(list2);
                adapter.notifyDataSetChanged();
            });
        } else {
            toast(StringRes.noData);
        }
    }

    public final void showDeleteOptions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Each choice logs its own analytics event and runs deleteRecords off the UI thread; any
        // other index does nothing.
        builder.setItems(ToolMenuItems.deleteOptions, (t, i) -> {
            if (i == 0) {// 0: 删除记录和文件
                Analytics.getInstance().logEvent(getApp(), "point_102");
                AsyncExecutor.execute(() -> {
                    deleteRecords(true);
                });
            } else if (i == 1) {// 1: 仅删除记录
                Analytics.getInstance().logEvent(getApp(), "point_101");
                AsyncExecutor.execute(() -> {
                    deleteRecords(false);
                });
            }
        }).show();
    }

    /**
     * Runs on a background thread. It acts on the selected entries, or on every entry the adapter
     * holds when none is selected.
     */
    public final void deleteRecords(boolean delete) {
        showProgressDialog(StringRes.deleting);
        RecordDao deleter = new RecordDao(getApp().getDatabase());
        // Copies the adapter's items, so filtering and deleting iterate a separate list.
        List<RecordItem> all = new ArrayList<>(adapter.getItems());
        List<RecordItem> recordItems = new ArrayList<>();
        // Keeps only record entries (item type 0), dropping the header and spacer entries that
        // groupByDate inserts.
        for (RecordItem r : all) if (((RecordListEntry) r).getItemType() == 0) recordItems.add(r);
        List<RecordItem> selected = new ArrayList<>();
        for (RecordItem r : recordItems) if (((RecordListEntry) r).isSelected()) selected.add(r);
        if (!selected.isEmpty()) recordItems = selected;
        // Effectively final reference to the chosen list, since recordItems is reassigned above
        // and the UI lambda cannot capture it.
        List<RecordItem> removed = recordItems;
        HashSet<Long> ids = new HashSet<>();
        for (int i = 0; i < recordItems.size(); i++) {
            RecordItem recordItem = recordItems.get(i);
            // The database row is removed first. With delete set, the record's file is also
            // removed if it exists, and so is its extra data when that reports it can be deleted.
            deleter.delete(recordItem);
            if (delete) {
                File f = recordItem.getFile();
                if (FileTypes.exists(f)) {
                    f.delete();
                }
                RecordExtra recordExtra = recordItem.getExtra();
                if (recordExtra != null && recordExtra.canDelete(app)) {
                    recordExtra.delete(app);
                }
            }
        }
        // Removes the deleted entries by equality from the adapter's own list on the UI thread;
        // header and spacer entries are left in place.
        runOnSafeUiThread(() -> {
            adapter.getItems().removeAll(removed);
            toastSuccess(StringRes.deleteSuccess);
            adapter.notifyDataSetChanged();
        });
        hideProgressDialog();
    }

    /**
     * The type is stored before the picker opens, because onFilePicked reads it when the result
     * comes back.
     */
    public void setFilterType(int type) {
        filterType = type;
        resultHelper.showPicker(this);
    }

    @Override
    public void onFilePicked(boolean isPick, boolean isGallery, List uriList) {
        // The adapter is created in onActivityCreated; a callback that arrives before then is
        // ignored.
        if (adapter != null) {
            adapter.handleSelectedUris(filterType, isPick, isGallery, uriList);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.recordActivityLayout);
        initToolbar();
        setTitle(StringRes.recordsTitle);
        bannerContainer = ((ViewGroup) getView(ResIds.bannerContainerId));
        listView = getView(ResIds.listViewId);
        listView.setEmptyView(getView(ResIds.emptyViewId));
        adapter = new MediaListAdapter(this);
        // These view type ids match the entry types that groupByDate assigns: 1 header, 2 spacer,
        // 0 record.
        adapter.addViewType(1, LayoutRes.headerItemLayout, true);
        adapter.addViewType(2, LayoutRes.spacerItemLayout, false);
        adapter.addViewType(0, LayoutRes.recordItemLayout, false);
        listView.setAdapter(adapter);
        // Only record entries toggle. The selection flag set here is what deleteRecords reads.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            RecordListEntry item = (RecordListEntry) adapter.getItem(position);
            if (item.getItemType() != 0) return;
            item.setSelected(!item.isSelected());
            adapter.notifyDataSetChanged();
        });
        Analytics.getInstance().logEvent(getApp(), "point_103");
        presenter = new LocalRecordPresenterImpl(getApp(), this);
        // Results arrive through onRecordsLoaded.
        presenter.load();
        resultHelper = new ActivityResultHelper();
        resultHelper.register(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        resultHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.recordMenu, menu);
        // A menu item with an action view does not trigger onOptionsItemSelected by itself, so
        // clicks on that view are forwarded to it.
        for (int i=0; i<menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            View view = menuItem.getActionView();
            if (view != null) {
                view.setOnClickListener(v -> onOptionsItemSelected(menuItem));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // In both branches, and for any other item, the superclass result is returned.
        if (item.getItemId() == ResIds.deleteMenuId) {
            showDeleteOptions();
        } else if (item.getItemId() == ResIds.webServerMenuId) {
            AdWebFileServerActivity.startWithRoot(this, AppFileUtils.getRootDir(getApp()));
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules the banner one second later on the container's message queue.
        bannerContainer.postDelayed(()->{
            showBanner(bannerContainer);
        }, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
