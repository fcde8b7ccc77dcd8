/*
 * Lets the user browse media grouped into albums, build a selection and return the chosen URIs.
 * setCurrentAlbum pushes one album's items into gridAdapter and listAdapter, and only one of them
 * is attached to mediaRecycler at a time. The selection lives in selectedAdapter's own item list.
 * Every change to it through addItem, removeItem, selectAll or invertSelection also re-notifies
 * both media adapters, so selection covers follow, and updates the count text. Pull-to-refresh
 * offers a deep storage scan or the system file picker. Search filters the first, top-level album
 * by name on a background thread, and confirming sends the selected URIs to finishWithResult.
 */
package com.garrolix.libs.android.common.imagepicker.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.HackSearchView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garrolix.libs.android.common.widgets.IconTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActionItem;
import unnamed.ActivityResultHelper;
import unnamed.AlbumInfo;
import unnamed.AlbumListAdapter;
import unnamed.AnimRes;
import unnamed.AsyncExecutor;
import unnamed.PickerBaseActivity;
import unnamed.BaseRecyclerAdapter;
import unnamed.DimenRes;
import unnamed.FileTypes;
import unnamed.GridSpacingDecoration;
import unnamed.ImageLoader;
import unnamed.ImagePickerView;
import unnamed.ImagePresenter;
import unnamed.IntegerRes;
import unnamed.ItemViewHolder;
import unnamed.LayoutIds;
import unnamed.ListHolder;
import unnamed.ListItem;
import unnamed.Logger;
import unnamed.MediaItem;
import unnamed.MediaScanner;
import unnamed.MediaType;
import unnamed.MenuRes;
import unnamed.PermissionManager;
import unnamed.ResultItem;
import unnamed.SettingsHelper;
import unnamed.StringRes;
import unnamed.StringUtils;
import unnamed.ViewIds;

/**
 * Serves as ImagePickerView for the presenter and as click handler for the album, select-all,
 * invert and list-mode buttons. It is also the SwipeRefreshLayout listener and the
 * ActivityResultHelper callback.
 */
public class AlbumPickerActivity extends PickerBaseActivity implements ImagePickerView, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, ActivityResultHelper.Callback {

    public static final Logger LOG = Logger.getLogger(AlbumPickerActivity.class);

    /**
     * Built near the end of onCreate as a PermissionManager; it loads albums and media info, and
     * runs deep searches.
     */
    public ImagePresenter presenter = null;

    public RecyclerView mediaRecycler = null;
    /**
     * Both adapters receive every item list and every selection notification, so the one that is
     * detached is already current when toggleListView attaches it.
     */
    public MediaAdapter gridAdapter = null;
    public MediaAdapter listAdapter = null;

    public RecyclerView selectedRecycler = null;
    /**
     * Its item list is the selection itself, in the order items were picked, without duplicates,
     * because addItem, selectAll and invertSelection check contains before adding.
     */
    public BaseRecyclerAdapter selectedAdapter = null;

    public ListView albumListView = null;
    public AlbumListAdapter albumAdapter = null;
    public TextView albumToggleButton = null;
    public TextView selectAllButton = null;
    public TextView invertSelectionButton = null;
    public TextView countText = null;
    public TextView listViewToggle = null;
    public View albumPanel = null;
    public SwipeRefreshLayout refreshLayout = null;
    public HackSearchView searchView = null;

    public View emptyView = null;
    public ViewGroup rootLayout = null;

    /**
     * Set only by setCurrentAlbum with a non-null album; selectAll, invertSelection and the album
     * list's check box read it.
     */
    public AlbumInfo selectedAlbum = null;
    public AlbumInfo firstAlbum = null; //最顶一层的相册放这里，用作搜索时候直接搜索这个相册
    /**
     * extensions, deepSearchRoot and excludePaths come from the launching Intent in onCreate and
     * may be null when the extras are absent; extensions is passed to album loading, deep search
     * and the file picker.
     */
    public String[] extensions = null;
    public String deepSearchRoot = null;
    public String[] excludePaths = null;
    /**
     * Persisted under KEY_USE_LIST_VIEW; true selects the vertical list layout, false the grid.
     */
    public boolean useListView = false;
    /**
     * Latest query given to search; filterItems compares against it to drop results of queries
     * that were overtaken.
     */
    private String searchKeyword = null;

    /**
     * Starts the system file picker and receives the activity results forwarded from
     * onActivityResult.
     */
    public ActivityResultHelper permissionHelper = null;

    // ------------------------------------------- 一级嵌套内部类:媒体适配器 -------------------------------------------
    public class MediaAdapter extends BaseRecyclerAdapter {
        public ImageLoader.ThumbSize thumbSize;

