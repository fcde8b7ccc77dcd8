/*
 * Shows a list of files described by a JSON array from the intent, with every file preselected,
 * and lets the user toggle files and start extraction. Parsing runs on a worker thread, which
 * inserts divider rows and then hands the list to ExtractAdapter on the UI thread. The Extractor
 * reports per-item changes through onItemChanged, which refreshes only the affected visible row.
 * When extraction ends, the button shows the result and becomes an exit prompt. Back presses close
 * the activity only while no item is in state 2.
 */
package com.garrolix.vcompress.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garrolix.libs.android.common.widgets.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppBaseActivity;
import unnamed.AsyncExecutor;
import unnamed.ExtractCallback;
import unnamed.ExtractItem;
import unnamed.ExtractState;
import unnamed.ExtractAdapter;
import unnamed.Extractor;
import unnamed.ExtractorImpl;
import unnamed.FileInfo;
import unnamed.LayoutRes;
import unnamed.Logger;
import unnamed.ResIds;
import unnamed.StringRes;
import unnamed.StringUtils;

public class CVideoExtractActivity extends AppBaseActivity implements ExtractCallback
{
    public final static Logger LOG = Logger.getLogger(CVideoExtractActivity.class);

    public PinnedSectionListView pinnedList = null;
    public ViewGroup bannerContainer = null;
    /**
     * Built in code and added as a list footer, so that showAreaAd has a container below the
     * items.
     */
    public LinearLayout footerView = null;
    public Button actionButton = null;
    public Extractor extractor = null;
    public ExtractAdapter adapter = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Keeps the screen on during long extractions.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(LayoutRes.activity_video_extract);
        initToolbar();
        setTitle(StringRes.video_extract);

        // A JSON array string; an empty extra ends the activity before any view is set up.
        String keei = getIntent().getStringExtra("KEIJ");

        if (StringUtils.isEmpty(keei))
        {
            toastError(StringRes.invalid_params);
            finish();
            return;
        }

        bannerContainer = (ViewGroup) getView(ResIds.banner_container);

        pinnedList = (PinnedSectionListView) getView(ResIds.list_view);
        actionButton = (Button) getView(ResIds.submit_button);

        footerView = new LinearLayout(this);
        // ListView footers need AbsListView.LayoutParams; other layout param types fail when the
        // list lays them out.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerView.setOrientation(LinearLayout.VERTICAL);
        pinnedList.addFooterView(footerView);

        pinnedList.setEmptyView(getView(ResIds.empty_view));

        adapter = new ExtractAdapter(this);
        // Type 0 rows are files, type 1 are dividers and type 2 are sections; only the section
        // type is registered with true.
        adapter.addViewType(0, LayoutRes.item_extract_file, false);
        adapter.addViewType(2, LayoutRes.item_extract_section, true);
        adapter.addViewType(1, LayoutRes.item_extract_divider, false);
        pinnedList.setAdapter(adapter);

        pinnedList.setOnItemClickListener((parent, view, position, id) ->
        {
            toggleItemSelection(position);
        });

        actionButton.setOnClickListener(v ->
        {
            runOnVersionSafeUiThread(this::startExtraction);
        });

        extractor = new ExtractorImpl(getApp(), this);

