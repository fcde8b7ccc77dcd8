/*
 * Shows the stored push messages in a list that loads a page at a time and mixes ad rows in with
 * the messages. startLoading shows a progress dialog and runs loadPage on AsyncExecutor. loadPage
 * queries up to 1000 rows using pageCursor and builds message and ad items. On the UI thread it
 * joins them after the current rows and hands them to updateList, which refills messages and
 * notifies the adapter. Binding the last row while hasMore is set starts the next page, and swipe
 * refresh and both menu actions reset pageCursor and messages before loading again. Footer and
 * interstitial ads are scheduled in onResume and cancelled in onPause.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrolix.libs.android.common.widgets.PinnedSectionListView;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.AsyncExecutor;
import unnamed.BaseApp;
import unnamed.BaseItemAdapter;
import unnamed.ListHolder;
import unnamed.Logger;
import unnamed.PushMessage;
import unnamed.DbHelper;
import unnamed.PushMessageItem;
import unnamed.R;
import unnamed.R2;
import unnamed.ScoreAdItem;
import unnamed.StringUtils;

/**
 * 推送消息
 */
public class UnifyPushMessageActivity extends BaseActivity
{
    public static final Logger logger = Logger.getLogger(UnifyPushMessageActivity.class);

    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public View emptyView = null;
    public LinearLayout footerLayout = null;
    public SwipeRefreshLayout refreshLayout = null;

