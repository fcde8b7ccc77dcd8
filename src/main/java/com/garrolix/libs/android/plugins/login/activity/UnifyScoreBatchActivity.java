/*
 * Shows the signed-in user's score batches as a paged list, with each batch's total, used and
 * remaining score and its created and expire dates. onActivityCreated builds the adapter and calls
 * loadData, which asks AccountManager for the page held in page. handleResult appends that page to
 * items, rebuilds the whole row list with a header row, ad rows and a load-more row, and hands it
 * to the adapter through runOnSafeUiThread. Tapping the load-more row calls loadData again with
 * the incremented page. While the activity is resumed, a delayed task shows interstitial ads, and
 * a button opens UnifyScoreListActivity.
 */
package com.garrolix.libs.android.plugins.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.garrolix.libs.android.common.widgets.PinnedSectionListView;
import com.garrolix.libs.android.plugins.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.BaseItemAdapter;
import unnamed.ColorIds;
import unnamed.ExpiringScoreBatch;
import unnamed.LayoutIds;
import unnamed.ListHolder;
import unnamed.PageResult;
import unnamed.R2;
import unnamed.AccountManager;
import unnamed.StringUtils;
import unnamed.UserProfile;
import unnamed.ViewIds;

public class UnifyScoreBatchActivity extends BaseActivity {

    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public View emptyView = null;
    public View historyButton = null;

    /**
     * Zero-based index of the next page to request; it rises by one after each successful load and
     * is compared with pageCount to decide whether a load-more row is shown.
     */
    public Integer page = 0;
    public Integer pageCount = null;
    /**
     * Holds every record loaded so far plus the leading header row; ad and load-more rows are
     * never stored here, so each rebuild in handleResult starts from the records alone.
     */
    public List<ExpiringScoreBatch> items = new ArrayList<>();