        loadFileList(keei);
    }

    /**
     * Maps an adapter position to an on-screen child. Example: with first visible position 10,
     * position 12 is child 2; rows scrolled out of view give null.
     */
    private View getVisibleChild(int position)
    {
        int firstPosition = pinnedList.getFirstVisiblePosition();
        int lastPosition = pinnedList.getLastVisiblePosition();
        if (position < 0 || position < firstPosition || position > lastPosition)
        {
            return null;
        }
        int childIndex = position - firstPosition;
        return pinnedList.getChildAt(childIndex);
    }

    private void toggleItemSelection(int position)
    {
        if (position < 0 || position >= adapter.getCount())
        {
            return;
        }
        ExtractItem ctfi = (ExtractItem) adapter.getItem(position);
        // Only file rows toggle; taps on dividers or sections are ignored.
        if (ctfi.getType() == 0)
        {
            ctfi.setSelected(!ctfi.isSelected());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds the row in place by passing the existing child as the convertView, avoiding a full
     * list refresh; rows off screen are skipped and get bound when they scroll back into view.
     */
    private void refreshItemView(int position)
    {
        View child = getVisibleChild(position);
        if (child != null)
        {
            adapter.getView(position, child, pinnedList);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Banner and footer ad both load 2000 ms after each resume.
        bannerContainer.postDelayed(() ->
        {
            showBanner(bannerContainer);
            showAreaAd(footerView);
        }, 2000);
    }

    @Override
    public void onInfoReady(FileInfo info)
    {
    }

    @Override
    public void onFilesReady(List list)
    {
    }

    @Override
    public void onStateChanged(ExtractState state)
    {
    }

    @Override
    public void onItemChanged(ExtractItem item)
    {
        // Extractor callbacks may arrive off the UI thread, so the lookup and rebind are posted.
        // An item not found in the adapter list is ignored.
        runOnSafeUiThread(()->
        {
            int pos = adapter.getItems().indexOf(item);
            if (pos >=0)
            {
                refreshItemView(pos);
            }
        });
    }

    @Override
    public void onItemsReady(List list)
    {

    }

    @Override
    public void onExtractStarted()
    {
        runOnSafeUiThread(()->
        {
            actionButton.setEnabled(false);
            actionButton.setText(StringRes.extracting);
        });
    }

    @Override
    public void onExtractFinished(int successTask)
    {
        // Score is charged only when at least one task succeeded.
        if (successTask > 0)
        {
            asyncDeductFeatureScore("live_recording_score", getString(StringRes.video_extract));
        }

        runOnSafeUiThread(()->
        {
            actionButton.setEnabled(true);
            // The total counts every file row, selected or not. Example: 5 files with 3 successes
            // passes 3 and 5 to the result string.
            int count = 0;
            for (int i=0; i<adapter.getCount(); i++)
            {
                ExtractItem item = (ExtractItem) adapter.getItem(i);
                if (item.getType() == 0)
                {
                    count++;
                }
            }
            actionButton.setText(getString(StringRes.extract_result, successTask, count));
            // Replaces the start listener, so later presses only offer to exit and never start a
            // second extraction.
            actionButton.setOnClickListener(v->
            {
                alert(StringRes.finished_title, StringRes.completed, StringRes.exit, (dialog, which) ->
                {
                    finish();
                });
            });
        });
    }

    public final void finishIfIdle()
    {
        boolean canFinish = true;
        List<ExtractItem> list = adapter.getItems();
        for (ExtractItem vcfi : list)
        {
            // An item in state 2 blocks closing; any other state allows it.
            if (vcfi.getState() == 2)
            {
                canFinish = false;
                break;
            }
        }
        if (canFinish)
        {
            runOnSafeUiThread(()-> finish());
        }
        else
        {
            toastWarning(StringRes.task_running);
        }
    }

    @Override
    public void onBackPressed()
    {
        // super.onBackPressed is never called, so the activity closes only through finishIfIdle.
        AsyncExecutor.execute(()->
        {
            finishIfIdle();
        });
    }

    public final void loadFileList(String string)
    {
        showProgressDialog();
        AsyncExecutor.execute(()->
        {
            JSONArray jsonArray = JSON.parseArray(string);
            if (jsonArray != null && jsonArray.size() > 0)
            {
                List<ExtractItem> list = new ArrayList<>();
                for (int i=0; i<jsonArray.size(); i++)
                {
                    // Each element is read back from its string form as a JSON object before it
                    // becomes an item.
                    JSONObject jsonObject = JSON.parseObject(jsonArray.getString(i));
                    ExtractItem item = new ExtractItem(jsonObject);
                    item.setSelected(true);
                    list.add(item);

                    // Adds a divider after file indices 0, 3, 6 and so on. For example, five files
                    // give file0, divider, file1, file2, file3, divider, file4.
                    if (i%3==0)
                    {
                        ExtractItem di = new ExtractItem();
                        di.setType(1);
                        list.add(di);
                    }
                }

                hideProgressDialog();

                runOnSafeUiThread(()->
                {
                    adapter.setItems(list);
                    adapter.notifyDataSetChanged();
                });
            }
            else
            {
                // A null or empty array is treated like a missing extra.
                hideProgressDialog();
                toastError(StringRes.invalid_params);
                finish();
            }
        });
    }

    public void startExtraction()
    {
        List<ExtractItem> list = adapter.getItems();
        if (list == null || list.size() <= 0)
        {
            toast(StringRes.nothing_selected);
            return;
        }

        boolean canExtract = false;
        for (ExtractItem item : list)
        {
            // Only the first selected item is needed to proceed.
            if (item.isSelected())
            {
                canExtract = true;
                break;
            }
        }
        if (!canExtract)
        {
            toast(StringRes.nothing_selected);
            return;
        }

        if (!hasFeatureAuth("live_recording_vip"))
        {
            alertNeedVip();
            return;
        }

        if (scoreNotEnough("live_recording_score"))
        {
            if (app.isConsentMissing())
            {
                alertNeedLogin();
            }
            else
            {
                alertNeedScore("live_recording_score");
            }
            return;
        }

        // Hands over the whole adapter list, including dividers and unselected rows.
        extractor.extract(list);
    }
}
