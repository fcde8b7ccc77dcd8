/*
 * Shows saved watermark templates in a list with ad rows mixed in, and lets the user add, edit and
 * delete templates through TemplatePresenter. The presenter's load calls back onTemplatesLoaded,
 * which wraps each template as a TemplateItem row for TemplateListAdapter. Create, save and delete
 * also go through the presenter. Adding is capped by counting template rows against a VIP or
 * non-VIP limit read from config. One EditDialog is created and reused for every edit, and
 * file-pick results are forwarded to it.
 */
package com.garrolix.vcompress.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.garrolix.libs.android.common.widgets.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.StringRes;
import unnamed.Logger;
import unnamed.ToolMenuItems;
import unnamed.TemplateContract;
import unnamed.TemplateView;
import unnamed.LayoutRes;
import unnamed.FileInfo;
import unnamed.TemplateItem;
import unnamed.InputDialog;
import unnamed.AppBaseActivity;
import unnamed.EditDialog;
import unnamed.Template;
import unnamed.BaseItemAdapter;
import unnamed.TemplatePresenter;
import unnamed.StringUtils;
import unnamed.ResourceIds;
import unnamed.ResIds;

public class CWatermarkTemplatesActivity extends AppBaseActivity implements TemplateView {
    public static final Logger LOG = Logger.getLogger(CWatermarkTemplatesActivity.class);

    public ViewGroup bannerContainer = null;
    public LinearLayout footerLayout = null;
    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public EditDialog editDialog = null;
    public TemplateContract presenter = null;

    /**
     * These are static and overwritten from config on each create. The non-VIP fallback there is
     * 1, not this initializer's 2.
     */
    public static int maxVipCount = 8;
    public static int maxNoVipCount = 2;