        private AlbumPickerActivity getActivity() {
            return AlbumPickerActivity.this;
        }

        public MediaAdapter(ImageLoader.ThumbSize thumbSize) {
            this.thumbSize = thumbSize;
        }

        @Override
        public void bindView(ItemViewHolder holder, ListItem i, int width, int height) {
            MediaItem item = (MediaItem) i;
            ImageView ivthumb = (ImageView) holder.getView(ViewIds.iv_thumb);
            CompoundButton mediaCheckbox = (CheckBox) holder.getView(ViewIds.cb_media);
            View selectedcover = holder.getView(ViewIds.selected_cover);
            TextView title = (TextView) holder.getView(ViewIds.tv_title);
            TextView size = (TextView) holder.getView(ViewIds.tv_info);
            TextView path = (TextView) holder.getView(ViewIds.tv_path);
            IconTextView durationView = (IconTextView) holder.getView(ViewIds.itv_icon);

            // The ImageView's hash code is passed to ImageLoader as the id of the background info
            // task and of its posted result, tying both to this view; a recycled holder keeps the
            // same id.
            long task_bmp_id = ivthumb.hashCode();
            ImageLoader.loadThumbnail(getApp(), item.getUri(), ivthumb, thumbSize);

            //刷新选中状态
            List<MediaItem> selectedItems = getSelectedAdapter(AlbumPickerActivity.this).getItems();
            // Selection state is worked out on every bind from selectedAdapter's list rather than
            // stored in the row, so a recycled holder shows the cover only for a selected item.
            boolean item_checked = selectedItems.contains(item);
            selectedcover.setVisibility(item_checked ? View.VISIBLE : View.GONE);

            holder.setText(ViewIds.tv_title, item.getName());
            if (path != null) {
                path.setText(item.getUri().toString());
            }
            StringBuffer sb = new StringBuffer();
            // The listener is set before setChecked below, so restoring a recycled checkbox's
            // state fires addItem or removeItem. Both leave the selection list unchanged when the
            // item is already in or out of it. Both defer their row notifications with post while
            // mediaRecycler is computing layout, which is the case during binding.
            mediaCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked)
                    getActivity().addItem(item);
                else
                    getActivity().removeItem(item);
            });
            mediaCheckbox.setChecked(selectedItems.contains(item));

            // The info line is built per type. For a 1920 by 1080 image it reads "1920x1080" and
            // two spaces, followed by the output of FileTypes.formatSize.
            if (item.getType() == MediaType.IMAGE) {
                ImageLoader.loadThumbnail(getApp(), item.getUri(), ivthumb, thumbSize);
                durationView.setVisibility(View.GONE);
                sb.append(item.getWidth());
                sb.append("x");
                sb.append(item.getHeight());
                sb.append("  ");
            } else if (item.getType() == MediaType.VIDEO) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(StringRes.video);
                // Dimensions and duration appear only after the presenter has loaded the media
                // info; until then the line holds just the size.
                if (item.isInfoLoaded()) {
                    if (item.getThumbnail() != null) {
                        ImageLoader.loadThumbnail(getApp(), item.getThumbnail(), ivthumb, thumbSize);
                    }
                    sb.append(item.getWidth());
                    sb.append("x");
                    sb.append(item.getHeight());
                    sb.append("  ");
                    sb.append(item.getDuration());
                    sb.append("  ");
                } else {
                    // Missing info is loaded as an ImageLoader task keyed by this view's id and
                    // the current target size. After loadMediaInfo, refreshVideoThumb posts the
                    // update back so the row is bound again, this time with info loaded.
                    int cur_target_size = ImageLoader.getTargetSize();
                    ImageLoader.submitTask(() -> {
                        getPresenter(getActivity()).loadMediaInfo(item);
                        getActivity().refreshVideoThumb(holder, item, width, task_bmp_id, cur_target_size);
                    }, task_bmp_id, cur_target_size);
                }
            } else if (item.getType() == MediaType.AUDIO) {
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(StringRes.audio);
                if (item.isInfoLoaded()) {
                    if (item.getThumbnail() != null) {
                        ImageLoader.loadThumbnail(getApp(), item.getThumbnail(), ivthumb, thumbSize);
                    }
                    sb.append(item.getDuration());
                    sb.append("  ");
                } else {
                    // Audio uses the same deferred loading as video, but its line shows only the
                    // duration before the size, with no dimensions.
                    int cur_target_size = ImageLoader.getTargetSize();
                    ImageLoader.submitTask(() -> {
                        getPresenter(getActivity()).loadMediaInfo(item);
                        getActivity().refreshVideoThumb(holder, item, width, task_bmp_id, cur_target_size);
                    }, task_bmp_id, cur_target_size);
                }
            } else {
                // Any other type gets the generic file label and a line with only its size.
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(StringRes.file);
            }

            sb.append(FileTypes.formatSize(item.getSize()));
            holder.setText(ViewIds.tv_info, sb.toString());
            // Tapping anywhere on the row toggles the selection through onItemClick, which ends in
            // the same addItem or removeItem as the checkbox.
            holder.itemView.setOnClickListener(v -> getActivity().onItemClick(holder, width, item));
        }
    }
    // ------------------------------------------- 一级嵌套内部类:媒体适配器 -------------------------------------------

    private void filterItems(String keyword) {
        if (firstAlbum != null && firstAlbum.getItems() != null) {
            List<MediaItem> list = firstAlbum.getItems();
            List<MediaItem> newList = new ArrayList<>();
            for (MediaItem mediaItem : list) {
                String path = mediaItem.getName();
                if (path.toLowerCase().contains(keyword.toLowerCase())) {
                    newList.add(mediaItem);
                }
            }

            // The keyword check discards stale results. Typing "ca" then "cat" starts two filters,
            // and if the "ca" one finishes after searchKeyword became "cat", its list is dropped.
            runOnSafeUiThread(() -> {
                if (keyword.equals(searchKeyword))
                    updateItems(newList);
            });
        }
    }

    /**
     * Flips useListView and applies it by swapping the adapter, label and layout manager, then
     * saves the choice. onCreate inverts the stored value before calling this, so the same method
     * also performs the initial setup.
     */
    private void toggleListView() {
        useListView = !useListView;
        listViewToggle.setText(useListView ? StringRes.mode_list : StringRes.mode_grid);
        mediaRecycler.setAdapter(useListView ? listAdapter : gridAdapter);
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        // 保存选项
        SharedPreferences sp = SettingsHelper.getPreferences(getApp());
        // apply writes the preference asynchronously; the next onCreate reads it back under the
        // same key.
        sp.edit().putBoolean("KEY_USE_LIST_VIEW", useListView).apply();

        // A new layout manager is built on every toggle; the grid's column count comes from the
        // grid_columns integer resource.
        if (useListView) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mediaRecycler.setLayoutManager(layoutManager);
        } else {
            GridLayoutManager layoutManager = new GridLayoutManager(this, getResources().getInteger(IntegerRes.grid_columns));
            mediaRecycler.setLayoutManager(layoutManager);
        }
    }

    /**
     * Returns the selected URIs in selection order; an empty selection only shows the
     * no_item_selected toast and keeps the activity open.
     */
    private void confirmSelection() {
        List<MediaItem> items = selectedAdapter.getItems();
        if (items.size() <= 0) {
            toast(StringRes.no_item_selected);
            return;
        }

        showProgressDialog();
        // The URIs are collected and finishWithResult is called on the executor thread, with the
        // progress dialog shown until then.
        AsyncExecutor.execute(() -> {
            ResultItem[] list = new ResultItem[items.size()];
            List pathList = new ArrayList<>();
            for (int i = 0; i < items.size(); ++i) {
                pathList.add(items.get(i).getUri());
            }
            finishWithResult(pathList);
            hideProgressDialog();
        });
    }

    /**
     * These static accessors let inner and anonymous classes, such as MediaAdapter and the search
     * listener, reach the activity's fields and its private search method.
     */
    public static AlbumInfo getCurrentAlbum(AlbumPickerActivity activity) {
        return activity.selectedAlbum;
    }

    public static View getAlbumPanel(AlbumPickerActivity activity) {
        return activity.albumPanel;
    }

    public static void runSearch(AlbumPickerActivity activity, String keyword) {
        activity.search(keyword);
    }

    public static HackSearchView getSearchView(AlbumPickerActivity activity) {
        return activity.searchView;
    }

    public static BaseRecyclerAdapter getSelectedAdapter(AlbumPickerActivity activity) {
        return activity.selectedAdapter;
    }

    public static ImagePresenter getPresenter(AlbumPickerActivity activity) {
        return activity.presenter;
    }

    /**
     * Every query first resets the listing to firstAlbum, so an empty keyword restores the full
     * top-level album. A non-empty keyword empties the list at once and fills it when filterItems
     * finishes. With firstAlbum null, setCurrentAlbum shows an empty list and no filtering starts.
     */
    private void search(String keyword) {
        searchKeyword = keyword;
        setCurrentAlbum(firstAlbum);
        if (StringUtils.isEmpty(keyword))
            return;

        if (firstAlbum != null) {
            updateItems(new ArrayList<>());
            AsyncExecutor.execute(() -> filterItems(keyword));
        }
    }

    /**
     * Adds every item of selectedAlbum not yet selected. Earlier selections, including items from
     * other albums, stay first and the new ones follow in album order. No getMaxCount check is
     * made, and onCreate hides this button whenever a limit is set.
     */
    private void selectAll() {
        showProgressDialog();
        // A copy of the selection list is filled on the executor thread. It replaces the list on
        // the UI thread, followed by the adapter notifications.
        List<MediaItem> selectedItems = new ArrayList<>(selectedAdapter.getItems());
        AsyncExecutor.execute(() -> {
            if (selectedAlbum != null) {
                List<MediaItem> items = selectedAlbum.getItems();
                if (items != null)
                    for (MediaItem mediaItem : items) {
                        if (!selectedItems.contains(mediaItem)) {
                            selectedItems.add(mediaItem);
                        }
                    }
            }
            // The finished list replaces the selection only on the UI thread, so the adapters
            // never bind from a half-filled list; the three notifyDataSetChanged calls then redraw
            // the covers and the strip.
            runOnSafeUiThread(() -> {
                selectedAdapter.getItems().clear();
                selectedAdapter.getItems().addAll(selectedItems);
                selectedRecycler.setVisibility(selectedItems.size() > 0 ? View.VISIBLE : View.GONE);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                updateCountText();
                hideProgressDialog();
            });
        });
    }

    /**
     * Toggles each item of selectedAlbum while keeping selections from other albums. For example,
     * with album items a, b, c and selection a, x, the copy becomes x after removing a, then x, b,
     * then x, b, c.
     */
    private void invertSelection() {
        showProgressDialog();
        // The copy is taken on the UI thread before the executor starts, so the background loop
        // never touches the adapter's live list.
        List<MediaItem> selectedItems = new ArrayList<>(selectedAdapter.getItems());
        AsyncExecutor.execute(() -> {
            if (selectedAlbum != null) {
                List<MediaItem> items = selectedAlbum.getItems();
                if (items != null)
                    for (MediaItem mediaItem : items) {
                        if (selectedItems.contains(mediaItem)) {
                            selectedItems.remove(mediaItem);
                        } else {
                            selectedItems.add(mediaItem);
                        }
                    }
            }
            runOnSafeUiThread(() -> {
                selectedAdapter.getItems().clear();
                selectedAdapter.getItems().addAll(selectedItems);
                selectedRecycler.setVisibility(selectedItems.size() > 0 ? View.VISIBLE : View.GONE);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                updateCountText();
                hideProgressDialog();
            });
        });
    }

    /**
     * Gives both media adapters the new list and shows the empty view when it has no items, as
     * happens right after search clears the listing.
     */
    public final void updateItems(List<MediaItem> items) {
        gridAdapter.setItems(items);
        listAdapter.setItems(items);
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        emptyView.setVisibility((items.size() == 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * The work is posted to the UI thread, so this may be called from any thread. The first album
     * becomes firstAlbum, the search scope, and is shown. An empty album list only stops the
     * refresh spinner and keeps the previous listing.
     */
    @Override
    public void onAlbumsLoaded(List albums) {
        runOnSafeUiThread(() -> {
            refreshLayout.setRefreshing(false);
            if (albums.size() > 0) {
                firstAlbum = (AlbumInfo) albums.get(0);
                setCurrentAlbum(firstAlbum);
                albumAdapter.setItems(albums);
                albumAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * A successful, non-empty URI list finishes the activity with those URIs directly, without
     * going through the selection; failure, cancel or an empty list cancels the whole pick.
     */
    @Override
    public void onPicked(boolean isSuccess, boolean canceled, List uriList) {
        if (isSuccess && uriList != null && uriList.size() > 0) {
            finishWithResult(uriList);
        } else {
            cancelPick();
        }
    }

    /**
     * Appends item unless it is already selected or the limit is reached. For example, with
     * getMaxCount 3 and three items selected, a fourth only shows the max_select_count error. A
     * limit of 0 or below means no limit.
     */
    public void addItem(MediaItem item) {
        List<MediaItem> list = selectedAdapter.getItems();
        if (!list.contains(item)) {
            if (getMaxCount() > 0 && list.size() >= getMaxCount()) {
                toastError(getString(StringRes.max_select_count, getMaxCount()));
            } else {
                list.add(item);
                selectedAdapter.notifyItemInserted(list.size() - 1);
            }
        }
        // The strip is shown whenever the selection is non-empty, even when this add was refused.
        if (list.size() > 0) {
            selectedRecycler.setVisibility(View.VISIBLE);
        }

        updateCountText();

        // 刷新grid视图
        int positionInGrid = gridAdapter.getItems().indexOf(item);
        if (positionInGrid >= 0) {
            // RecyclerView rejects adapter notifications while it computes layout, which is the
            // case when this runs from a checkbox listener during bindView; post delays the call
            // until after that pass.
            if (mediaRecycler.isComputingLayout()) {
                mediaRecycler.post(() -> gridAdapter.notifyItemChanged(positionInGrid));
            } else {
                gridAdapter.notifyItemChanged(positionInGrid);
            }
        }

        // 刷新list视图
        int positionInList = listAdapter.getItems().indexOf(item);
        if (positionInList >= 0) {
            if (mediaRecycler.isComputingLayout()) {
                mediaRecycler.post(() -> listAdapter.notifyItemChanged(positionInList));
            } else {
                listAdapter.notifyItemChanged(positionInList);
            }
        }
    }

    /**
     * Lists the storage roots by title; the chosen entry's description is passed to the presenter
     * as the deep-search root path. Dismissing the dialog stops the refresh spinner, while picking
     * an entry leaves it running.
     */
    public final void showFolderChooser(List<ActionItem> sdcard_paths) {
        String[] items = new String[sdcard_paths.size()];
        for (int i = 0; i < sdcard_paths.size(); ++i) {
            items[i] = sdcard_paths.get(i).getTitle();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.choose_storage);
        builder.setItems(items, (dialog, which) -> {
            presenter.deepSearch(extensions, sdcard_paths.get(which).getDescription(), excludePaths);
        });
        builder.setOnCancelListener(dialog -> refreshLayout.setRefreshing(false));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The panel is made visible first so the slide-out is seen, and it becomes GONE only in
     * onAnimationEnd. Until the animation ends, toggleAlbumPanel and the back handler still see it
     * as visible.
     */
    public final void hideAlbumPanel() {
        Animation outto = AnimationUtils.loadAnimation(this, AnimRes.slide_out);
        albumPanel.setVisibility(View.VISIBLE);
        outto.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                getAlbumPanel(AlbumPickerActivity.this).setVisibility(View.GONE);
            }
        });
        albumPanel.startAnimation(outto);
    }

    /**
     * Deep search needs a one-time consent stored under KEY_AUTH_DEEP_SEARCHING. Agreeing stores
     * it and calls this method again, which then takes the first branch; disagreeing just stops
     * the spinner.
     */
    public final void startDeepSearch() {
        SharedPreferences sp = SettingsHelper.getPreferences(getApp());
        if (sp.getBoolean("KEY_AUTH_DEEP_SEARCHING", false)) {

            // On API 30 and later, for an app targeting 30 or later, the scan requires all-files
            // access. Without it the user is offered the system settings screen and this search
            // attempt ends.
            if (Build.VERSION.SDK_INT >= 30) {
                if (getApplicationInfo().targetSdkVersion >= 30) {
                    if (!Environment.isExternalStorageManager()) {
                        alert(StringRes.hint_title, StringRes.need_all_files_permission, StringRes.go_authorize,
                                (dialog, which) -> {
                                    startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                                    refreshLayout.setRefreshing(false);
                                }, StringRes.cancel, (dialog, which) -> refreshLayout.setRefreshing(false));
                        return;
                    }
                }
            }

            toast(StringRes.deep_searching);
            if (searchView != null)
                searchView.onActionViewCollapsed();

            // The root is picked in this order: the Intent's DEEP_SEARCH_ROOT_PATH, then a chooser
            // when several storage roots exist, then the single root, and finally the external
            // storage directory when none are found.
            if (StringUtils.isNotEmpty(deepSearchRoot)) {
                presenter.deepSearch(extensions, deepSearchRoot, excludePaths);
                return;
            }

            List<ActionItem> paths = MediaScanner.getStorageRoots(getApplicationContext(), false);
            if (paths.size() > 1) {
                showFolderChooser(paths);
                return;
            }

            if (paths.size() == 1) {
                presenter.deepSearch(extensions, paths.get(0).getDescription(), excludePaths);
            } else {
                presenter.deepSearch(extensions, Environment.getExternalStorageDirectory().getAbsolutePath(), excludePaths);
            }

        } else {
            alert(StringRes.hint_title, StringRes.deep_search_notice, StringRes.agree,
                    (dialog, which) -> {
                        SettingsHelper.getPreferences(getApp()).edit().putBoolean("KEY_AUTH_DEEP_SEARCHING", true).commit();
                        startDeepSearch();
                    }, StringRes.disagree,
                    (dialog, which) -> refreshLayout.setRefreshing(false));
        }
    }

    /**
     * Tapping a row toggles its membership in the selection.
     */
    public void onItemClick(ItemViewHolder holder, int position, MediaItem item) {
        List<MediaItem> selectedItems = selectedAdapter.getItems();
        if (selectedItems.contains(item)) {
            this.removeItem(item);
        } else {
            this.addItem(item);
        }
    }

    /**
     * Hides the panel and lists the tapped album; setCurrentAlbum also redraws albumAdapter so the
     * check box moves to that album.
     */
    public void onAlbumItemClick(AdapterView<?> parent, View view, int position, long id) {
        hideAlbumPanel();
        AlbumInfo albumInfo = (AlbumInfo) albumAdapter.getItem(position);
        setCurrentAlbum(albumInfo);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded so permissionHelper can complete the requests it started, such
        // as pickFiles.
        permissionHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back first closes an open album panel and cancels the pick only when the panel is not
     * visible.
     */
    @Override
    public void onBackPressedCompaitble() {
        if (albumPanel.getVisibility() == View.VISIBLE) {
            hideAlbumPanel();
        } else {
            cancelPick();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == albumToggleButton) {
            toggleAlbumPanel();
        } else if (v == selectAllButton) {
            selectAll();
        } else if (v == invertSelectionButton) {
            invertSelection();
        } else if (v == listViewToggle) {
            toggleListView();
        }
    }

    /**
     * The steps run in order: views are looked up, the adapters are built before toggleListView
     * attaches one, and the presenter is created last, just before checkPermissions.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initToolbar();
        setTitle(StringRes.select_media);

        mediaRecycler = (RecyclerView) getView(ViewIds.rv_media);
        albumToggleButton = (TextView) getView(ViewIds.tv_album);
        albumPanel = getView(ViewIds.album_panel);
        albumListView = (ListView) getView(ViewIds.lv_albums);
        selectAllButton = (TextView) getView(ViewIds.tv_select_all);
        countText = (TextView) getView(ViewIds.tv_count);
        invertSelectionButton = (TextView) getView(ViewIds.tv_invert);
        refreshLayout = (SwipeRefreshLayout) getView(ViewIds.refresh_layout);
        rootLayout = (ViewGroup) getView(ViewIds.root_layout);
        listViewToggle = (TextView) getView(ViewIds.tv_list_mode);
        emptyView = getView(ViewIds.empty_view);
        selectedRecycler = (RecyclerView) getView(ViewIds.rv_selected);

        // 配置横向RecyclerView
        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(this);
        horizontalLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedRecycler.setLayoutManager(horizontalLayoutManager);

        // Edge spacing is included but not top and bottom spacing, matching the single horizontal
        // row of the strip.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration(getResources().getDimensionPixelSize(DimenRes.selected_item_spacing));
        itemDecoration.setIncludeEdge(true);
        itemDecoration.setIncludeTopBottom(false);
        selectedRecycler.addItemDecoration(itemDecoration);

        int thumbSize = getResources().getDimensionPixelOffset(DimenRes.thumb_size);
        ImageLoader.ThumbSize mode = new ImageLoader.ThumbSize(thumbSize, thumbSize);
        // View type 1 maps to the selected-media layout here; the grid and list adapters use the
        // same type id with their own layouts.
        selectedAdapter = new AlbumItemAdapter(this, mode);
        selectedAdapter.addItemType(1, LayoutIds.item_selected_media);
        selectedRecycler.setAdapter(selectedAdapter);

        albumToggleButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        invertSelectionButton.setOnClickListener(this);
        listViewToggle.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        albumListView.setOnItemClickListener(this::onAlbumItemClick);

        // The extras are read under these exact keys; each is null when the launching Intent omits
        // it.
        extensions = getIntent().getStringArrayExtra("KEY_EXTENTIONS");
        deepSearchRoot = getIntent().getStringExtra("DEEP_SEARCH_ROOT_PATH");
        excludePaths = getIntent().getStringArrayExtra("DEEP_SEARCH_EXCLUDE_PATHS");

        // 读取视图模式
        SharedPreferences sp = SettingsHelper.getPreferences(getApp());
        useListView = sp.getBoolean("KEY_USE_LIST_VIEW", false);

        gridAdapter = new MediaAdapter(new ImageLoader.ThumbSize(thumbSize, thumbSize));
        gridAdapter.addItemType(1, LayoutIds.item_media_grid);
        listAdapter = new MediaAdapter(new ImageLoader.ThumbSize(thumbSize, thumbSize));
        listAdapter.addItemType(1, LayoutIds.item_media_list);

        // With no item animator, the many notifyItemChanged calls from selection changes redraw
        // rows without change animations.
        mediaRecycler.setItemAnimator(null);

        // The stored value is inverted here so that toggleListView flips it back, while attaching
        // the matching adapter, label and layout manager; it also saves the same value again.
        useListView = !useListView;
        toggleListView();

        int thum_size = getResources().getDimensionPixelOffset(DimenRes.thumb_size);
        ImageLoader.ThumbSize tmode = new ImageLoader.ThumbSize(thum_size, thum_size);
        // Each album row shows its check box only for the current album, compared by reference. It
        // also shows the name, the item count and the cover thumbnail.
        albumAdapter = new AlbumListAdapter(this, LayoutIds.item_album) {
            @Override
            public void bindView(ListHolder h, Object o, int i) {
                bindAlbum(h, (AlbumInfo) o, i);
            }

            private void bindAlbum(ListHolder h, AlbumInfo o, int i) {
                ImageView ivthumb = (ImageView) h.getView(ViewIds.iv_thumb);
                TextView title = (TextView) h.getView(ViewIds.tv_album_name);
                TextView size = (TextView) h.getView(ViewIds.tv_album_size);
                CheckBox albumCheckbox = (CheckBox) h.getView(ViewIds.cb_album_selected);

                // The image is cleared first so a recycled row does not keep the previous album's
                // cover while the new one loads.
                ivthumb.setImageBitmap(null);

                if (getCurrentAlbum(AlbumPickerActivity.this) == o) {
                    albumCheckbox.setVisibility(View.VISIBLE);
                } else {
                    albumCheckbox.setVisibility(View.GONE);
                }
                title.setText(o.getName());
                size.setText(AlbumPickerActivity.this.getString(StringRes.album_item_count, o.getItems().size()));
                ImageLoader.loadThumbnail(AlbumPickerActivity.this.getApp(), o.getCover(), ivthumb, tmode);
            }
        };
        albumListView.setAdapter(albumAdapter);

        // selectAll and invertSelection ignore getMaxCount, so both are hidden whenever a positive
        // limit is set.
        if (getMaxCount() > 0) {
            selectAllButton.setVisibility(View.GONE);
            invertSelectionButton.setVisibility(View.GONE);
        }

        permissionHelper = new ActivityResultHelper();
        permissionHelper.setCallback(this);

        // Album loading starts in onPermissionSuccess rather than here.
        presenter = new PermissionManager(getApp(), this);
        checkPermissions();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.menu_album_picker, menu);
        boolean result = super.onCreateOptionsMenu(menu);

        // Menu items with a custom action view don't send their clicks to onOptionsItemSelected on
        // their own, so each such view is routed there by hand.
        for (int i = 0; i < menu.size(); ++i) {
            final MenuItem menuItem = menu.getItem(i);
            final View view = menuItem.getActionView();
            if (view != null) {
                view.setOnClickListener(v -> AlbumPickerActivity.this.onOptionsItemSelected(menuItem));
            }
        }

        /* 根据配置信息来配置 搜索功能 */
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchMenuItem = menu.findItem(ViewIds.action_search);

        // Without a search action view, no search listeners are set and searching is unavailable.
        searchView = (HackSearchView) searchMenuItem.getActionView();
        if (searchView == null) {
            return result;
        }

        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Clearing the text also collapses the search view back to its icon.
        searchView.setOnClearTextButtonListener(view -> searchView.setIconified(true));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String keyword) {
                runSearch(AlbumPickerActivity.this, keyword);
                getSearchView(AlbumPickerActivity.this).clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                runSearch(AlbumPickerActivity.this, keyword);
                // Returning false leaves the SearchView's default handling of text changes in
                // place.
                return false;
            }
        });

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the done action is handled here; every item still reaches the superclass.
        if (id == ViewIds.action_done) {
            confirmSelection();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPermissionSuccess() {
        // Loads albums for the requested extensions and shows the first count, for example "0/9"
        // with a limit of 9.
        presenter.loadAlbums(extensions);
        updateCountText();
    }


    public final void toggleAlbumPanel() {
        if (albumPanel.getVisibility() == View.VISIBLE) {
            hideAlbumPanel();
        } else {
            showAlbumPanel();
        }
    }

    public final void loadFromFolders() {
        refreshLayout.setRefreshing(false);
        // The tip is skipped when the limit is exactly one item.
        if (getMaxCount() != 1) {
            toastInfo(StringRes.pick_from_folders_tip);
        }
        // The picker is limited to MIME types derived from the extensions and to getMaxCount
        // items; its result is delivered through the ActivityResultHelper callback.
        String[] stype = PickerBaseActivity.toMimeTypes(extensions);
        permissionHelper.pickFiles(this, stype, getMaxCount());
    }

    // 下拉刷新时选择媒体来源
    @Override
    public void onRefresh() {
        // The dialog's options are matched by their displayed strings, so the deep-search entry
        // exists only when the presenter supports it. Choosing the last entry, Cancel, or
        // dismissing the dialog both just stop the spinner.
        boolean supports_deep_searching = presenter.supportsDeepSearch();
        List<String> titles = new ArrayList<>();
        if (supports_deep_searching) {
            titles.add(getString(StringRes.deep_search));
        }
        titles.add(getString(StringRes.from_folders));
        titles.add(getString(StringRes.cancel));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.choose_source);
        builder.setItems(titles.toArray(new String[0]), (dialog, which) -> {
            String name = titles.get(which);
            if (getString(StringRes.deep_search).equalsIgnoreCase(name)) {
                startDeepSearch();
            } else if (getString(StringRes.from_folders).equalsIgnoreCase(name)) {
                refreshLayout.setRefreshing(false);
                loadFromFolders();
            } else {
                refreshLayout.setRefreshing(false);
            }
        });
        builder.setOnCancelListener(dialog -> refreshLayout.setRefreshing(false));
        builder.show();
    }

    //标记媒体信息已加载并刷新对应条目
    public void refreshVideoThumb(ItemViewHolder holder, MediaItem item, int width, long task_bmp_id, int cur_target_size) {
        // The flag is set inside the posted block together with the notifications, so the next
        // bind takes the loaded branch instead of scheduling another info task.
        ImageLoader.postResult(() -> {
            item.setInfoLoaded(true);
            gridAdapter.notifyItemChanged(width);
            listAdapter.notifyItemChanged(width);
        }, task_bmp_id, cur_target_size);
    }

    /**
     * Shows the selection size, as "3/9" with a limit of 9 or just "3" without one; it is posted
     * to the UI thread so it can be called from any thread.
     */
    public void updateCountText() {
        runOnSafeUiThread(() -> {
            List<MediaItem> items = selectedAdapter.getItems();
            if (getMaxCount() > 0) {
                countText.setText(items.size() + "/" + getMaxCount());
            } else {
                countText.setText(items.size() + "");
            }
        });
    }

    /**
     * Removing an item that is not selected skips the strip update but still refreshes the count
     * and the rows. The strip is hidden once the selection is empty.
     */
    public void removeItem(MediaItem item) {
        List<MediaItem> selectedItems = selectedAdapter.getItems();
        int indexInSelected = selectedItems.indexOf(item);
        if (indexInSelected >= 0) {
            selectedItems.remove(item);
            selectedAdapter.notifyItemRemoved(indexInSelected);
        }
        this.updateCountText();
        if (selectedItems.size() <= 0) {
            selectedRecycler.setVisibility(View.GONE);
        }

        // 刷新grid视图
        int positionInGrid = gridAdapter.getItems().indexOf(item);
        if (positionInGrid >= 0) {
            // Same deferral as in addItem: notifications are posted while mediaRecycler is
            // computing layout, as during a checkbox change inside bindView.
            if (mediaRecycler.isComputingLayout()) {
                mediaRecycler.post(() -> gridAdapter.notifyItemChanged(positionInGrid));
            } else {
                gridAdapter.notifyItemChanged(positionInGrid);
            }
        }

        // 刷新list视图
        int positionInList = listAdapter.getItems().indexOf(item);
        if (positionInList >= 0) {
            if (mediaRecycler.isComputingLayout()) {
                mediaRecycler.post(() -> listAdapter.notifyItemChanged(positionInList));
            } else {
                listAdapter.notifyItemChanged(positionInList);
            }
        }
    }

    /**
     * Becomes visible before the slide-in starts, so the animation is shown.
     */
    public final void showAlbumPanel() {
        Animation in = AnimationUtils.loadAnimation(this, AnimRes.slide_in);
        albumPanel.setVisibility(View.VISIBLE);
        albumPanel.startAnimation(in);
    }

    @Override
    public int getLayoutResId() {
        return LayoutIds.activity_album_picker;
    }

    /**
     * A null album clears the listing but leaves selectedAlbum, the toggle label and the title
     * unchanged. Otherwise the album becomes current, its items are listed, and the album list is
     * redrawn so its check box moves to this album.
     */
    public final void setCurrentAlbum(AlbumInfo album) {
        if (album == null) {
            updateItems(new ArrayList<>());
            return;
        }

        selectedAlbum = album;
        updateItems(album.getItems());
        albumAdapter.notifyDataSetChanged();
        albumToggleButton.setText(album.getName());
        setTitle(album.getName());
    }
}