    /**
     * Backing rows for the adapter, holding both message items (type 0) and ad placeholders (type
     * 1). It is passed to adapter.setItems once and afterwards only cleared, refilled or trimmed
     * in place, never reassigned.
     */
    public List messages = new ArrayList();
    // 游标初始为很远的未来时间，从最新一条开始分页
    public long pageCursor = 9718024546000L;
    /**
     * True when the last query returned a full page of 1000 rows, so another page may exist. It is
     * set with the rows on the UI thread and cleared when the next page is requested, so one page
     * loads at a time.
     */
    public boolean hasMore = false;
    /**
     * Held as fields so onPause removes the very Runnable instances that onResume posted;
     * removeCallbacks matches by identity, so a new lambda would not be removed.
     */
    private final Runnable footerAdTask = () -> showFooterAd();
    private final Runnable interstitialAdTask = () -> showInterstitialAd();

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_unify_push_message);
        initToolbar();
        setTitle(R2.push_messages);

        refreshLayout = (SwipeRefreshLayout) getView(R.id.srl_refresh);
        listView = (PinnedSectionListView) getView(R.id.lv_messages);
        emptyView = getView(R.id.v_empty);

        // A vertical footer row, matching the list width and wrapping its content, that holds the
        // footer ad; it sits past the adapter's last position.
        footerLayout = new LinearLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(-1, -2));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        listView.addFooterView(footerLayout);

        adapter = new BaseItemAdapter(this){
            @Override
            public void bindView(ListHolder holder, ListItem message, int position, int getItemViewType)
            {
                bindItem(holder, (PushMessageItem) message, position, getItemViewType);
            }

            public void bindItem(ListHolder holder, PushMessageItem message, int position, int viewType)
            {
                // viewType 0 binds a stored message; viewType 1 is an ad slot whose item carries
                // no message data, so its row view is handed to showFlowAd.
                switch (viewType)
                {
                    case 0:
                        holder.setText(R.id.tv_title, message.getTitle());
                        holder.setText(R.id.tv_content, message.getContent());
                        holder.setText(R.id.tv_time, StringUtils.formatDate(new Date(message.getReceiveTime())));
                        holder.setImageResource(R.id.iv_icon, R.drawable.ic_push_message);
                        // The unread marker shows only while the read flag is false;
                        // onMessageClick sets the flag and re-notifies, which hides it.
                        holder.getView(R.id.v_unread).setVisibility(message.isRead() ? View.GONE : View.VISIBLE);
                        // The default icon is set just above, so a recycled row does not keep an
                        // earlier message's image when this message has no icon URL.
                        if (StringUtils.isNotBlank(message.getIcon()))
                        {
                            holder.setImageUrl(R.id.iv_icon, message.getIcon());
                        }
                        break;
                    case 1:
                        showFlowAd((ViewGroup) holder.getItemView());
                        break;
                }

                // Reaching the last row (index messages.size() - 1) triggers the next page.
                // Clearing hasMore first stops repeated binds of that row from starting more loads
                // before loadPage sets the flag again.
                if (position >= messages.size() - 1)
                {
                    if (hasMore)
                    {
                        hasMore = false;
                        startLoading();
                    }
                }
            }
        };
        // These type numbers must match the itemType values loadPage assigns: 0 for messages, 1
        // for ad slots.
        adapter.addViewType(0, R.layout.item_push_message, false);
        adapter.addViewType(1, R.layout.item_flow_ad, false);
        adapter.setItems(messages);

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, view, position, id) -> onMessageClick(parent, view, position, id));
        listView.setOnItemLongClickListener((parent, view, position, id) -> onMessageLongClick(parent, view, position, id));
        refreshLayout.setOnRefreshListener(() -> reloadMessages());

        // The first load is shown through the swipe indicator, which updateList switches off once
        // rows arrive.
        refreshLayout.setRefreshing(true);
        startLoading();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.menu_push_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        BaseApp app = BaseApp.getInstance();
        DbHelper dbHelper = app.getDbHelper();
        // Both actions change the stored rows, so each resets the cursor, empties the list and
        // loads again from the start rather than patching the rows on screen.
        // refreshCheckTime(true) follows each database change.
        if (item.getItemId() == R.id.action_read_all)
        {
            dbHelper.setAllRead(true);
            pageCursor = 9718024546000L;
            messages.clear();
            adapter.notifyDataSetChanged();
            app.refreshCheckTime(true);
            startLoading();
        }
        else if (item.getItemId() == R.id.action_delete_all)
        {
            dbHelper.deleteAll();
            pageCursor = 9718024546000L;
            messages.clear();
            adapter.notifyDataSetChanged();
            app.refreshCheckTime(true);
            startLoading();
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Footer ad after 2000 ms and interstitial after 30 * 1000 = 30000 ms on screen; each
        // resume posts both again.
        footerLayout.postDelayed(footerAdTask, 2000);
        footerLayout.postDelayed(interstitialAdTask, 30 * 1000);
    }

    @Override
    public void onPause()
    {
        // Cancelling both before pausing keeps ads from appearing while the screen is in the
        // background and stops a later resume from leaving two copies queued.
        footerLayout.removeCallbacks(footerAdTask);
        footerLayout.removeCallbacks(interstitialAdTask);
        super.onPause();
    }

    private void showFooterAd()
    {
        showAreaAd(footerLayout);
    }

    /**
     * Runs on AsyncExecutor. Appends up to 1000 messages from pageCursor (to a new list that is joined
     * to the current rows on the UI thread and put in place by updateList) and lowers the cursor to
     * the smallest createTime seen, so the next call continues from there.
     */
    public final void loadPage()
    {
        BaseApp app = BaseApp.getInstance();
        DbHelper dbHelper = app.getDbHelper();
        List<PushMessage> messageList = dbHelper.queryMessages(-1, pageCursor, 1000);
        // base is the row count before this page, read on the worker thread; it keeps the ad
        // spacing continuous across pages.
        int base = messages.size();
        List page = new ArrayList();

        for (PushMessage message : messageList)
        {
            PushMessageItem item = new PushMessageItem(message);
            // pageCursor ends at the smallest createTime among the rows read, whatever order
            // queryMessages returns them in.
            if (message.getCreateTime() < pageCursor)
            {
                pageCursor = message.getCreateTime();
            }
            item.setItemType(0);
            page.add(item);

            // 每隔几条消息插入一个广告位
            if ((base + page.size() + 1) % 4 == 0)
            {
                item = new PushMessageItem();
                item.setItemType(1);
                page.add(item);
            }
        }
        // The bound list changes and the adapter is notified only on the UI thread.
        runOnSafeUiThread(() -> {
            // Existing rows go in front, so the new page appears below what is already shown.
            page.addAll(0, messages);
            // A page shorter than 1000 rows means the query ran out, so binding the last row
            // starts no further load.
            hasMore = messageList.size() >= 1000;
            updateList(page);
        });
        hideProgressDialog();
    }

    public final void updateList(List page)
    {
        // Refills the same list object that was passed to adapter.setItems instead of assigning a
        // new one.
        messages.clear();
        messages.addAll(page);
        refreshLayout.setRefreshing(false);
        adapter.notifyDataSetChanged();
    }

    public final void onMessageClick(AdapterView<?> parent, View view, int position, long id)
    {
        BaseApp app = BaseApp.getInstance();
        // Positions at or past the adapter count belong to the footer view, which has no item.
        if (position >= adapter.getCount()) return;
        PushMessageItem item = (PushMessageItem) adapter.getItem(position);
        // Only message rows react; ad rows are ignored. The read flag is saved and the list
        // redrawn before handling. When ScoreAdItem.handleMessage returns false, the title and
        // content are shown in a plain alert.
        if (item.getItemType() == 0)
        {
            DbHelper dbHelper = app.getDbHelper();
            item.setRead(true);
            dbHelper.update(item);
            app.refreshCheckTime(true);
            adapter.notifyDataSetChanged();
            if (!ScoreAdItem.handleMessage(this, item))
            {
                alert(item.getTitle(), item.getContent(), getString(R2.ok));
            }
        }
    }

    public final boolean onMessageLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Footer and ad rows return false, so the long press is not consumed. Message rows open a
        // two-entry menu where index 0 is delete and index 1 is cancel.
        if (position >= adapter.getCount()) return false;
        PushMessageItem item = (PushMessageItem) adapter.getItem(position);
        if (item.getItemType() == 0)
        {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(UnifyPushMessageActivity.this);
            String deleteTip = getString(R2.delete);
            String cancelTip = getString(R2.cancel);
            builder.setItems(new CharSequence[]{deleteTip, cancelTip}, (dialog, which) -> deleteMessage(item, dialog, which)).create().show();
            return true;
        }
        return false;
    }

    public final void deleteMessage(PushMessageItem item, DialogInterface dialog, int which)
    {
        // which is the chosen menu index, and only 0 (delete) acts, so cancel just lets the dialog
        // close. The row is removed from the database and from messages by equals on the clicked
        // item.
        switch (which)
        {
            case 0:
                BaseApp.getInstance().getDbHelper().delete(item);
                messages.remove(item);
                adapter.notifyDataSetChanged();
                BaseApp.getInstance().refreshCheckTime(true);
                break;
        }
    }

    public final void reloadMessages()
    {
        // Called by the swipe gesture, which already shows the spinner; rows are cleared first so
        // loadPage appends to an empty list.
        pageCursor = 9718024546000L;
        messages.clear();
        adapter.notifyDataSetChanged();
        startLoading();
    }

    public final void showInterstitialAd()
    {
        // Shows one interstitial now, then passes showTimerInterstitial an interval of 3 * 60 *
        // 1000 = 180000 ms.
        showInterstitial();
        showTimerInterstitial(3 * 60 * 1000);
    }

    public final void startLoading()
    {
        // The dialog shown here is hidden at the end of loadPage, which runs off the UI thread
        // because it queries the database.
        showProgressDialog();
        AsyncExecutor.execute(() -> loadPage());
    }
}
