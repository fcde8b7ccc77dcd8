/*
 * Shows a filterable list of downloadable media materials, lets the user pick some, downloads them
 * and hands their local paths back to the caller as an activity result. onActivityCreated wires
 * the views and an adapter, then asks the presenter to load materials. onLoaded fills the
 * materials list, builds the filter buttons and calls refreshList, which filters by type and mixes
 * ad rows in. Selection state lives in selectedItems and is bounded by maxSelect. Submitting
 * downloads the selected items one after another through fetchFilesInOrder and fetchFile, then
 * writes the path list to a cache file whose path goes back in the result Intent.
 */
package com.garrolix.libs.android.plugins.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.alibaba.fastjson.JSON;
import com.garrolix.libs.android.common.widgets.IconTextView;
import com.garrolix.libs.android.common.widgets.PinnedSectionListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.DownloadCallback;
import unnamed.Downloader;
import unnamed.FileTypes;
import unnamed.Hashes;
import unnamed.ListHolder;
import unnamed.Logger;
import unnamed.MaterialItem;
import unnamed.MaterialPresenter;
import unnamed.MaterialPresenterImpl;
import unnamed.MaterialView;
import unnamed.BaseItemAdapter;
import unnamed.DrawableRes;
import unnamed.FilterItem;
import unnamed.IdRes;
import unnamed.LayoutRes;
import unnamed.MenuRes;
import unnamed.PreviewDialog;
import unnamed.R2;
import unnamed.StringRes;
import unnamed.StringUtils;

/**
 * Acts as the MaterialView the presenter reports to, through onLoaded and onError.
 */
public class AdMediaMaterialLibrayActivity extends BaseActivity implements MaterialView {
    public final static Logger logger = Logger.forClass(AdMediaMaterialLibrayActivity.class);

    public ViewGroup bannerContainer = null;
    public TextView emptyView = null;
    public TextView countView = null;
    public TextView helpView = null;
    public RadioGroup filterGroup = null;
    public PinnedSectionListView listView = null;
    public BaseItemAdapter adapter = null;
    public MaterialPresenter presenter = null;
    /**
     * Every material the presenter delivered, unfiltered; refreshList derives the shown list from
     * it.
     */
    public List materials = new ArrayList<>();
    /**
     * Items the user has ticked, in tick order; this is also the download order and the order of
     * the returned paths.
     */
    public List selectedItems = new ArrayList<>();
    /**
     * 0 shows all types; any other value is the id of the checked filter button, compared with
     * each item's type.
     */
    public int filterType = 0;
    /**
     * Largest allowed selection; zero or negative means no limit. It is replaced from the
     * launching Intent in onActivityCreated.
     */
    public int maxSelect = -1;

    @Override
    public void onError(int code, String msg) {
        hideProgressDialog();
        alert(app.getString(R2.error_title), msg + "[" + code + "]", app.getString(R2.ok));
    }

    private void onActionViewClick(MenuItem item, View view) {
        // A custom action view takes the click itself, so the click is forwarded here to reach the
        // submit handling.
        onOptionsItemSelected(item);
    }

    private void refreshBanner() {
        showBanner(bannerContainer);
    }

