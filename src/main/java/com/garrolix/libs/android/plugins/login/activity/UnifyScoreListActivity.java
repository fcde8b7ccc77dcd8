/*
 * Shows the signed-in user's score history as a paged list, where each record has a description, a
 * creation time and a signed score change. Paging, ad rows and the ad timer work as in
 * UnifyScoreBatchActivity. loadData fetches the page held in page from AccountManager, and
 * handleResult appends it to items and rebuilds the row list with ad and load-more rows. There is
 * no header row here, so ads are counted over records only.
 */
package com.garrolix.libs.android.plugins.login.activity;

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
import unnamed.LayoutIds;
import unnamed.ListHolder;
import unnamed.PageResult;
import unnamed.R2;
import unnamed.ScoreRecord;
import unnamed.AccountManager;
import unnamed.StringUtils;
import unnamed.ViewIds;

public class UnifyScoreListActivity extends BaseActivity {

    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public View emptyView = null;

    /**
     * Index of the next page to fetch; it is incremented only after a successful result.
     */
    public Integer page = 0;
    public Integer pageCount = null;
    public List<ScoreRecord> items = new ArrayList<>();

    private final Runnable adsRunnable = () -> showAdsIfNeeded();

    private void handleItemClick(AdapterView<?> parent, View view, int position, long id) {
        ScoreRecord m = (ScoreRecord) adapter.getItem(position);
        // Type 2 is the load-more row, which handleResult appends while page is below pageCount.
        if (m.getItemType() == 2) {
            loadData();
            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        emptyView.postDelayed(adsRunnable, 30 * 1000);
    }

    @Override
    public void onPause() {
        // Removed before pausing so that the delayed ad check posted in onResume does not fire
        // while the screen is not in front.
        emptyView.removeCallbacks(adsRunnable);
        super.onPause();
    }

    private void showAdsIfNeeded() {
        showInterstitial();
        if (!isVip()) {
            showTimerInterstitial(180 * 1000);
        }
    }

    private void updateAdapter(List<ScoreRecord> items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
    }

    private void loadData() {
        if (getApp().getConsent() == null) {
            toastError(R2.not_logged_in);
            finish();
            return;
        }

        showProgressDialog(R2.loading);
        AccountManager.getInstance().fetchScoreList(getApp(), page, (b, pr) -> {
            handleResult(b, pr);
        });
    }

    private void handleResult(boolean b, PageResult<ScoreRecord> pr) {
        hideProgressDialog();

        // A failed fetch closes the screen, even when earlier pages are already displayed.
        if (!b) {
            toastError(R2.load_failed);
            finish();
            return;
        }

        page += 1;
        pageCount = pr.getPageCount();

        this.items.addAll(pr.getItems());

        // Ad rows follow every sixth record. With 14 records, ads come after records 6 and 12,
        // giving 16 rows, plus one load-more row if more pages remain.
        final List<ScoreRecord> adapterList = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            adapterList.add(this.items.get(i));
            if ((i + 1) % 6 == 0) {
                adapterList.add(new ScoreRecord(1));
            }
        }

        // Fewer than six records never trigger the loop's ad, so one is added at the end; an empty
        // first page yields a list holding just this ad row and any load-more row.
        if (items.size() < 6) {
            adapterList.add(new ScoreRecord(1));
        }

        if (page < pageCount) {
            adapterList.add(new ScoreRecord(2));
        }

        runOnSafeUiThread(() -> {
            updateAdapter(adapterList);
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutIds.unify_score_list_activity);
        initToolbar();

        setTitle(R2.score_list_title);

        this.listView = getView(ViewIds.lv_list);
        this.emptyView = getView(ViewIds.xiv_empty_view);

        this.adapter = new BaseItemAdapter<ScoreRecord>(this) {
            @Override
            public void bindView(ListHolder holder, ScoreRecord item, int position, int viewType) {
                if (viewType == 0) {
                    holder.setText(ViewIds.tv_title, item.getInfo());
                    holder.setText(ViewIds.tv_created, StringUtils.formatDateTime(new Date(item.getCreated())));
                    TextView tv_change = holder.findView(ViewIds.tv_change);
                    // Zero and gains get an explicit plus sign, so 5 shows +5 and 0 shows +0.
                    // Losses already carry their minus sign from the number, so -3 shows -3.
                    if (item.getChage() >= 0) {
                        tv_change.setText("+" + item.getChage());
                        tv_change.setTextColor(getResources().getColor(ColorIds.score_positive));
                    } else {
                        tv_change.setText("" + item.getChage());
                        tv_change.setTextColor(getResources().getColor(ColorIds.text_secondary));
                    }
                } else if (viewType == 1) {
                    ViewGroup container = (ViewGroup) holder.getRootView();
                    showFlowAd(container);
                }
            }
        };
        // Type 0 rows are records, 1 are ads and 2 is the load-more row; bindView has no case for
        // type 2, so that row shows its layout as inflated.
        this.adapter.addViewType(0, LayoutIds.unify_item_layout_06, false);
        this.adapter.addViewType(1, LayoutIds.unify_item_layout_ad, false);
        this.adapter.addViewType(2, LayoutIds.unify_item_layout_00, false);
        this.adapter.setItems(items);
        this.listView.setAdapter(adapter);
        this.listView.setEmptyView(emptyView);
        this.listView.setOnItemClickListener((parent, view, position, id) -> handleItemClick(parent, view, position, id));

        // 加载数据
        loadData();
    }
}