    /**
     * Kept in a field so that onPause removes the same instance that onResume posted.
     */
    private final Runnable adsCheck = () -> showAdsIfNeeded();

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExpiringScoreBatch m = (ExpiringScoreBatch) adapter.getItem(position);
        // Only the load-more row (type 2) reacts; taps on records, ads or the header do nothing.
        if (m.getItemType() == 2) {
            loadData();
            return;
        }
    }

    private void openScoreList(View btn) {
        Intent it = new Intent(this, UnifyScoreListActivity.class);
        startActivity(it);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the ad check runs 30 000 ms after the screen comes to the
        // front unless onPause removes it first.
        emptyView.postDelayed(adsCheck, 30 * 1000);
    }

    @Override
    public void onPause() {
        emptyView.removeCallbacks(adsCheck);
        super.onPause();
    }

    private void showAdsIfNeeded() {
        showInterstitial();
        if (!isVip()) {
            // Non-VIP users also get showTimerInterstitial, called with 180 000 ms (three
            // minutes).
            showTimerInterstitial(180 * 1000);
        }
    }

    public final void updateAdapter(List<ExpiringScoreBatch> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    public final void loadData() {
        // Without a logged-in profile there is nothing to fetch, so the user sees an error and the
        // screen closes.
        if (getApp().getConsent() == null) {
            toastError(R2.not_logged_in);
            finish();
            return;
        }

        showProgressDialog(R2.loading);
        AccountManager.getInstance().fetchScoreBatch(getApp(), page, (b, pr) -> {
            handleResult(b, pr);
        });
    }

    public final void handleResult(boolean b, PageResult<ExpiringScoreBatch> pr) {
        hideProgressDialog();

        // Any failed page, including a later one, closes the activity rather than keeping the rows
        // already shown.
        if (!b) {
            toastError(R2.load_failed);
            finish();
            return;
        }

        page += 1;
        pageCount = pr.getPageCount();

        // A type-3 header row is placed in front of the first page's entries.
        if (this.items.isEmpty()) this.items.add(new ExpiringScoreBatch(3));
        this.items.addAll(pr.getItems());

        // The row list is rebuilt from scratch, with an ad row after every sixth entry of items,
        // the header included. With a 10-record first page, items holds 11 entries, an ad lands
        // after index 5, and the list has 12 rows before any load-more row.
        final List<ExpiringScoreBatch> adapterList = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            adapterList.add(this.items.get(i));
            if ((i + 1) % 6 == 0) {
                adapterList.add(new ExpiringScoreBatch(1));
            }
        }

        // Short lists never reach a sixth entry, so one ad row is appended at the end. With 3
        // records, items has 4 entries and gets exactly this one ad.
        if (items.size() < 6) {
            adapterList.add(new ExpiringScoreBatch(1));
        }

        if (page < pageCount) {
            adapterList.add(new ExpiringScoreBatch(2));
        }

        // The adapter is only touched through runOnSafeUiThread, so view updates stay on the UI
        // thread whichever thread delivers the fetch result.
        runOnSafeUiThread(() -> {
            updateAdapter(adapterList);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.unify_score_batch_activity);
        initToolbar();

        setTitle(R2.score_batch_title);

        this.listView = getView(ViewIds.lv_list);
        this.emptyView = getView(ViewIds.xiv_empty_view);
        this.historyButton = getView(ViewIds.btn_show_score_list);

        this.adapter = new BaseItemAdapter<ExpiringScoreBatch>(this) {
            @Override
            public void bindView(ListHolder holder, ExpiringScoreBatch item, int position, int viewType) {
                if (viewType == 0) {
                    TextView tv_title = holder.findView(ViewIds.tv_title);
                    TextView tv_score_change = holder.findView(ViewIds.tv_score_change);
                    TextView tv_current_score = holder.findView(ViewIds.tv_current_score);
                    TextView tv_score_change_text = holder.findView(ViewIds.tv_score_change_text);
                    TextView tv_created = holder.findView(ViewIds.tv_created);
                    TextView tv_expire = holder.findView(ViewIds.tv_expire);

                    int defaultTextColor = getResources().getColor(ColorIds.text_primary);
                    String info = item.getInfo();
                    // Only an explicit FALSE marks a batch, so a null validity leaves the title
                    // untagged. An invalid batch with score left (total 100, used 40) whose expire
                    // time has passed is tagged expired; any other invalid batch, such as total
                    // 100 used 100, is tagged invalid.
                    if (Boolean.FALSE.equals(item.getValid())) {
                        if (item.getTotal() > item.getUsed() && item.getExpire() < System.currentTimeMillis()) {
                            info = info + "[" + getString(R2.status_expired) + "]";
                        } else {
                            info = info + "[" + getString(R2.status_invalid) + "]";
                        }
                    }
                    tv_title.setText(info);
                    tv_created.setText(getString(R2.created_at_format, StringUtils.formatDateTime(new Date(item.getCreated()))));
                    tv_expire.setText(getString(R2.expire_at_format, StringUtils.formatDate(new Date(item.getExpire()), "yyyy-MM-dd")));
                    // Colours are set on every bind, not only for invalid batches, so each row's
                    // colours depend only on its own item.
                    tv_title.setTextColor(defaultTextColor);
                    tv_created.setTextColor(defaultTextColor);
                    tv_expire.setTextColor(defaultTextColor);

                    int greenTextColor = getResources().getColor(ColorIds.score_positive);
                    tv_score_change.setText(getString(R2.total_score_format, "" + item.getTotal()));
                    tv_score_change.setTextColor(greenTextColor);

                    int colorBlack = getResources().getColor(ColorIds.score_used);
                    tv_current_score.setText(getString(R2.used_score_format, "" + item.getUsed()));
                    tv_current_score.setTextColor(colorBlack);

                    int redTextColor = getResources().getColor(ColorIds.score_remaining);
                    // Remaining score is total minus used, so total 100 and used 40 show 60.
                    tv_score_change_text.setText(getString(R2.remaining_score_format, "" + (item.getTotal() - item.getUsed())));
                    tv_score_change_text.setTextColor(redTextColor);

                    if (Boolean.FALSE.equals(item.getValid())) {
                        int expiredTextColor = getResources().getColor(ColorIds.text_secondary);
                        tv_title.setTextColor(expiredTextColor);
                        tv_score_change.setTextColor(expiredTextColor);
                        tv_current_score.setTextColor(expiredTextColor);
                        tv_score_change_text.setTextColor(expiredTextColor);
                        tv_created.setTextColor(expiredTextColor);
                        tv_expire.setTextColor(expiredTextColor);
                    }
                } else if (viewType == 1) {
                    ViewGroup container = (ViewGroup) holder.getRootView();
                    showFlowAd(container);
                } else if (viewType == 3) {
                    // The header shows the profile's current score; loadData checks that a profile
                    // exists before any page is fetched.
                    UserProfile profile = getApp().getConsent();
                    TextView tv_score = holder.findView(ViewIds.tv_score);
                    tv_score.setText("" + profile.getScore());
                }
            }
        };
        // View types are 0 for a record, 3 for the header, 1 for an ad and 2 for load more; every
        // type that handleResult adds needs a layout registered here.
        this.adapter.addViewType(0, LayoutIds.unify_item_layout_02, false);
        this.adapter.addViewType(3, LayoutIds.unify_item_layout_07, false);
        this.adapter.addViewType(1, LayoutIds.unify_item_layout_ad, false);
        this.adapter.addViewType(2, LayoutIds.unify_item_layout_00, false);
        // The adapter starts on the still-empty items list, so the list view shows emptyView until
        // the first page arrives.
        this.adapter.setItems(items);
        this.listView.setAdapter(adapter);
        this.listView.setEmptyView(emptyView);
        this.listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));
        this.historyButton.setOnClickListener((v) -> openScoreList(v));

        // 加载数据
        loadData();
    }
}