    private void submitSelection() {
        updateCountText();

        // Nothing is downloaded when no item is selected; with maxSelect 3 and four items
        // selected, an error toast names the limit instead.
        if (selectedItems.size() <= 0) {
            toast(R2.no_selection);
            return;
        }

        if (maxSelect > 0 && selectedItems.size() > maxSelect) {
            toastError(getString(R2.selection_over_limit, maxSelect));
            return;
        }

        showProgressDialog(R2.loading);

        // Starts at index 0; items are fetched one after another and this callback's onSuccess
        // runs once, after the last, with a null file.
        fetchFilesInOrder(selectedItems, 0, new DownloadCallback<File>() {
            @Override
            public void onStart(long totalSize) {

            }

            @Override
            public void onProgress(long downloadedSize, long totalSize) {

            }

            @Override
            public void onError(int code, String msg, File file) {
                hideProgressDialog();
                alert(app.getString(R2.error_title), getString(R2.download_failed), app.getString(R2.ok));
            }

            @Override
            public void onSuccess(File file) {
                // Paths follow selection order and come from each item's file, which fetchFile
                // sets; items without an existing file are left out of both the paths and the
                // keys.
                List filePaths = new ArrayList();
                Set keys = new HashSet();
                for (int i = 0; i < selectedItems.size(); i++) {
                    MaterialItem item = (MaterialItem) selectedItems.get(i);
                    if (item.getFile() != null && item.getFile().exists()) {
                        keys.add(item.getKey());
                        filePaths.add(item.getFile().getAbsolutePath());
                    }
                }
                if (!keys.isEmpty()) {
                    // The presenter only hears about keys of items that have a file on disk.
                    presenter.updateKeys(keys);
                }
                returnSelectedFiles(filePaths);
                hideProgressDialog();
            }
        });
    }

    /**
     * Passes -1, so any number of items may be picked.
     */
    public static void startWithType(Activity context, int type, int requestCode) {
        startWithTypeAndLimit(context, type, -1, requestCode);
    }