    public int maxCount = 8;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.activity_watermark_templates);

        initToolbar();
        setTitle(StringRes.watermark_templates);

        bannerContainer = (ViewGroup) getView(ResIds.ad_banner);
        listView = (PinnedSectionListView) getView(ResIds.list_view);
        // Footer row that holds the area ad shown in onResume.
        footerLayout = new LinearLayout(this);
        footerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        footerLayout.setOrientation(LinearLayout.VERTICAL);
        listView.addFooterView(footerLayout);

        listView.setEmptyView(getView(ResIds.empty_view));
        adapter = new TemplateListAdapter(this, this);
        // View type 0 holds template rows; types 1 and 2 both use the flow ad layout.
        adapter.addViewType(0, LayoutRes.item_watermark_template, false);
        adapter.addViewType(1, LayoutRes.item_flow_ad, false);
        adapter.addViewType(2, LayoutRes.item_flow_ad, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view, position, id) -> onItemClick(position));

        editDialog = new EditDialog(this);
        // When the edit dialog saves, it passes the edited item to deleteTemplate, which hands it
        // to presenter.save.
        editDialog.setOnSaveListener(template -> deleteTemplate((TemplateItem) template));

        presenter = new TemplatePresenter(getApp(), this);
        presenter.load();

        // The limits are read after loading starts; only showAddMenu uses them.
        Integer maxVipCount2 = getApp().getConfig().getInteger("max_vip_watermark_count");
        maxVipCount = maxVipCount2 == null ? 8 : maxVipCount2;

        Integer maxNoVipCount2 = getApp().getConfig().getInteger("max_no_vip_watermark_count");
        maxNoVipCount = maxNoVipCount2 == null ? 1 : maxNoVipCount2;

        if (isVip()) {
            maxCount = maxVipCount;
        } else {
            maxCount = maxNoVipCount;
        }
    }

    @Override
    public void onListUpdated(List configs) {
    }

    @Override
    public void onMediaInfoLoaded(FileInfo fileInfo) {
    }

    @Override
    public void onListLoaded(List records) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(ResourceIds.menu_watermark_templates, menu);
        // An action view does not send its clicks to onOptionsItemSelected by itself, so each one
        // forwards them there.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            View actionView = mi.getActionView();
            if (actionView != null)
                actionView.setOnClickListener(v -> onOptionsItemSelected(mi));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ResIds.action_add) {
            showAddMenu();
        }
        return super.onOptionsItemSelected(item);
    }

    public final void showAddMenu() {
        // Counts only template rows (type 0) and skips ad rows. At or above maxCount it shows a
        // toast with the limit, offering the VIP limit only to non-VIP users when remote is
        // enabled.
        int count = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            TemplateItem item = (TemplateItem) adapter.getItem(i);
            if (item.getItemType() == 0) {
                count++;
            }
        }

        if (count >= maxCount) {
            if (isVip() || !getApp().isRemoteEnabled()) {
                toastError(getString(StringRes.template_limit_reached, maxCount));
            } else {
                // 普通用户的校验
                toastError(getString(StringRes.template_limit_upgrade, maxCount, "" + maxVipCount));
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringRes.add_template);
            // Choice 0 creates a type 1 template and choice 1 a type 2. TemplateListAdapter shows
            // type 1 as text and type 2 as an image.
            builder.setItems(ToolMenuItems.watermark_types, (dialog1, which) -> {
                switch (which) {
                    case 0: {
                        promptTemplateName(1);
                        break;
                    }
                    case 1: {
                        promptTemplateName(2);
                        break;
                    }
                }
            });
            builder.create().show();
        }
    }

    private void onItemClick(int position) {
        // Positions at or past the adapter count belong to the footer row and are ignored.
        // View.VISIBLE is 0, so only template rows open the editor.
        if (position >= adapter.getCount()) return;
        TemplateItem tplItem = (TemplateItem) adapter.getItem(position);
        if (tplItem.getItemType() != View.VISIBLE) return;

        editDialog.setTemplate(tplItem);
        editDialog.show();
    }

    public final void confirmDelete(int position) {
        TemplateItem item = (TemplateItem) adapter.getItem(position);
        // Ad rows are skipped. For a template row, the item is removed through the presenter only
        // after the user confirms.
        if (item.getItemType() != View.VISIBLE) return;

        alert(StringRes.alert_title, StringRes.confirm_delete, StringRes.confirm, (dialog, which) -> presenter.delete(item),
                StringRes.cancel);
    }

    public final void promptTemplateName(int type) {
        InputDialog.show(this, StringRes.template_name, "", new InputDialog.Callback() {
            @Override
            public void onInput(String text) {
                // An empty name shows an error and opens the prompt again with the same type.
                // Cancelling just closes it.
                if (StringUtils.isEmpty(text)) {
                    toastError(StringRes.name_empty);
                    promptTemplateName(type);
                } else {
                    presenter.create(text, type);
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    public final void deleteTemplate(TemplateItem item2) {
        presenter.save(item2);
    }

    @Override
    public void onTemplatesLoaded(List templates) {
        // A null or empty result shows a notice and continues with an empty list, so the adapter
        // is still cleared.
        if (templates == null || templates.size() <= 0) {
            toastInfo(StringRes.no_templates);
            templates = new ArrayList<>();
        }

        List<TemplateItem> itemList = new ArrayList<>();
        for (int i = 0; i < templates.size(); i++) {
            TemplateItem item = new TemplateItem((Template) templates.get(i));
            itemList.add(item);

            // A type 1 ad row follows every fourth template. For example, 9 templates give 4, ad,
            // 4, ad, 1, which is 11 rows.
            if ((i + 1) % 4 == 0) {
                TemplateItem divider = new TemplateItem();
                divider.setItemType(1);
                itemList.add(divider);
            }
        }

        // Adapter changes are posted to the UI thread.
        runOnSafeUiThread(() -> {
            adapter.setItems(itemList);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The banner and the footer ad are shown one second after each resume.
        bannerContainer.postDelayed(() -> {
            showBanner(bannerContainer);
            showAreaAd(footerLayout);
        }, 1000);
    }

    @Override
    public void onFilePickResult(boolean success, String[] paths) {
        // Forwarded to the edit dialog, if one exists.
        EditDialog p = editDialog;
        if (p != null) {
            p.onFilePickResult(success, paths);
        }
    }
}
