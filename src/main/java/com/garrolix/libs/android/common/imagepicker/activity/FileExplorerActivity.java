/*
 * Lets the user browse storage folders and either pick several files or, with the PICK_FOLDER
 * extra, pick the folder currently open, then returns the chosen paths to the caller.
 * DefaultFilePresenter is given this activity as its FileLoadListener; loaded entries arrive in
 * onFilesLoaded, which filters them by the KEY_EXTENTIONS extension set, sorts a copy and hands it
 * to the file list adapter. Tapping a folder row reloads with that folder as currentFolder.
 * Tapping a file toggles it in selectedItems, which backs a second list in a hideable panel where
 * entries can be removed one at a time or cleared. allItems, selectedItems, currentFolder and
 * scrollPositions are shared by these handlers, and refreshCountAndTitle runs after each change to
 * keep the count and title in step. The OK action writes the paths as a JSON array to a cache file
 * and finishes with that file's path.
 */
package com.garrolix.libs.android.common.imagepicker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import unnamed.R;
import unnamed.PickerBaseActivity;
import unnamed.BaseRecyclerAdapter;
import unnamed.ItemViewHolder;
import unnamed.ImageLoader;
import unnamed.FileItem;
import unnamed.NameSort;
import unnamed.ModifiedSort;
import unnamed.TypeSort;
import unnamed.DefaultFilePresenter;
import unnamed.FileLoadListener;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.FileUtils;
import com.garrolix.libs.android.common.widgets.IconTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileExplorerActivity extends PickerBaseActivity implements SwipeRefreshLayout.OnRefreshListener, FileLoadListener {
    private static final Logger logger = Logger.getLogger("FileExplorerActivity");
    protected ViewGroup rootLayout = null;
    protected SwipeRefreshLayout refreshLayout = null;
    protected RecyclerView fileList = null;
    /**
     * Panel holding selectedList, the chosen files; filterToggle opens and closes it, and a tap on
     * the panel itself hides it.
     */
    protected View filterPanel = null;
    protected RecyclerView selectedList = null;
    /**
     * Shows the selection count and acts as the toggle for the selected-files panel.
     */
    protected AppCompatTextView filterToggle = null;
    protected View selectAllButton = null;
    protected View selectNewButton = null;
    protected TextView selectedCountText = null;
    protected TextView clearButton = null;
    /**
     * Selection bar, hidden in folder-picking mode where no files are selected.
     */
    protected View selectedMark = null;
    /**
     * Set from the PICK_FOLDER extra; when true, files are dropped from listings and OK returns
     * currentFolder instead of selectedItems.
     */
    private boolean pickFolder = false;
    /**
     * Time of the last back press that showed the exit toast; a second press within 1000 ms
     * leaves.
     */
    private long lastBackPressTime = 0;
    /**
     * Picks the comparator in sortItems; 1, and any value outside 2..6, falls back to ascending
     * name order.
     */
    private int sortMode = 1;

    private BaseRecyclerAdapter<FileItem> fileAdapter = null;
    private BaseRecyclerAdapter<FileItem> selectedAdapter = null;

    /**
     * Folder being shown; null is the starting level, both before any folder is opened and after
     * an entry with an empty path is clicked.
     */
    private FileItem currentFolder = null;
    /**
     * Entries of the current folder after filtering, in the order the presenter delivered them;
     * the adapter gets a sorted copy, so the two orders can differ.
     */
    private List<FileItem> allItems = new ArrayList<FileItem>();
    /**
     * Chosen files in pick order; membership uses FileItem equality through contains and indexOf,
     * and the result keeps this order.
     */
    private List<FileItem> selectedItems = new ArrayList<FileItem>();
    /**
     * Lower-case extensions without a leading dot; an empty set lets every file through.
     */
    private Set<String> extensionFilter = new HashSet<>();

    private DefaultFilePresenter filePresenter = null;
    /**
     * First visible row per folder path, saved when a folder is left and reapplied when that path
     * is shown again.
     */
    private Map<String, Integer> scrollPositions = new HashMap<>();

    @Override
    public int getLayoutResId() {
        return R.layout.activity_file_explorer;
    }

    @Override
    public void onBackPressed() {
        // Measured before the parent check, so going up a folder does not reset the double-press
        // timer.
        long diff = System.currentTimeMillis() - lastBackPressTime;

        // a leading parent entry means we are inside a folder: go up instead of leaving
        if (allItems != null && allItems.size() > 0) {
            // Reads allItems in load order, not the sorted adapter order, so this depends on the
            // parent entry being delivered first; the position 0 is not used for directories.
            FileItem firstItem = allItems.get(0);
            if (firstItem.isParent()) {
                onItemClick(firstItem, 0);
                return;
            }
        }

        // Example: toast at t=5000 ms and a press at 5800 ms gives diff 800, so the activity
        // closes; a press at 6200 ms shows the toast again and restarts the timer.
        if (diff < 1000) {
            super.onBackPressed();
        } else {
            Toast.makeText(this, R.string.press_back_again_to_exit, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.file_explorer, menu);
        // Tapping a menu item that has an action view does not reach onOptionsItemSelected, so
        // each action view's click is forwarded there by hand.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            View actionView = item.getActionView();
            if (actionView != null) {
                actionView.setOnClickListener(v -> onActionViewClicked(item, v));
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_ok) {
            submitSelection();
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        setTitle(R.string.file_explorer);

        Intent intent = getIntent();
        pickFolder = intent.getBooleanExtra("PICK_FOLDER", false);

        // Normalizes each entry: " .JPG" becomes "jpg", "png" stays "png", and "." or blank
        // strings are skipped, so the set never holds an empty extension.
        String[] extensions = getIntent().getStringArrayExtra("KEY_EXTENTIONS");
        if (extensions != null && extensions.length > 0) {
            for (String ext : extensions) {
                ext = ext.trim().toLowerCase();
                if (ext.startsWith(".")) {
                    if (ext.length() > 1) {
                        extensionFilter.add(ext.substring(1));
                    }
                } else {
                    if (ext.length() > 0) {
                        extensionFilter.add(ext);
                    }
                }
            }
        }

        rootLayout = (ViewGroup) getView(R.id.root_layout);
        refreshLayout = (SwipeRefreshLayout) getView(R.id.swipe_refresh_layout);
        fileList = (RecyclerView) getView(R.id.rv_files);
        filterPanel = getView(R.id.selected_panel);
        selectedList = (RecyclerView) getView(R.id.rv_selected);
        filterToggle = (AppCompatTextView) getView(R.id.tv_selected_count);
        selectAllButton = getView(R.id.btn_select_all);
        selectNewButton = getView(R.id.btn_select_new);
        selectedCountText = (TextView) getView(R.id.tv_panel_selected_count);
        clearButton = (TextView) getView(R.id.tv_clear);
        selectedMark = getView(R.id.selection_bar);

        // Only the open folder can be returned in this mode, so the file selection bar is hidden.
        if (pickFolder) {
            selectedMark.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        fileList.setLayoutManager(layoutManager);

        fileList.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));

        // Binds one entry of the current folder; rows are recycled, so each view property set
        // below is reset first to avoid leftovers from the previous item.
        fileAdapter = new BaseRecyclerAdapter<FileItem>() {
            @Override
            public void bindView(ItemViewHolder holder, FileItem item, int position, int viewType) {
                holder.setText(R.id.tv_name, item.getName());

                if (item.isDirectory()) {
                    holder.setTextRes(R.id.tv_size, R.string.folder);
                } else {
                    holder.setText(R.id.tv_size, FileUtils.formatSize(item.getSize()));
                }

                holder.setText(R.id.tv_time, item.getLastModified() > 0 ? StringUtils.formatDate(new Date(item.getLastModified())) : "");

                ImageView tvCover = (ImageView) holder.getView(R.id.iv_icon);

                // Clears image and background from the recycled row; setBackground needs API 16,
                // older versions use setBackgroundDrawable.
                tvCover.setImageBitmap(null);
                tvCover.setBackgroundColor(0);
                if (Build.VERSION.SDK_INT >= 16) {
                    tvCover.setBackground(null);
                } else {
                    tvCover.setBackgroundDrawable(null);
                }
                // Icons keep the icon_padding inset, while thumbnails drop it so the image fills
                // the view.
                int padding = getResources().getDimensionPixelSize(R.dimen.icon_padding);
                tvCover.setPadding(padding, padding, padding, padding);

                if (StringUtils.isNotEmpty(item.getThumbnail())) {
                    tvCover.setPadding(0, 0, 0, 0);
                    // The requested size is the view's width and height as they are at bind time.
                    ImageLoader.load(item.getThumbnail(), tvCover, new ImageLoader.Size(tvCover.getWidth(), tvCover.getHeight()));
                } else if (item.getIconRes() > 0) {
                    tvCover.setImageResource(item.getIconRes());
                    if (item.isDirectory()) {
                        // Folder icons sit on the primary color; file icons use the per-item color
                        // from getIconColor.
                        tvCover.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    } else {
                        tvCover.setBackgroundColor(item.getIconColor(getApplicationContext()));
                    }
                }

                View selectedMark = holder.getView(R.id.selected_mark);
                // Selected rows get the primary color at alpha 64 of 255, about a quarter opacity,
                // plus the visible mark; unselected rows clear both so a recycled view keeps no
                // highlight.
                if (selectedItems.contains(item)) {
                    int color = getResources().getColor(R.color.color_primary);
                    int alphaColor = Color.argb(64, Color.red(color), Color.green(color), Color.blue(color));
                    holder.itemView.setBackgroundColor(alphaColor);
                    selectedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.itemView.setBackgroundColor(0);
                    selectedMark.setVisibility(View.GONE);
                }

                // The bound position is used by onItemClick only for notifyItemChanged on file
                // rows.
                holder.itemView.setOnClickListener(v -> onRowClick(item, position, v));
            }

            private void onRowClick(FileItem item, int position, View v) {
                onItemClick(item, position);
            }
        };
        // Both adapters register view type 1 with the same item_file layout.
        fileAdapter.addItemType(1, R.layout.item_file);

        fileList.setAdapter(fileAdapter);

        LinearLayoutManager selectedLayoutManager = new LinearLayoutManager(this);
        selectedLayoutManager.setOrientation(RecyclerView.VERTICAL);
        selectedList.setLayoutManager(selectedLayoutManager);
        selectedList.addItemDecoration(new DividerItemDecoration(this, RecyclerView.VERTICAL));

        // Same binding as the file rows, except selected_mark becomes a delete icon in the danger
        // color that asks before removing the entry.
        selectedAdapter = new BaseRecyclerAdapter<FileItem>() {
            @Override
            public void bindView(ItemViewHolder holder, FileItem item, int position, int viewType) {
                holder.setText(R.id.tv_name, item.getName());

                if (item.isDirectory()) {
                    holder.setTextRes(R.id.tv_size, R.string.folder);
                } else {
                    holder.setText(R.id.tv_size, FileUtils.formatSize(item.getSize()));
                }

                holder.setText(R.id.tv_time, item.getLastModified() > 0 ? StringUtils.formatDate(new Date(item.getLastModified())) : "");

                ImageView tvCover = (ImageView) holder.getView(R.id.iv_icon);

                tvCover.setImageBitmap(null);
                tvCover.setBackgroundColor(0);
                if (Build.VERSION.SDK_INT >= 16) {
                    tvCover.setBackground(null);
                } else {
                    tvCover.setBackgroundDrawable(null);
                }
                int padding = getResources().getDimensionPixelSize(R.dimen.icon_padding);
                tvCover.setPadding(padding, padding, padding, padding);

                if (StringUtils.isNotEmpty(item.getThumbnail())) {
                    tvCover.setPadding(0, 0, 0, 0);
                    ImageLoader.load(item.getThumbnail(), tvCover, new ImageLoader.Size(tvCover.getWidth(), tvCover.getHeight()));
                } else if (item.getIconRes() > 0) {
                    tvCover.setImageResource(item.getIconRes());
                    if (item.isDirectory()) {
                        tvCover.setBackgroundColor(getResources().getColor(R.color.color_primary));
                    } else {
                        tvCover.setBackgroundColor(item.getIconColor(getApplicationContext()));
                    }
                }

                IconTextView selectedMark = (IconTextView) holder.getView(R.id.selected_mark);
                selectedMark.setTextColor(getResources().getColor(R.color.color_danger));
                selectedMark.setText(R.string.icon_delete);
                selectedMark.setOnClickListener(v -> showRemoveConfirm(item, position));
            }
        };
        selectedAdapter.addItemType(1, R.layout.item_file);
        // selectedAdapter is handed selectedItems; each later change to that list is followed by a
        // notify call on this adapter so the panel stays in step.
        selectedAdapter.setItems(selectedItems);
        selectedList.setAdapter(selectedAdapter);

        // The panel starts hidden; toggleFilterPanel opens it only once something is selected.
        filterPanel.setVisibility(View.GONE);
        refreshLayout.setOnRefreshListener(this);

        filterToggle.setOnClickListener(v -> toggleFilterPanel(v));
        selectNewButton.setOnClickListener(v -> selectAllUnselected(v));
        selectAllButton.setOnClickListener(v -> selectAllItems(v));
        clearButton.setOnClickListener(v -> showClearConfirm(v));
        filterPanel.setOnClickListener(v -> hideFilterPanel(v));

        filePresenter = new DefaultFilePresenter(getApp(), this);

        // No files are loaded here; the first load starts in onPermissionSuccess with
        // currentFolder still null.
        checkPermissions();
        refreshCountAndTitle();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the folder already shown and does not navigate.
        filePresenter.loadFiles(currentFolder, pickFolder);
    }

    @Override
    public void onPermissionSuccess() {
        // On Android 11 (API 30) and later, loading waits for all-files access, a special
        // permission that is granted on a settings page, not through a runtime dialog; without it
        // the user may open that page or the activity closes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                alert(R.string.tips,
                        R.string.need_all_files_access, R.string.ok,
                        (dialog, which) -> openStorageSettings(dialog, which),
                        R.string.cancel,
                        (dialog, which) -> finishOnCancel(dialog, which));
                return;
            }
        }
        // Shows the spinner; applySortedList turns it off once the sorted list is applied.
        refreshLayout.setRefreshing(true);
        filePresenter.loadFiles(currentFolder, pickFolder);
    }

    /**
     * Opens the system page for all-files access and closes this activity, so the picker has to be
     * started again after the user grants it.
     */
    private void openStorageSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
        startActivity(intent);
        refreshLayout.setRefreshing(false);
        finish();
    }

    private void finishOnCancel(DialogInterface dialog, int which) {
        finish();
    }

    @Override
    public void onFilesLoaded(List<FileItem> items) {
        // Rebuilt from scratch on each load, so entries of the previous folder never mix in.
        allItems.clear();
        for (FileItem item : items) {
            // Directories pass in every mode and under any filter, so navigation stays possible.
            if (item.isDirectory()) {
                allItems.add(item);
                continue;
            }
            if (pickFolder) {
                continue;
            }
            // Same normalization as the filter set, lower-case, trimmed, one leading dot removed,
            // whether or not getExtension includes the dot. Example: with filter {jpg},
            // "Photo.JPG" gives "jpg" and is kept, "notes.txt" gives "txt" and is skipped.
            String ext = FileUtils.getExtension(item.getPath()).toLowerCase().trim().replaceFirst("^\\.", "");
            if (extensionFilter != null && extensionFilter.size() > 0 && !extensionFilter.contains(ext)) {
                continue;
            }
            allItems.add(item);
        }

        sortItems();
    }

    private void sortItems() {
        // Sorts a copy so allItems keeps the load order. Sorting runs on the calling thread; only
        // the view update goes through runOnSafeUiThread.
        List<FileItem> sortedItems = new ArrayList<>(allItems);
        Comparator<? super FileItem> comparator;

        // sort modes come in ascending/descending pairs, 1 being the default
        switch (sortMode) {
            case 2:
                comparator = new NameSort(false);
                break;
            case 3:
                comparator = new ModifiedSort(true);
                break;
            case 4:
                comparator = new ModifiedSort(false);
                break;
            case 5:
                comparator = new TypeSort(true);
                break;
            case 6:
                comparator = new TypeSort(false);
                break;
            default:
                comparator = new NameSort(true);
                break;
        }

        Collections.sort(sortedItems, comparator);
        runOnSafeUiThread(() -> applySortedList(sortedItems));
    }

    private void applySortedList(List<FileItem> sortedItems) {
        // The whole list is replaced, hence a full notifyDataSetChanged instead of item-level
        // notifications.
        fileAdapter.setItems(sortedItems);
        fileAdapter.notifyDataSetChanged();

        // Restores the row saved in onItemClick when this folder was last left; folders left at
        // the top have no entry and are not scrolled.
        if (currentFolder != null && StringUtils.isNotEmpty(currentFolder.getPath())) {
            if (scrollPositions.containsKey(currentFolder.getPath())) {
                Integer pos = scrollPositions.get(currentFolder.getPath());
                fileList.scrollToPosition(pos == null ? 0 : pos);
                logger.debug("scroll to position " + pos);
            }
        }

        // Ends both the pull-to-refresh spinner and the one started in onPermissionSuccess.
        refreshLayout.setRefreshing(false);
        refreshCountAndTitle();
    }

    private void onActionViewClicked(MenuItem item, View actionView) {
        onOptionsItemSelected(item);
    }

    private void toggleFilterPanel(View v) {
        // Opening needs at least one selection; closing is always allowed.
        if (filterPanel.getVisibility() == View.GONE && selectedItems.size() <= 0) {
            toastError(R.string.no_file_selected);
            return;
        }

        filterPanel.setVisibility(filterPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
    }

    private void hideFilterPanel(View v) {
        filterPanel.setVisibility(View.GONE);
    }

    /**
     * Adds each not yet selected file row in list order, stopping with an error toast once the max
     * count is reached; a max of 0 or less means no limit. Example: max 5, 3 selected, 4 new
     * files: two are added, then the toast shows and the loop stops.
     */
    private void selectAllUnselected(View v) {
        List<FileItem> currentItems = fileAdapter.getItems();
        for (int i = 0; i < currentItems.size(); i++) {
            FileItem item = currentItems.get(i);
            if (item.isDirectory() || selectedItems.contains(item)) {
                continue;
            }
            if (getMaxCount() > 0 && selectedItems.size() >= getMaxCount()) {
                toastError(getString(R.string.max_select_count, getMaxCount()));
                break;
            }
            selectedItems.add(item);
            // The insert is at the end of selectedItems, and the file row at index i is redrawn
            // with its highlight.
            selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
            fileAdapter.notifyItemChanged(i);
        }
        refreshCountAndTitle();
    }

    /**
     * Flips each file row: unselected files are added, already selected ones are removed. Example:
     * with A selected and B, C not, A is removed and B and C are added. A full limit stops the
     * loop at the first file that would be added, after earlier removals have already happened.
     */
    private void selectAllItems(View v) {
        List<FileItem> currentItems = fileAdapter.getItems();
        for (int i = 0; i < currentItems.size(); i++) {
            FileItem item = currentItems.get(i);
            if (item.isDirectory()) {
                continue;
            }

            // index is taken before removal, so notifyItemRemoved gets the row the item held in
            // the panel.
            int index = selectedItems.indexOf(item);
            if (index < 0) {
                if (getMaxCount() > 0 && selectedItems.size() >= getMaxCount()) {
                    toastError(getString(R.string.max_select_count, getMaxCount()));
                    break;
                }
                selectedItems.add(item);
                selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
            } else {
                selectedItems.remove(item);
                selectedAdapter.notifyItemRemoved(index);
            }
            fileAdapter.notifyItemChanged(i);
        }
        refreshCountAndTitle();
    }

    private void showClearConfirm(View v) {
        // The selection is cleared only after the user confirms; cancel leaves it as it is.
        alert(R.string.tips, R.string.clear_selected_confirm, R.string.ok, (dialog, which) -> clearSelectedItems(dialog, which), R.string.cancel);
    }

    private void clearSelectedItems(DialogInterface dialog, int which) {
        // Any file row may lose its highlight, so both lists are fully redrawn and the now empty
        // panel is hidden.
        selectedItems.clear();
        selectedAdapter.notifyDataSetChanged();
        fileAdapter.notifyDataSetChanged();
        filterPanel.setVisibility(View.GONE);
        refreshCountAndTitle();
    }

    private void onItemClick(FileItem item, int position) {
        if (item.isDirectory()) {
            // remember where the folder being left was scrolled to
            if (currentFolder != null && StringUtils.isNotEmpty(currentFolder.getPath())) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) fileList.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                // Row 0 is not stored and drops any older entry, so a folder left at the top is
                // not scrolled on return.
                if (firstVisibleItemPosition > 0) {
                    scrollPositions.put(currentFolder.getPath(), firstVisibleItemPosition);
                } else {
                    scrollPositions.remove(currentFolder.getPath());
                }
            }

            // The clicked entry, a parent entry included, becomes the current folder; its contents
            // come back through onFilesLoaded.
            currentFolder = item;
            if (StringUtils.isEmpty(currentFolder.getPath())) {
                currentFolder = null;
            }
            filePresenter.loadFiles(currentFolder, pickFolder);
        } else {
            // A file click toggles membership; at the limit a new file is refused with a toast,
            // but the row is still redrawn.
            int selectedIndex = selectedItems.indexOf(item);
            if (selectedIndex >= 0) {
                selectedItems.remove(item);
                selectedAdapter.notifyItemRemoved(selectedIndex);
            } else if (getMaxCount() > 0 && selectedItems.size() >= getMaxCount()) {
                toastError(getString(R.string.max_select_count, getMaxCount()));
            } else {
                selectedItems.add(item);
                selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
            }
            fileAdapter.notifyItemChanged(position);
        }
        // Also runs after folder navigation, so the title switches to the new folder's name.
        refreshCountAndTitle();
    }

    private void showRemoveConfirm(FileItem item, int position) {
        // Asks for confirmation before removal; the bound position is handed on with the item.
        alert(R.string.tips, R.string.remove_selected_confirm, R.string.ok,
                (dialog, which) -> removeSelectedItem(position, item, dialog, which),
                R.string.cancel);
    }

    /**
     * Both rows are found again by equality (the position bound with the row may be stale), because the file list may be sorted differently or may not contain the
     * item at all when another folder is shown.
     */
    private void removeSelectedItem(int position, FileItem item, DialogInterface dialog, int which) {
        // List.remove leaves the list unchanged when the item is absent; then only the counts are
        // refreshed.
        int index = selectedItems.indexOf(item);
        selectedItems.remove(item);
        if (index >= 0) {
            selectedAdapter.notifyItemRemoved(index);
        }
        int folderIndex = fileAdapter.getItems().indexOf(item);
        if (folderIndex >= 0) {
            fileAdapter.notifyItemChanged(folderIndex);
        }
        // Hiding the panel when it empties matches toggleFilterPanel, which will not open an empty
        // panel.
        if (selectedItems.size() <= 0) {
            filterPanel.setVisibility(View.GONE);
        }
        refreshCountAndTitle();
    }

    private void submitSelection() {
        // In folder mode the result is the open folder, so at the starting level (currentFolder
        // null) nothing can be returned yet.
        if (pickFolder) {
            if (currentFolder == null) {
                toastError(R.string.select_folder_first);
            } else {
                deliverResult(new String[]{currentFolder.getPath()});
            }
        } else {
            if (selectedItems.size() <= 0) {
                toast(R.string.no_file_selected);
            } else {
                // Paths are copied in selection order, so the result follows the order the user
                // picked them.
                String[] items = new String[selectedItems.size()];
                for (int i = 0; i < selectedItems.size(); i++) {
                    FileItem selectedItem = selectedItems.get(i);
                    items[i] = selectedItem.getPath();
                }
                deliverResult(items);
            }
        }
    }

    /**
     * Returns the paths the way the app's pickers do: KEY_SELECTED_FILES names a cache file holding
     * their JSON array (FileLibraryActivity.getSelectedFiles reads it).
     */
    protected void deliverResult(String[] paths) {
        // The millisecond timestamp gives each result its own file name in the cache directory.
        File file = new File(getCacheDir(), "tmp_" + System.currentTimeMillis() + ".js");
        FileUtils.writeText(JSON.toJSONString(paths), file);
        Intent data = new Intent();
        data.putExtra("KEY_SELECTED_FILES", file.getAbsolutePath());
        // RESULT_OK is set before finish so the caller receives the data intent.
        setResult(RESULT_OK, data);
        finish();
    }

    private void refreshCountAndTitle() {
        // Example: with a max of 9 and 3 selected both labels use "3/9" in the format; with no max
        // (0 or less) they show "3".
        if (getMaxCount() > 0) {
            filterToggle.setText(getString(R.string.selected_count_format, selectedItems.size() + "/" + getMaxCount()));
            selectedCountText.setText(getString(R.string.selected_count_format, selectedItems.size() + "/" + getMaxCount()));
        } else {
            filterToggle.setText(getString(R.string.selected_count_format, selectedItems.size() + ""));
            selectedCountText.setText(getString(R.string.selected_count_format, selectedItems.size() + ""));
        }

        // The title is the last path segment of the current folder, for example "/a/b/DCIM" shows
        // "DCIM", and falls back to the file_explorer string at the starting level.
        String title = getString(R.string.file_explorer);
        if (currentFolder != null) {
            File file = new File(currentFolder.getPath());
            title = file.getName();
        }
        setTitle(currentFolder == null ? getString(R.string.file_explorer) : title);
    }
}