    /**
     * The caller gets the result in onActivityResult under requestCode and reads the paths with
     * parseSelectedFiles.
     */
    public static void startWithTypeAndLimit(Activity context, int type, int maxSelect, int requestCode) {
        Intent intent = new Intent(context, AdMediaMaterialLibrayActivity.class);
        intent.putExtra("MATERIAL_TYPE", type);
        intent.putExtra("KEY_REQUEST_MAX_FILES", maxSelect);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Maps a URL to a fixed file under the app's private files directory, named by a hash of the
     * URL plus its extension, so the same URL always gives the same file; fetchFile and the font
     * row binding rely on this to find earlier downloads.
     */
    public static File getStreamFile(Context context, String urlStr) {
        String destDir = context.getFilesDir().getAbsolutePath() + "/media_materials/streams";
        File destDirFile = new File(destDir);
        if (!destDirFile.exists()) {
            destDirFile.mkdirs();
        }
        String ext = FileTypes.getExtension(urlStr);
        File file = new File(destDirFile.getAbsolutePath() + "/" + Hashes.hash(urlStr) + ext);
        return file;
    }


    /**
     * Adding an item already selected changes nothing; with maxSelect 2 and two selected, a third
     * is refused with a toast. The count label is refreshed in every case.
     */
    public void addToSelection(MaterialItem item) {
        if (!selectedItems.contains(item)) {
            if (maxSelect > 0 && selectedItems.size() >= maxSelect) {
                toastError(getString(StringRes.selection_limit_reached, maxSelect));
            } else {
                selectedItems.add(item);
            }
        }
        updateCountText();
    }

    /**
     * 下载优先从altUrl下，如果失败再从url下
     *
     * @param item     素材对象
     * @param fromCache 为true时从url下，否则从altUrl下
     * @param callback 回调
     */
    public final void fetchFile(final MaterialItem item, final boolean fromCache, final DownloadCallback callback) {

        String url = fromCache ? item.getUrl() : item.getAltUrl();

        // An empty altUrl falls straight through to url; an empty url ends with error code -1. The
        // fallback recurses at most once because the second call has fromCache true.
        if (StringUtils.isEmpty(url)) {
            if (!fromCache) {
                fetchFile(item, true, callback);
            } else if (callback != null) {
                callback.onError(-1, "download errr", null);
            }
            return;
        }

        // A non-empty file at the URL's stream path counts as already downloaded and is reused
        // without network access; a zero-length file is downloaded again.
        File destFile = getStreamFile(this, url);
        if (destFile.exists() && destFile.length() > 0) {
            item.setFile(destFile);
            if (callback != null) {
                callback.onSuccess(destFile);
            }
        } else {
            Downloader.download(url, destFile, false, false, new DownloadCallback<File>() {

                @Override
                public void onStart(long totalSize) {
                    if (callback != null) {
                        callback.onStart(totalSize);
                    }
                }

                @Override
                public void onProgress(long downloadedSize, long totalSize) {
                    if (callback != null) {
                        callback.onProgress(downloadedSize, totalSize);
                    }
                }

                @Override
                public void onSuccess(File file) {
                    // The item keeps the file so later checks in submitSelection and openMaterial
                    // see it.
                    item.setFile(file);
                    if (callback != null) {
                        callback.onSuccess(file);
                    }
                }

                @Override
                public void onError(int code, String msg, File file) {
                    // A failed altUrl download retries from url; only a failed url download
                    // reaches the caller.
                    if (!fromCache) {
                        fetchFile(item, true, callback);
                    } else if (callback != null) {
                        callback.onError(code, msg, file);
                    }
                }
            });
        }
    }

    /**
     * Fetches items from index onward by recursing from each success; the first error stops the
     * chain, so later items are not fetched and onSuccess is never called.
     */
    public final void fetchFilesInOrder(final List items, int index, final DownloadCallback callback) {
        if (index >= items.size()) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            return;
        }

        MaterialItem item = (MaterialItem) items.get(index);
        fetchFile(item, false, new DownloadCallback<File>() {
            @Override
            public void onStart(long totalSize) {

            }

            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                // Shows position and percent, e.g. index 1 of 5 items with 400 of 1000 bytes gives
                // "2/5(40.00%)"; an unknown total size shows 0.00%.
                showProgressDialog(StringUtils.format("%d/%d(%.2f%%)", index + 1, items.size(), totalSize > 0 ? downloadedSize * 100.0 / totalSize : 0.0));
            }

            @Override
            public void onError(int code, String msg, File file) {
                if (callback != null) {
                    callback.onError(code, msg, file);
                }
            }

            @Override
            public void onSuccess(File file) {
                fetchFilesInOrder(items, index + 1, callback);
            }
        });
    }

    /**
     * Builds the displayed list from materials: type filter first, then ad rows, then the adapter
     * update on the UI thread.
     */
    public final void refreshList() {
        List dataList = new ArrayList();
        for (int i = 0; i < materials.size(); i++) {
            MaterialItem item = (MaterialItem) materials.get(i);
            if (filterType == 0 || item.getType().intValue() == filterType) {
                dataList.add(item);
            }
        }

        // 动态插入广告Item
        for (int i = dataList.size() - 1; i >= 0; i--) {
            // Walking backwards keeps each insertion from shifting positions not yet visited. An
            // ad row goes after every sixth item: 13 items become 15 rows, with ads at positions 6
            // and 13.
            int mu = (i + 1) % 6;
            if (mu == 0) {
                dataList.add(i + 1, new MaterialItem(1));
            }
        }
        // Short lists still get one ad row at the end; 5 items become 6 rows, and an empty filter
        // result becomes a single ad row, so updateAdapter hides the empty view.
        if (dataList.size() < 6) {
            dataList.add(new MaterialItem(1));
        }

        // Closes the loading dialog shown while the presenter loads.
        hideProgressDialog();
        runOnSafeUiThread(() -> updateAdapter(dataList));
    }

    public final void updateAdapter(List items) {
        adapter.setItems(items);
        adapter.notifyDataSetChanged();
        // The empty view shows only when there are no rows at all, ad rows included.
        emptyView.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
    }

    public final void onFilterChanged(RadioGroup group, int checkedId) {
        // The checked button's id is the filter id set in buildFilterButtons, and serves as the
        // type to match.
        filterType = group.getCheckedRadioButtonId();
        refreshList();
    }

    /**
     * Replaces all buttons with one per filter, using the filter's id as the view id, and checks
     * the first one.
     */
    public final void buildFilterButtons(List items) {
        filterGroup.removeAllViews();

        for (int i = 0; i < items.size(); i++) {
            FilterItem filter = (FilterItem) items.get(i);
            RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(
                    LayoutRes.x_lib_android_plugin_radio_filter_item, filterGroup, false);
            button.setText(filter.getLabel());
            button.setId(filter.getId());
            if (i == 0) {
                button.setChecked(true);
            }
            filterGroup.addView(button);
        }
    }

    @Override
    public void onLoaded(List data, List filters) {
        // Materials are appended rather than replaced, so a second delivery adds to the list.
        if (data != null && data.size() > 0) {
            materials.addAll(data);
        }

        // Buttons are built on the UI thread while refreshList filters with the current
        // filterType.
        runOnSafeUiThread(() -> buildFilterButtons(filters));
        refreshList();
    }

    public final void showFontPreview(TextView textView, MaterialItem item) {
        // Applies the downloaded font to the given text view, then opens a preview dialog on the
        // same file; the item's file must already exist, which openMaterial ensures.
        Typeface typeface = Typeface.createFromFile(item.getFile());
        textView.setTypeface(typeface);

        PreviewDialog previewDialog = new PreviewDialog(this);
        previewDialog.setFile(item.getFile());
        previewDialog.setTitle(item.getTitle());
        previewDialog.show();
    }

    public final void showHelp(View view) {
        alert(R2.help_title, R2.help_content, R2.ok);
    }

    /**
     * Removal always succeeds; adding can be refused at the limit, so callers re-read
     * selectedItems afterwards.
     */
    public void toggleSelection(MaterialItem item) {
        if (selectedItems.contains(item)) {
            removeFromSelection(item);
        } else {
            addToSelection(item);
        }
    }

    public void removeFromSelection(MaterialItem item) {
        selectedItems.remove(item);
        updateCountText();
    }

    public void updateCountText() {
        // Shows "3/5" when a limit of 5 applies, otherwise just "3".
        if (maxSelect > 0) {
            countView.setText(selectedItems.size() + "/" + maxSelect);
        } else {
            countView.setText(selectedItems.size() + "");
        }
    }

    public final static String KEY_SELECTED_FILES = "KEY_SELECTED_FILES";

    public final void returnSelectedFiles(List filePaths) {
        // The path list is written as JSON to a timestamped file in the cache directory and only
        // that file's path goes into the result; the activity then finishes.
        String filePath = getCacheDir().getAbsolutePath() + "/tmp_" + System.currentTimeMillis() + ".js";
        FileTypes.writeText(JSON.toJSONString(filePaths), new File(filePath));

        Intent intent = new Intent();
        intent.putExtra(KEY_SELECTED_FILES, filePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    public static List parseSelectedFiles(Intent data) {
        // Reverses returnSelectedFiles: gives the path list, or null when the extra is absent, the
        // file is gone or its text is empty.
        String filePath = data.getStringExtra(KEY_SELECTED_FILES);
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                String t = FileTypes.readText(file);
                if (!StringUtils.isEmpty(t)) {
                    List filePaths = JSON.parseArray(t, String.class);
                    return filePaths;
                }
            }
        }
        return null;
    }

    public final void playMedia(MaterialItem item) {
        // Needs the item's file to be set, which openMaterial ensures before calling.
        AdMediaPlayerActivity.startWithFile(this, item.getTitle(), item.getFile().getAbsolutePath());
    }

    public final void openMaterial(MaterialItem item, TextView textView) {
        // With a valid local file, kinds 3 and 4 are played and kind 5 previews as a font when a
        // text view is given; other kinds do nothing. Without one, the file is downloaded and
        // openMaterial runs again on success.
        if (FileTypes.isValidFile(item.getFile())) {
            if (item.getKind().intValue() == 4
                    || item.getKind().intValue() == 3) {
                playMedia(item);
            } else if (item.getKind().intValue() == 5 && textView != null) {
                // Posted so the preview runs on the text view's thread after the current event
                // finishes.
                textView.post(() -> showFontPreview(textView, item));
            }
        } else {
            showProgressDialog(R2.loading);
            fetchFile(item, false, new DownloadCallback<File>() {
                @Override
                public void onStart(long totalSize) {

                }

                @Override
                public void onProgress(long downloadedSize, long totalSize) {
                    showProgressDialog(StringUtils.format("%.2f%%", totalSize > 0 ? downloadedSize * 100.0 / totalSize : 0.0));
                }

                @Override
                public void onError(int code, String msg, File file) {
                    hideProgressDialog();
                    alert(app.getString(R2.error_title), getString(R2.download_failed), app.getString(R2.ok));
                }

                @Override
                public void onSuccess(File file) {
                    hideProgressDialog();
                    // Set before re-entering so the validity check passes on the second pass.
                    item.setFile(file);
                    openMaterial(item, textView);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        setContentView(LayoutRes.x_lib_android_plugin_activity_ad_media_material_library);
        initToolbar();

        setTitle(R2.material_library);

        bannerContainer = (ViewGroup) getView(IdRes.banner_container);
        emptyView = (TextView) getView(IdRes.empty_view);
        countView = (TextView) getView(IdRes.count_view);
        filterGroup = (RadioGroup) getView(IdRes.filter_group_view);
        listView = (PinnedSectionListView) getView(IdRes.list_view);
        helpView = (TextView) getView(IdRes.help_view);

        helpView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpView.setOnClickListener(this::showHelp);

        // Type 3 is used when the launcher passed none; maxSelect keeps -1, no limit, likewise.
        int materialType = getIntent().getIntExtra("MATERIAL_TYPE", 3);
        maxSelect = getIntent().getIntExtra("KEY_REQUEST_MAX_FILES", maxSelect);

        adapter = new BaseItemAdapter(this) {
            @Override
            public void bindView(ListHolder holder, ListItem item, int pos, int viewId) {

                bindMaterial(holder, (MaterialItem) item, pos, viewId);
            }

            public void bindMaterial(ListHolder holder, MaterialItem item, int pos, int viewId) {
                // View type 1 rows hold an ad; type 0 rows show a material.
                if (viewId == 1) {
                    ViewGroup rootView = (ViewGroup) holder.getRootView();
                    showFlowAd(rootView);
                } else if (viewId == 0) {
                    holder.setBackgroundRes(IdRes.image, DrawableRes.material_image_bg);

                    // The cover is preferred; the thumb is used only when there is no cover.
                    if (StringUtils.isNotEmpty(item.getCover())) {
                        holder.setImage(IdRes.image, item.getCover());
                    } else if (StringUtils.isNotEmpty(item.getThumb())) {
                        holder.setImage(IdRes.image, item.getThumb());
                    }
                    holder.setText(IdRes.title, item.getTitle());
                    holder.setText(IdRes.subtitle, getString(R2.material_subtitle, item.getSubtitle()));

                    IconTextView actionIcon = (IconTextView) holder.getView(IdRes.action_icon);
                    // Hidden first because rows are reused; types 3 and 4 show a preview icon that
                    // plays, type 5 one that previews the font.
                    actionIcon.setVisibility(View.GONE);

                    if (materialType == 4 || materialType == 3) {
                        actionIcon.setVisibility(View.VISIBLE);
                        actionIcon.setText(R2.icon_preview);
                        actionIcon.setOnClickListener((v) -> onOpenClick(item, v));
                    } else if (materialType == 5) {
                        TextView titleView = (TextView) holder.getView(IdRes.title);
                        TextView subTitleView = (TextView) holder.getView(IdRes.subtitle);
                        TextView textView = (TextView) holder.getView(IdRes.id);
                        // Typefaces are reset first so a reused row never keeps another item's
                        // font when this item has none.
                        titleView.setTypeface(Typeface.DEFAULT);
                        subTitleView.setTypeface(Typeface.DEFAULT);
                        textView.setTypeface(Typeface.DEFAULT);
                        // Looks for a local font in the order fetchFile downloads: the item's
                        // file, then the altUrl stream file, then the url stream file.
                        File file = item.getFile();
                        if (!FileTypes.isValidFile(file)) {
                            file = getStreamFile(getApp(), item.getAltUrl());
                        }
                        if (!FileTypes.isValidFile(file)) {
                            file = getStreamFile(getApp(), item.getUrl());
                        }
                        if (FileTypes.isValidFile(file)) {
                            if (FileTypes.isCached(item.getFile())) {
                                item.setFile(file);
                            }
                            Typeface typeface = Typeface.createFromFile(file);
                            titleView.setTypeface(typeface);
                            subTitleView.setTypeface(typeface);
                            textView.setTypeface(typeface);
                        }
                        actionIcon.setVisibility(View.VISIBLE);
                        actionIcon.setText(R2.icon_preview);
                        actionIcon.setOnClickListener((v) -> onPreviewClick(item, titleView, v));
                    }

                    AppCompatCheckBox checkBox = (AppCompatCheckBox) holder.getView(IdRes.checkbox);
                    // The listener is removed before setChecked so binding a reused row does not
                    // toggle selection.
                    checkBox.setOnCheckedChangeListener(null);

                    checkBox.setChecked(selectedItems.contains(item));
                    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            toggleSelection(item);
                            // toggleSelection can refuse an addition at the limit; the box is then
                            // reset to the real state with the listener detached so the reset does
                            // not toggle again.
                            if (checked != selectedItems.contains(item)) {
                                checkBox.setOnCheckedChangeListener(null);
                                checkBox.setChecked(selectedItems.contains(item));
                                checkBox.setOnCheckedChangeListener(this);
                            }
                            updateCountText();
                        }
                    };
                    checkBox.setOnCheckedChangeListener(checkedChangeListener);

                    // Tapping the row toggles too and syncs the box the same way, without firing
                    // the box listener.
                    holder.getRootView().setOnClickListener((v) -> onCheckClick(item, checkBox, checkedChangeListener, v));

                }
            }

            public final void onOpenClick(MaterialItem item, View view) {
                openMaterial(item, null);
            }

            public final void onPreviewClick(MaterialItem item, TextView textView, View view) {
                openMaterial(item, textView);
            }

            public final void onCheckClick(MaterialItem item, AppCompatCheckBox checkBox, CompoundButton.OnCheckedChangeListener checkedChangeListener, View view) {
                toggleSelection(item);
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(selectedItems.contains(item));
                checkBox.setOnCheckedChangeListener(checkedChangeListener);
                updateCountText();
            }
        };

        // These type ids match the viewId checks in bindMaterial.
        adapter.addViewType(0, LayoutRes.x_lib_android_plugin_item_ad_material_list, false);
        adapter.addViewType(1, LayoutRes.x_lib_android_plugin_item_ad_banner, false);

        // The adapter starts on the raw materials list until refreshList supplies a filtered copy.
        adapter.setItems(materials);

        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);

        // Each filter change reruns refreshList.
        filterGroup.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> onFilterChanged(group, checkedId));

        presenter = new MaterialPresenterImpl(getApp(), this);
        // The dialog stays until refreshList, reached from onLoaded, or onError hides it.
        showProgressDialog(R2.loading);
        presenter.loadMaterials(materialType);

        updateCountText();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.x_lib_android_plugin_menu_submit, menu);

        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            View actionView = mi.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener((v) -> onActionViewClick(mi, v));
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the submit item starts submission; every item still reaches the base handling.
        if (item.getItemId() == IdRes.submit_view) {
            submitSelection();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner is shown two seconds after each resume.
        bannerContainer.postDelayed(() -> refreshBanner(), 2000);
    }
}
