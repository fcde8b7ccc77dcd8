/*
 * Shows the files under a root folder named by the launching Intent, lets the user pick some of
 * them and returns their paths to the caller. onCreate reads the extras and saved preferences,
 * then onRefresh either checks storage permissions or asks the presenter to load the folder;
 * onFilesLoaded sorts the result, keeps it in allFiles and hands it to both the grid and the list
 * adapter, of which one at a time is attached to the RecyclerView. The selection is the item list
 * of selectedAdapter, which the row binder, the bulk-select actions, the count text and the export
 * all read and change. Files picked from the gallery, the document picker or the file-picker
 * helper are copied into the root folder on a background thread, after which the folder is
 * reloaded. Export writes the chosen paths as JSON to a cache file and returns that file's path,
 * which getSelectedFiles turns back into a list.
 */
package com.garrolix.libs.android.common.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.HackSearchView;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alibaba.fastjson.JSON;
import com.garrolix.libs.android.common.widgets.IconTextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.ShareUtils;
import unnamed.SettingsHelper;
import unnamed.PickImagesContract;
import unnamed.AsyncExecutor;
import unnamed.FilePresenter;
import unnamed.ArrayIds;
import unnamed.GridSpacingDecoration;
import unnamed.FileLoadListener;
import unnamed.Logger;
import unnamed.PhotoPicker;
import unnamed.MediaType;
import unnamed.UriUtils;
import unnamed.MediaScanner;
import unnamed.BaseRecyclerAdapter;
import unnamed.FileTypes;
import unnamed.AppUtils;
import unnamed.ActivityResultLauncher;
import unnamed.ItemViewHolder;
import unnamed.IntegerIds;
import unnamed.StringIds;
import unnamed.ListItem;
import unnamed.ImageLoader;
import unnamed.FileItem;
import unnamed.NameSort;
import unnamed.ModifiedSort;
import unnamed.SizeSort;
import unnamed.TypeSort;
import unnamed.IoUtils;
import unnamed.InputDialog;
import unnamed.BaseActivity;
import unnamed.PickVisualMediaRequest;
import unnamed.Toaster;
import unnamed.LayoutIds;
import unnamed.ViewIds;
import unnamed.MediaSource;
import unnamed.FilePresenterImpl;
import unnamed.RequestCodes;
import unnamed.StringUtils;
import unnamed.MenuIds;
import unnamed.DimenIds;

public class FileLibraryActivity extends BaseActivity
        implements FileLoadListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RequestCodes.Listener
{
    public static Logger LOG = Logger.forClass(FileLibraryActivity.class);

    /**
     * Non-static so binding can read the activity's selection and presenter; two instances exist,
     * one mapped to the grid row layout and one to the list row layout, and refreshLists gives
     * both the same items.
     */
    public class FileListAdapter extends BaseRecyclerAdapter {

        /**
         * Size handed to ImageLoader for this adapter's thumbnails; initAdapters builds it square
         * from the THUMB_SIZE dimension.
         */
        public ImageLoader.ThumbSize thumbSize;

        public FileListAdapter(ImageLoader.ThumbSize thumbSize) {
            this.thumbSize = thumbSize;
        }

        @Override
        public void bindView(ItemViewHolder holder, ListItem item, int position, int viewType) {
            bindFileItem(holder, (FileItem) item, position, viewType);
        }

        /**
         * Resets the recycled row, then fills name, optional path, selection state, thumbnail and
         * an info line; the info line is built in sb as optional dimensions and duration followed
         * by the formatted file size.
         */
        public void bindFileItem(ItemViewHolder holder, FileItem item, int position, int viewType) {
            ImageView thumbImage = (ImageView) holder.findView(ViewIds.THUMB_IMAGE);
            CheckBox checkBox = (CheckBox) holder.findView(ViewIds.CHECKBOX);
            View selectedMark = holder.findView(ViewIds.SELECTED_MARK);
            TextView nameText = (TextView) holder.findView(ViewIds.NAME_TEXT);
            TextView infoText = (TextView) holder.findView(ViewIds.INFO_TEXT);
            TextView pathText = (TextView) holder.findView(ViewIds.PATH_TEXT);
            TextView disabledMark = (TextView) holder.findView(ViewIds.DISABLED_MARK);
            IconTextView typeIcon = (IconTextView) holder.findView(ViewIds.TYPE_ICON);
            IconTextView moreButton = (IconTextView) holder.findView(ViewIds.MORE_BUTTON);

            // Identity hash of the reused ImageView, passed with a fresh token to generateThumb
            // and refreshThumbnail for thumbnails that still have to be prepared.
            long id = thumbImage.hashCode();
            // Clears the bitmap left from whatever this holder showed before, so an old thumbnail
            // does not stay visible while the new one loads or when there is none.
            thumbImage.setImageBitmap(null);

            // The disabled mark shows for names whose extension is not accepted; with no
            // extensions configured isAllowedByName accepts every name, so the mark stays hidden.
            disabledMark.setVisibility(FileLibraryActivity.this.isAllowedByName(item.getFile().getName()) ? View.GONE : View.VISIBLE);

            List<FileItem> selectedItems = selectedAdapter.getItems();
            // Selection is tested by membership in selectedAdapter's list, so it depends on
            // FileItem equality; the same test drives the checkbox below.
            selectedMark.setVisibility(selectedItems.contains(item) ? View.VISIBLE : View.GONE);

            holder.setText(ViewIds.NAME_TEXT, item.getFile().getName());
            if (pathText != null)
            {
                pathText.setText(item.getFile().getAbsolutePath());
            }
            StringBuffer sb = new StringBuffer();

            // The listener is attached before setChecked, so rebinding a holder whose box was in
            // the other state fires it for this item; addToSelection skips items already present,
            // removeFromSelection skips absent ones, and both post their row updates when the
            // RecyclerView is mid-layout.
            checkBox.setOnCheckedChangeListener((v, checked) -> {
                if (checked)
                {
                    addToSelection(item);
                }
                else
                {
                    removeFromSelection(item);
                }
            });
            checkBox.setChecked(selectedItems.contains(item));

            // Images load from the file itself; video and audio use a prepared thumb when hasThumb
            // reports one and otherwise queue its preparation; any other type gets the generic
            // file icon and no thumbnail.
            if (item.getMediaType() == MediaType.IMAGE)
            {
                ImageLoader.load(item.getFile().getAbsolutePath(), thumbImage, thumbSize);
                typeIcon.setVisibility(View.GONE);
                // For a 1920 by 1080 image the info line starts "1920x1080  " and the file size
                // follows.
                sb.append(item.getWidth()).append("x").append(item.getHeight()).append("  ");
            }
            else if (item.getMediaType() == MediaType.VIDEO)
            {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setText(StringIds.ICON_VIDEO);
                if (item.hasThumb())
                {
                    // A prepared thumb can still have no path; the image then stays cleared while
                    // the info line still shows dimensions and duration.
                    if (item.getThumbPath() != null)
                    {
                        ImageLoader.load(item.getThumbPath(), thumbImage, thumbSize);
                    }
                    sb.append(item.getWidth()).append("x").append(item.getHeight()).append("  ");
                    sb.append(item.getDuration()).append("  ");
                }
                else
                {
                    // Until the thumb exists the row shows just the icon and the size; the task
                    // queued through generateThumb runs presenter.prepareThumb and then
                    // refreshThumbnail, which marks the item's thumb as loaded and asks both
                    // adapters to rebind this position.
                    int token = ImageLoader.newToken();
                    long finalId = id;
                    ImageLoader.generateThumb(() -> {
                        presenter.prepareThumb(item);
                        FileLibraryActivity.this.refreshThumbnail(holder, item, position, finalId, token);
                    }, finalId, token);
                }
            }
            else if (item.getMediaType() == MediaType.AUDIO)
            {
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setText(StringIds.ICON_AUDIO);
                if (item.hasThumb())
                {
                    if (item.getThumbPath() != null)
                    {
                        ImageLoader.load(item.getThumbPath(), thumbImage, thumbSize);
                    }
                    sb.append(item.getDuration()).append("  ");
                }
                else
                {
                    int token = ImageLoader.newToken();
                    long finalId = id;
                    ImageLoader.generateThumb(() -> {
                        presenter.prepareThumb(item);
                        FileLibraryActivity.this.refreshThumbnail(holder, item, position, finalId, token);
                    }, finalId, token);
                }
            }
            else
            {
                // Other media types show the file icon and an info line holding only the size.
                typeIcon.setVisibility(View.VISIBLE);
                typeIcon.setText(StringIds.ICON_FILE);
            }

            // The formatted file length always ends the info line, so a video with a thumb reads
            // as dimensions, duration, then size.
            sb.append(FileTypes.formatSize(item.getFile().length()));
            holder.setText(ViewIds.INFO_TEXT, sb.toString());
            // A tap toggles selection through onItemClick; the position is the one captured at
            // this bind.
            holder.itemView.setOnClickListener(v -> FileLibraryActivity.this.onItemClick(holder, position, item));
            // Long press and the more button open the same file menu; returning true consumes the
            // long press so the tap handler does not also run.
            holder.itemView.setOnLongClickListener(v -> {
                FileLibraryActivity.this.showFileMenu(item);
                return true;
            });

            moreButton.setOnClickListener(v -> {
                FileLibraryActivity.this.showFileMenu(item);
            });
        }
    }

    /**
     * Created in onCreate; load(rootPath) reports back through onFilesLoaded, and prepareThumb is
     * called from queued thumbnail tasks.
     */
    public FilePresenter presenter = null;
    public ViewGroup container = null;
    public TextView emptyView = null;
    public SwipeRefreshLayout refreshLayout = null;
    /**
     * Shows whichever of gridAdapter and listAdapter useListView selects; toggleViewMode swaps
     * both the adapter and the layout manager.
     */
    public RecyclerView fileRecycler = null;
    /**
     * Both file adapters are kept filled and notified even while detached, so switching view mode
     * shows current data without reloading.
     */
    public FileListAdapter gridAdapter = null;
    public FileListAdapter listAdapter = null;

    public RecyclerView selectedRecycler = null;
    /**
     * Its item list is the selection: bindFileItem, the count text, export, bulk selection and
     * clearAllFiles all read it.
     */
    public BaseRecyclerAdapter selectedAdapter = null;

    public View sortButton = null;
    public View addButton = null;
    public View selectAllButton = null;
    public View selectMatchingButton = null;
    public IconTextView viewModeButton = null;
    public TextView countText = null;
    public HackSearchView searchView = null;

    /**
     * Folder from the ROOT_PATH extra; the presenter lists it and imported files are copied into
     * it; onCreate finishes the activity when it is empty.
     */
    public String rootPath = null;
    /**
     * Decides whether onRefresh goes through checkPermissionAndLoad; onCreate sets it when
     * rootPath lies under external storage, and the NEED_EXTERNAL_STORAGE_PERMISSION extra
     * overrides that.
     */
    public boolean needStoragePermission = false;
    /**
     * Trimmed, lower-cased entries from the KEY_EXTENTIONS extra; an empty set or a "*" entry
     * accepts every file, and the insertion order is the order the supported-extensions alert and
     * the picker's list receive.
     */
    public Set<String> allowedExtensions = new LinkedHashSet<>();
    /**
     * Selection limit from KEY_REQUEST_MAX_FILES; zero or less, including the default -1, means no
     * limit, and a positive value hides the two bulk-selection buttons.
     */
    public int maxFiles = -1;
    /**
     * From KEY_MODE; with 2 the options menu keeps clear and drops export, with any other value it
     * keeps export and drops clear.
     */
    public int mode = 2;
    public boolean useListView = false;
    /**
     * Set the first time a load or filter yields no files, so the add menu opens by itself at most
     * once per activity instance.
     */
    public boolean emptyPrompted = false;

    /**
     * Unfiltered, sorted result of the last load; applyFilter searches this, while the adapters
     * may hold a filtered subset.
     */
    public List<FileItem> allFiles = new ArrayList<>();
    /**
     * Order used inside the accepted and the refused groups by sortList; onCreate sets it from the
     * saved id before the first load, and sorting needs it to be non-null.
     */
    public Comparator<FileItem> sortComparator = null;

    /**
     * Drives the file-picker entry of the add menu; OK results for request codes other than 101
     * and 102 are forwarded to it.
     */
    public RequestCodes pickerHelper = new RequestCodes();

    /**
     * Registered in onCreate when the photo picker is available; while null, pickFromGallery falls
     * back to an ACTION_PICK chooser.
     */
    public ActivityResultLauncher<PickVisualMediaRequest> pickLauncher = null;

    /**
     * Requests any missing read permission and returns without loading; otherwise makes sure the
     * root folder exists and loads it if writable. A later onRefresh, such as the one
     * onActivityResult triggers, runs the check again.
     */
    private void checkPermissionAndLoad()
    {
        // API 33 and later split media reading into separate image, video and audio permissions;
        // below that WRITE_EXTERNAL_STORAGE is requested.
        if (Build.VERSION.SDK_INT >= 33)
        {
            boolean rpi = notPermission(Manifest.permission.READ_MEDIA_IMAGES);
            boolean rpv = notPermission(Manifest.permission.READ_MEDIA_VIDEO);
            boolean rpa = notPermission(Manifest.permission.READ_MEDIA_AUDIO);

            // If any one of the three is missing, all three are requested together.
            if (rpi || rpv || rpa)
            {
                requestPermissions(this,
                        new String[]{
                                Manifest.permission.READ_MEDIA_IMAGES,
                                Manifest.permission.READ_MEDIA_VIDEO,
                                Manifest.permission.READ_MEDIA_AUDIO
                        },
                        getString(StringIds.PERMISSION_REQUEST_TIP),
                        getString(StringIds.PERMISSION_DENIED_TIP));
                return;
            }
        }
        else
        {
            if (notPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        getString(StringIds.PERMISSION_REQUEST_TIP),
                        getString(StringIds.PERMISSION_DENIED_TIP));
                return;
            }
        }

        File rootDir = new File(rootPath);
        if (!rootDir.exists())
        {
            rootDir.mkdirs();
        }

        // A folder that exists but cannot be written is not listed; the user gets a toast instead
        // and the spinner is not started.
        if (rootDir.canWrite())
        {
            refreshLayout.setRefreshing(true);
            presenter.load(rootPath);
        }
        else if (!rootDir.canWrite())
        {
            toastInfo(StringIds.FOLDER_NOT_WRITABLE);
        }
        else
        {
            refreshLayout.setRefreshing(true);
            presenter.load(rootPath);
        }
    }

    /**
     * Sets up the horizontal strip of selected files with spacing between items only, square
     * thumbnails of THUMB_SIZE and view type 1 mapped to the selected-item layout; it has to run
     * before any file row is bound, since binding reads selectedAdapter.
     */
    public final void initSelectedList()
    {
        selectedRecycler = (RecyclerView) getView(ViewIds.SELECTED_RECYCLER);
        var lm = new LinearLayoutManager(this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedRecycler.setLayoutManager(lm);
        GridSpacingDecoration sLine = new GridSpacingDecoration(getResources().getDimensionPixelSize(DimenIds.SPACING));
        sLine.setHorizontalSpacing(true);
        sLine.setVerticalSpacing(false);
        selectedRecycler.addItemDecoration(sLine);

        int dp32 = getResources().getDimensionPixelOffset(DimenIds.THUMB_SIZE);
        ImageLoader.ThumbSize thumbSize = new ImageLoader.ThumbSize(dp32, dp32);
        selectedAdapter = new SelectedFileAdapter(FileLibraryActivity.this, thumbSize);
        selectedAdapter.addItemType(1, LayoutIds.ITEM_SELECTED);
        selectedRecycler.setAdapter(selectedAdapter);
    }

    /**
     * Maps a sort-menu index to a comparator: 0 and 1 by name, 2 and 3 by modified time, 4 and 5
     * by size, 6 and 7 by type, the even id passing true and the odd one false; any other id, e.g.
     * a stored 9, gives the same comparator as 0.
     */
    public Comparator<FileItem> createComparator(int methodId)
    {
        switch (methodId)
        {
            case 0 ->
            {
                return new NameSort(true);
            }
            case 1 ->
            {
                return new NameSort(false);
            }
            case 2 ->
            {
                return new ModifiedSort(true);
            }
            case 3 ->
            {
                return new ModifiedSort(false);
            }
            case 4 ->
            {
                return new SizeSort(true);
            }
            case 5 ->
            {
                return new SizeSort(false);
            }
            case 6 ->
            {
                return new TypeSort(true);
            }
            case 7 ->
            {
                return new TypeSort(false);
            }
            default ->
            {
                return new NameSort(true);
            }
        }
    }

    /**
     * Flips useListView and rebuilds the view to match it: button label, attached adapter, layout
     * manager and the saved LIB_COMMON_USE_LIST_VIEW preference.
     */
    public final void toggleViewMode()
    {
        useListView = !useListView;
        viewModeButton.setText(useListView ? StringIds.VIEW_MODE_LIST : StringIds.VIEW_MODE_GRID);
        fileRecycler.setAdapter(useListView ? listAdapter : gridAdapter);
        // Both adapters are notified because either one may be the attached one after the flip.
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();
        SettingsHelper.get(getApp()).edit().putBoolean("LIB_COMMON_USE_LIST_VIEW", useListView).apply();

        if (useListView)
        {
            LinearLayoutManager lm = new LinearLayoutManager(this);
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            fileRecycler.setLayoutManager(lm);
        }
        else
        {
            // The grid column count comes from the GRID_SPAN_COUNT integer resource.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getResources().getInteger(IntegerIds.GRID_SPAN_COUNT));
            fileRecycler.setLayoutManager(gridLayoutManager);
        }
    }

    /**
     * The tapped index selects open, share, rename or delete for 0 to 3, so the FILE_MENU string
     * array must list them in that order; further entries do nothing.
     */
    public void showFileMenu(FileItem item)
    {
        String[] menuNames = getResources().getStringArray(ArrayIds.FILE_MENU);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(menuNames, (DialogInterface dialog, int n) -> {
            switch (n)
            {
                case 0 ->
                {
                    openFile(item);
                }
                case 1 ->
                {
                    openWithSystem(item);
                }
                case 2 ->
                {
                    renameFile(item);
                }
                case 3 ->
                {
                    deleteFile(item);
                }
                default ->
                {
                }
            }
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * After confirmation deletes the file on disk and drops the item from allFiles, the displayed
     * list and the selection, notifying just the rows that were present, then updates the count.
     */
    public void deleteFile(FileItem item)
    {
        alert(StringIds.ALERT_TITLE,
                StringIds.CONFIRM_DELETE_FILE,
                StringIds.CONFIRM,
                (DialogInterface dialog, int n) -> {
                    item.getFile().delete();
                    allFiles.remove(item);

                    // The item is removed from the grid adapter's list and that index is sent to
                    // both adapters, which relies on the two showing the same items in the same
                    // order, as refreshLists sets them.
                    List<FileItem> allItems = gridAdapter.getItems();
                    int idx = allItems.indexOf(item);
                    if (idx >= 0)
                    {
                        allItems.remove(item);
                        gridAdapter.notifyItemRemoved(idx);
                        listAdapter.notifyItemRemoved(idx);
                    }

                    List<FileItem> selectedItems = selectedAdapter.getItems();
                    int idx2 = selectedItems.indexOf(item);
                    if (idx2 >= 0)
                    {
                        selectedItems.remove(item);
                        selectedAdapter.notifyItemRemoved(idx2);
                    }
                    updateCountText();
                },
                StringIds.CANCEL
        );
    }

    /**
     * Asks before clearAllFiles, which deletes the files currently selected rather than every file
     * in the folder.
     */
    public final void confirmClearAll()
    {
        alert(StringIds.ALERT_TITLE,
                StringIds.CONFIRM_DELETE_SELECTED,
                StringIds.CONFIRM,
                (dialog, which) -> {
                    clearAllFiles();
                },
                StringIds.CANCEL);
    }

    /**
     * A selected item is removed; any other goes through addToSelection, which may refuse it for
     * its extension or the limit.
     */
    public void onItemClick(ItemViewHolder holder, int position, FileItem item)
    {
        if (selectedAdapter.getItems().contains(item))
        {
            removeFromSelection(item);
        }
        else
        {
            addToSelection(item);
        }
    }

    /**
     * Writes the paths as a JSON array into a new cache file named tmp_ plus the current
     * milliseconds plus .js, and returns just that file's absolute path under KEY_SELECTED_FILES
     * with RESULT_OK; exportSelected calls it from a background thread.
     */
    public final void finishWithFiles(List<String> fileList)
    {
        File file = new File(getCacheDir().getAbsolutePath() + "/tmp_" + System.currentTimeMillis() + ".js");
        FileTypes.writeText(JSON.toJSONString(fileList), file);
        Intent outData = new Intent();
        outData.putExtra("KEY_SELECTED_FILES", file.getAbsolutePath());
        setResult(RESULT_OK, outData);
        this.finish();
    }

    /**
     * Caller-side reader for that result: returns null when the extra is missing or empty, the
     * file no longer exists, or it holds no text, and otherwise the parsed list of paths.
     */
    public static List<String> getSelectedFiles(Intent intent)
    {
        String listPath = intent.getStringExtra("KEY_SELECTED_FILES");
        if (StringUtils.isEmpty(listPath))
        {
            return null;
        }
        File file = new File(listPath);
        if (!file.exists())
        {
            return null;
        }
        String json = FileTypes.readText(file);
        if (StringUtils.isEmpty(json))
        {
            return null;
        }
        return JSON.parseArray(json, String.class);
    }

    /**
     * Picks an in-app handler from the lower-cased MIME type and falls back to AppUtils.openFile
     * whenever that handler returns false or no prefix matches; a null MIME type becomes empty and
     * goes straight to the fallback. Nothing happens for a null item or a missing file.
     */
    public void openFile(FileItem item)
    {
        if (item == null || item.getFile() == null || !item.getFile().exists())
        {
            return;
        }
        String mineType = FileTypes.getMimeType(item.getFile());
        mineType = mineType == null ? "" : mineType;
        mineType = mineType.trim().toLowerCase();
        boolean openedInApp = false;
        if (mineType.startsWith("image/"))
        {
            openedInApp = openImageViewer(item);
        }
        else if (mineType.startsWith("video/") || mineType.startsWith("audio/"))
        {
            // Video and audio try the built-in player first and the reflective player plugin only
            // when that returns false.
            openedInApp = openWithMediaPlayer(item);
            if (!openedInApp)
            {
                openedInApp = openWithPlayerPlugin(item);
            }
        }
        else if (mineType.startsWith("text/plain"))
        {
            openedInApp = openAsText(item);
        }
        if (!openedInApp)
        {
            AppUtils.openFile(this, item.getFile());
        }
    }

    /**
     * Builds names and actions as parallel lists so the tapped index picks the action; the first
     * two entries depend on a file manager with a non-empty app path and on the file picker being
     * enabled, so indexes shift between setups, and the last entry is a no-op cancel.
     */
    public final void showAddMenu()
    {
        List<String> names = new ArrayList<>();
        List<Runnable> actions = new ArrayList<>();
        String externalPath = getApp().getAppType();
        if (AppUtils.isFileManagerAvailable() && StringUtils.isNotEmpty(externalPath))
        {
            names.add(getString(StringIds.OPEN_IN_FILE_MANAGER));
            actions.add(() -> {
                AppUtils.openFolder(this, externalPath);
            });
        }
        if (getApp().isFilePickerEnabled())
        {
            names.add(getString(StringIds.PICK_WITH_FILE_PICKER));
            actions.add(() -> {
                // With extensions configured the picker is limited to them, otherwise any file may
                // be picked; reset is called with this activity before each pick.
                String[] exts = null;
                if (allowedExtensions != null && allowedExtensions.size() > 0)
                {
                    exts = allowedExtensions.toArray(new String[0]);
                }

                getPickerHelper().reset(FileLibraryActivity.this);
                if (exts != null)
                {
                    getPickerHelper().pickWithMimes(FileLibraryActivity.this, -1, exts);
                }
                else
                {
                    getPickerHelper().pickAny(FileLibraryActivity.this, -1);
                }
            });
        }
        names.add(getString(StringIds.PICK_FROM_GALLERY));
        actions.add(() -> {
            pickFromGallery();
        });
        names.add(getString(StringIds.PICK_FROM_DOCUMENTS));
        actions.add(() -> {
            pickAnyDocument();
        });
        names.add(getString(StringIds.WEB_TRANSFER));
        actions.add(() -> {
            startWebServer(rootPath);
        });
        names.add(getString(StringIds.CANCEL));
        actions.add(() -> {
        });
        new AlertDialog.Builder(this)
                .setTitle(StringIds.ADD_FILES)
                .setItems(names.toArray(new String[0]), (dialog, which) -> {
                    actions.get(which).run();
                })
                .create().show();
    }

    /**
     * Passes port 8888 and request code 103; that code has no branch of its own in
     * onActivityResult, so a RESULT_OK return goes to the picker helper, and the folder is
     * refreshed whatever the result.
     */
    public void startWebServer(String rootPath)
    {
        WebFileServerActivity.launch(this, rootPath, 8888, 103);
    }

    /**
     * Inflates the menu, drops export or clear according to mode, forwards clicks on custom action
     * views to onOptionsItemSelected and wires the search view to filterByName.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(MenuIds.FILE_LIBRARY, menu);
        boolean rs = super.onCreateOptionsMenu(menu);

        if (mode == 2)
        {
            menu.removeItem(ViewIds.MENU_EXPORT);
        }
        else
        {
            menu.removeItem(ViewIds.MENU_CLEAR);
        }

        // Items with an action view do not deliver clicks to onOptionsItemSelected by themselves,
        // so each such view gets a listener that forwards them.
        for (int i = 0; i < menu.size(); i++)
        {
            MenuItem menuItem = menu.getItem(i);
            View view = menuItem.getActionView();
            if (view != null)
            {
                view.setOnClickListener(v -> {
                    onOptionsItemSelected(menuItem);
                });
            }
        }

        MenuItem mi = menu.findItem(ViewIds.MENU_SEARCH);
        // Without a search action view there is nothing more to wire, and the base result is
        // returned.
        searchView = (HackSearchView) mi.getActionView();
        if (searchView == null)
        {
            return rs;
        }

        searchView.setOnClearTextButtonListener(v -> {
            searchView.setIconified(true);
        });

        // Each text change filters; submit filters again and clears focus, and returning false
        // from submit leaves the search view's default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                filterByName(query);
                searchView.clearFocus();
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                filterByName(newText);
                return true;
            }
        });
        return rs;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == ViewIds.MENU_EXPORT)
        {
            exportSelected();
        }
        else if (item.getItemId() == ViewIds.MENU_CLEAR)
        {
            confirmClearAll();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs the filter on AsyncExecutor; applyFilter posts its result to the UI thread itself.
     */
    public final void filterByName(String query)
    {
        AsyncExecutor.execute(() -> {
            applyFilter(query);
        });
    }

    public final void cancelAndFinish()
    {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * On a background thread deletes every selected file, then on the UI thread empties the
     * selection, hides the strip, updates the count and reloads the folder; with nothing selected
     * it just toasts.
     */
    public final void clearAllFiles()
    {
        showProgressDialog(StringIds.DELETING);
        AsyncExecutor.execute(() -> {
            List<FileItem> allItems = selectedAdapter.getItems();
            if (allItems != null && allItems.size() > 0)
            {
                for (FileItem item : allItems)
                {
                    item.getFile().delete();
                }
                runOnSafeUiThread(() -> {
                    allItems.clear();
                    selectedAdapter.notifyDataSetChanged();
                    selectedRecycler.setVisibility(View.GONE);
                    updateCountText();
                    presenter.load(rootPath);
                });

                hideProgressDialog();
            }
            else
            {
                toastInfo(StringIds.NOTHING_TO_DELETE);
                hideProgressDialog();
            }
        });
    }

    /**
     * Works on a copy of the selection in the background: adds each accepted, unselected file in
     * display order until maxFiles is reached, trims any excess and warns, then replaces the
     * selection in place on the UI thread. With maxFiles 3 and 2 already selected, the first
     * accepted new file brings the count to 3, the loop stops and the limit toast still shows.
     */
    public final void selectAllMatching()
    {
        showProgressDialog();
        List<FileItem> selectedItems = new ArrayList<>(selectedAdapter.getItems());
        AsyncExecutor.execute(() -> {
            // Reads listAdapter's items, which are the currently displayed and possibly filtered
            // files, not allFiles.
            List<FileItem> allItems = listAdapter.getItems();
            if (allItems != null)
            {
                for (FileItem item : allItems)
                {
                    if (!selectedItems.contains(item))
                    {
                        if (isAllowedByName(item.getFile().getName()))
                        {
                            selectedItems.add(item);
                        }
                    }
                    if (maxFiles > 0)
                    {
                        if (selectedItems.size() >= maxFiles)
                        {
                            break;
                        }
                    }
                }
                if (maxFiles > 0)
                {
                    if (selectedItems.size() >= maxFiles)
                    {
                        while (selectedItems.size() > maxFiles)
                        {
                            selectedItems.remove(selectedItems.size() - 1);
                        }
                        toastError(getString(StringIds.MAX_FILES_LIMIT, maxFiles));
                    }
                }
            }

            runOnSafeUiThread(() -> {
                selectedAdapter.getItems().clear();
                selectedAdapter.getItems().addAll(selectedItems);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                updateCountText();
                hideProgressDialog();
            });
        });
    }

    /**
     * Keeps the items of allFiles whose name contains the query, ignoring case, so "img" keeps
     * "IMG_01.jpg"; a null or empty query keeps everything. Sorting happens here, off the UI
     * thread when called from filterByName, and just the adapter update is posted.
     */
    public final void applyFilter(String query)
    {
        List<FileItem> newList = new ArrayList<>();
        for (FileItem item : allFiles)
        {
            if (query == null || query.length() <= 0 || item.getFile().getName().toLowerCase().contains(query.toLowerCase()))
            {
                newList.add(item);
            }
        }
        sortList(newList);
        runOnSafeUiThread(() -> {
            refreshLists(newList);
        });
    }

    /**
     * The extension is lower-cased and matched both as returned and with all dots removed, so an
     * entry written without a dot matches an extension that carries one; a null or empty set, or a
     * "*" entry, accepts every name.
     */
    public final boolean isAllowedByName(String nameAndExt)
    {
        String ext1 = FileTypes.getExtension(nameAndExt);
        if (StringUtils.isNotEmpty(ext1))
        {
            ext1 = ext1.toLowerCase().trim();
        }
        return allowedExtensions == null || allowedExtensions.size() <= 0 || allowedExtensions.contains("*") || allowedExtensions.contains(ext1) || allowedExtensions.contains(ext1.replace(".", ""));
    }

    /**
     * With permission needed the spinner is stopped and checkPermissionAndLoad restarts it if it
     * actually loads; otherwise the folder is loaded directly and onFilesLoaded stops the spinner.
     */
    @Override
    public void onRefresh()
    {
        if (needStoragePermission)
        {
            refreshLayout.setRefreshing(false);
            checkPermissionAndLoad();
        }
        else
        {
            presenter.load(rootPath);
        }
    }

    /**
     * Picker-helper callback: a successful, non-empty result is de-duplicated in its original
     * order, copied into the root folder and the folder reloaded, all off the UI thread.
     */
    @Override
    public void onFilesPicked(boolean success, boolean isDocument, List<Uri> uris)
    {
        if (success && uris != null && uris.size() > 0)
        {
            Set<Uri> uriSet = new LinkedHashSet<>(uris);
            showProgressDialog(getString(StringIds.IMPORTING_FILE, ""));
            AsyncExecutor.execute(() -> {
                copyUrisToRoot(uriSet);
                presenter.load(rootPath);
                hideProgressDialog();
            });
        }
    }

    /**
     * Sorts the loaded files and stores them as allFiles before posting the view update, so a
     * later filter or sort starts from the sorted full list.
     */
    @Override
    public void onFilesLoaded(List<FileItem> files)
    {
        sortList(files);
        allFiles.clear();
        allFiles.addAll(files);
        runOnSafeUiThread(() -> {
            refreshLayout.setRefreshing(false);
            refreshLists(files);
        });
    }

    /**
     * Gives both adapters the list, shows the empty view when it has no items, and on the first
     * empty result opens the add menu.
     */
    public final void refreshLists(List<FileItem> values)
    {
        gridAdapter.setItems(values);
        listAdapter.setItems(values);
        gridAdapter.notifyDataSetChanged();
        listAdapter.notifyDataSetChanged();

        emptyView.setVisibility(values.size() > 0 ? View.GONE : View.VISIBLE);

        if (!emptyPrompted && values.size() <= 0)
        {
            emptyPrompted = true;
            runOnSafeUiThread(() -> {
                showAddMenu();
            });
        }
    }

    /**
     * Accepted files come before refused ones, and sortComparator orders within each group. With
     * only "jpg" accepted and name order ascending, b.txt, c.jpg, a.jpg become a.jpg, c.jpg,
     * b.txt.
     */
    public final void sortList(List<FileItem> newList)
    {
        Collections.sort(newList, (o1, o2) -> {
            boolean allowed1 = isAllowedByName(o1.getFile().getName());
            boolean allowed2 = isAllowedByName(o2.getFile().getName());
            if (allowed1 == allowed2)
            {
                return sortComparator.compare(o1, o2);
            }
            else
            {
                if (allowed1)
                {
                    return -1;
                }
                return 1;
            }
        });
    }

    /**
     * Requests 101 (ACTION_PICK) and 102 (open document) with data are imported by
     * handlePickResult; other OK results go to the picker helper. The folder is reloaded after
     * every result, cancelled ones included.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
        {
            if (requestCode == 102 && data != null)
            {
                handlePickResult(data);
            }
            else if (requestCode == 101 && data != null)
            {
                handlePickResult(data);
            }
            else
            {
                getPickerHelper().handleResult(requestCode, resultCode, data);
            }
        }

        onRefresh();
    }

    /**
     * Back leaves without a selection, returning RESULT_CANCELED.
     */
    @Override
    public void onBackPressedCompaitble()
    {
        cancelAndFinish();
    }

    /**
     * Views are matched by identity against the fields set in onCreate.
     */
    @Override
    public void onClick(View v)
    {
        if (v == addButton)
        {
            showAddMenu();
        }
        else if (v == sortButton)
        {
            showSortMenu();
        }
        else if (v == selectMatchingButton)
        {
            selectAllMatching();
        }
        else if (v == selectAllButton)
        {
            toggleSelectAll();
        }
        else if (v == viewModeButton)
        {
            toggleViewMode();
        }
    }

    /**
     * Inverts the selection over the displayed files in the background: selected ones are dropped
     * and accepted unselected ones added, so with five accepted files of which two are selected,
     * the other three end up selected. Selected files hidden by a filter stay selected. With a
     * limit the loop stops at maxFiles and any excess is trimmed, though onCreate hides this
     * button whenever a limit is set.
     */
    public final void toggleSelectAll()
    {
        showProgressDialog();
        List<FileItem> selectedItems = new ArrayList<>(selectedAdapter.getItems());
        AsyncExecutor.execute(() -> {
            List<FileItem> allItems = listAdapter.getItems();
            if (allItems != null)
            {
                for (FileItem item : allItems)
                {
                    if (selectedItems.contains(item))
                    {
                        int idx = selectedItems.indexOf(item);
                        selectedItems.remove(item);
                    }
                    else
                    {
                        if (isAllowedByName(item.getFile().getName()))
                        {
                            selectedItems.add(item);
                            if (maxFiles > 0)
                            {
                                if (selectedItems.size() >= maxFiles)
                                {
                                    break;
                                }
                            }
                        }
                    }
                }
                if (maxFiles > 0)
                {
                    if (selectedItems.size() >= maxFiles)
                    {
                        while (selectedItems.size() > maxFiles)
                        {
                            selectedItems.remove(selectedItems.size() - 1);
                        }
                        toastError(getString(StringIds.MAX_FILES_LIMIT, maxFiles));
                    }
                }
            }

            runOnSafeUiThread(() -> {
                selectedAdapter.getItems().clear();
                selectedAdapter.getItems().addAll(selectedItems);
                gridAdapter.notifyDataSetChanged();
                listAdapter.notifyDataSetChanged();
                selectedAdapter.notifyDataSetChanged();
                updateCountText();
                hideProgressDialog();
            });
        });
    }

    /**
     * Refuses an empty selection or one above maxFiles; otherwise collects the absolute paths in
     * selection order in the background and finishes through finishWithFiles.
     */
    private void exportSelected()
    {
        List<FileItem> selectedItems = selectedAdapter.getItems();
        if (selectedItems.size() <= 0)
        {
            toast(StringIds.SELECT_FILES_FIRST);
            return;
        }
        if (maxFiles > 0 && selectedItems.size() > maxFiles)
        {
            toastError(getString(StringIds.MAX_FILES_LIMIT, maxFiles));
            return;
        }
        showProgressDialog();
        AsyncExecutor.execute(() -> {
            List<String> fileList = new ArrayList<>();
            for (FileItem fi : selectedItems)
            {
                fileList.add(fi.getFile().getAbsolutePath());
            }
            finishWithFiles(fileList);
            hideProgressDialog();
        });
    }

    /**
     * Hands the file to other apps through ShareUtils.
     */
    public void openWithSystem(FileItem item)
    {
        ShareUtils.shareFile(this, item.getFile());
    }

    /**
     * Returns false, so openFile falls back to the system, when FILE_PROVIDER_AUTHORITIES still
     * holds the library's own default authority; otherwise opens the built-in image viewer with a
     * FileProvider content URI for the file.
     */
    public boolean openImageViewer(FileItem item)
    {
        String fileProviderAuthorities = getString(StringIds.FILE_PROVIDER_AUTHORITIES);
        if (fileProviderAuthorities.equalsIgnoreCase("com.garrolix.libs.android.file_provider"))
        {
            Toaster.show("you must set the unique file_provider_authorities to your strings.xml");
            return false;
        }
        Uri imgUri = FileProvider.getUriForFile(this, fileProviderAuthorities, item.getFile());
        ImageViewerActivity.start(this, imgUri);
        return true;
    }

    /**
     * Looks through this app's declared activities for the first whose class name ends, ignoring
     * case, with "xgmplayeractivity" and calls its static startPlayFileNoUiThread(Context, String,
     * String) by reflection on a background thread. It returns true as soon as that class and
     * method are found, before playback starts, and false when none is declared or the lookup
     * throws.
     */
    public boolean openWithPlayerPlugin(FileItem item)
    {
        String displayName = item.getFile().getName();
        String filePath = item.getFile().getAbsolutePath();
        try
        {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            ActivityInfo[] activities = pi.activities;
            if (activities != null && activities.length > 0)
            {
                for (ActivityInfo ac : activities)
                {
                    if (ac.name.toLowerCase().endsWith("xgmplayeractivity"))
                    {
                        Class<?> xgmPlayerActivity = Class.forName(ac.name);
                        Method m = xgmPlayerActivity.getDeclaredMethod("startPlayFileNoUiThread", Context.class, String.class, String.class);
                        showProgressDialog();
                        AsyncExecutor.execute(() -> {
                            try
                            {
                                m.invoke(null, this, filePath, displayName);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            hideProgressDialog();
                        });
                        return true;
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Starts the built-in player with the file's name and path and reports success
     * unconditionally.
     */
    public boolean openWithMediaPlayer(FileItem item)
    {
        MediaPlayerActivity.startWithFile(this, item.getFile().getName(), item.getFile().getAbsolutePath());
        return true;
    }

    public boolean openAsText(FileItem item)
    {
        return false;
    }

    /**
     * Stores the chosen index under LIB_COMMON_SORT_METHOD_ID and re-sorts, in the background, the
     * list listAdapter currently shows, which may be filtered; with nothing shown the new
     * comparator is just kept for the next load.
     */
    public void showSortMenu()
    {
        String[] menuNames = getResources().getStringArray(ArrayIds.SORT_METHODS);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringIds.SORT_BY);
        builder.setItems(menuNames, (DialogInterface dialog, int n) -> {
            sortComparator = createComparator(n);
            SettingsHelper.get(getApp()).edit().putInt("LIB_COMMON_SORT_METHOD_ID", n).apply();
            List<FileItem> newList = listAdapter.getItems();
            if (newList != null && newList.size() > 0)
            {
                showProgressDialog();
                AsyncExecutor.execute(() -> {
                    sortList(newList);
                    runOnSafeUiThread(() -> {
                        refreshLists(newList);
                    });
                    hideProgressDialog();
                });
            }
        });
        builder.setNegativeButton(StringIds.CANCEL, (DialogInterface dialog, int n) -> {
        });
        builder.setOnCancelListener((dialog) -> {
        });
        AlertDialog ad = builder.create();
        ad.show();
    }

    /**
     * With the photo picker the launcher asks for images only; otherwise a dialog offers
     * PICK_MEDIA_TYPES, where index 0 picks images, 1 picks videos and any other index does
     * nothing.
     */
    public void pickFromGallery()
    {
        if (pickLauncher != null)
        {
            pickLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(PhotoPicker.Kind.IMAGE_ONLY)
                    .build());
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(ArrayIds.PICK_MEDIA_TYPES, (dialog, which) -> {
            if (which == 0)
            {
                pickByMimeType("image/*");
            }
            else if (which == 1)
            {
                pickByMimeType("video/*");
            }
        });
        builder.create().show();
    }

    /**
     * ACTION_PICK with multiple selection under request 101; a missing handler or other failure
     * shows a warning that includes the exception message.
     */
    public void pickByMimeType(String type)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            startActivityForResult(intent, 101);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            toastWarning(getString(StringIds.OPEN_PICKER_FAILED) + e.getMessage());
        }
    }

    /**
     * ACTION_OPEN_DOCUMENT for any openable file, several at once, under request 102;
     * onActivityResult passes the result to handlePickResult.
     */
    public void pickAnyDocument()
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");
        try
        {
            startActivityForResult(intent, 102);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            toastError(StringIds.OPEN_DOCUMENT_FAILED);
        }
    }

    /**
     * Asks for a new name prefilled with the current one. An invalid name or one already taken
     * shows an error and reopens the dialog, while a failed renameTo just shows an error. A change
     * of letter case alone, e.g. photo.JPG to photo.jpg, counts as no change. On success the item
     * points to the new file and each adapter holding it rebinds that row.
     */
    public void renameFile(FileItem item)
    {
        File file = item.getFile();
        String oldName = file.getName();
        InputDialog.show(this,
                StringIds.RENAME,
                item.getFile().getName(),
                new InputDialog.Callback()
                {
                    @Override
                    public void onInput(String input)
                    {
                        if (!FileTypes.isValidName(input))
                        {
                            toastError(StringIds.INVALID_FILE_NAME);
                            renameFile(item);
                            return;
                        }
                        if (!oldName.equalsIgnoreCase(input))
                        {
                            String newPath = file.getParentFile().getAbsolutePath() + File.separator + input;
                            File newFile = new File(newPath);
                            if (newFile.exists())
                            {
                                toastError(getString(StringIds.FILE_ALREADY_EXISTS, input));
                                renameFile(item);
                                return;
                            }
                            boolean bOk = file.renameTo(newFile);
                            if (!bOk)
                            {
                                toastError(StringIds.RENAME_FAILED);
                                return;
                            }
                            item.setFile(newFile);
                            toastSuccess(StringIds.RENAME_SUCCESS);
                            int idx = gridAdapter.getItems().indexOf(item);
                            if (idx >= 0)
                            {
                                gridAdapter.notifyItemChanged(idx);
                            }

                            int idx2 = listAdapter.getItems().indexOf(item);
                            if (idx2 >= 0)
                            {
                                listAdapter.notifyItemChanged(idx2);
                            }

                            int idx3 = selectedAdapter.getItems().indexOf(item);
                            if (idx3 >= 0)
                            {
                                selectedAdapter.notifyItemChanged(idx3);
                            }
                        }
                    }

                    @Override
                    public void onCancel()
                    {

                    }
                });
    }

    /**
     * Order matters: views and the selected list come first, then intent extras and saved
     * preferences, then the adapters, which read the saved useListView; the presenter and rootPath
     * must exist before onRefresh starts the first load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.ACTIVITY_FILE_LIBRARY);
        initToolbar();
        setTitle(StringIds.FILE_LIBRARY_TITLE);

        container = (ViewGroup) getView(ViewIds.CONTAINER);
        emptyView = (TextView) getView(ViewIds.EMPTY_VIEW);
        refreshLayout = (SwipeRefreshLayout) getView(ViewIds.REFRESH_LAYOUT);
        fileRecycler = (RecyclerView) getView(ViewIds.FILE_RECYCLER);
        selectedRecycler = (RecyclerView) getView(ViewIds.SELECTED_RECYCLER);
        sortButton = getView(ViewIds.SORT_BUTTON);
        addButton = getView(ViewIds.ADD_BUTTON);
        selectAllButton = getView(ViewIds.SELECT_ALL_BUTTON);
        selectMatchingButton = getView(ViewIds.SELECT_MATCHING_BUTTON);
        viewModeButton = (IconTextView) getView(ViewIds.VIEW_MODE_BUTTON);
        countText = (TextView) getView(ViewIds.COUNT_TEXT);

        sortButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        selectMatchingButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        viewModeButton.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);

        initSelectedList();

        String[] extensions = getIntent().getStringArrayExtra("KEY_EXTENTIONS");
        if (extensions != null && extensions.length > 0)
        {
            for (String ext : extensions)
            {
                // Entries are trimmed and lower-cased so isAllowedByName can compare them with a
                // lower-cased extension.
                allowedExtensions.add(ext.trim().toLowerCase());
            }
        }

        maxFiles = getIntent().getIntExtra("KEY_REQUEST_MAX_FILES", maxFiles);
        mode = getIntent().getIntExtra("KEY_MODE", mode);
        sortComparator = createComparator(SettingsHelper.get(getApp()).getInt("LIB_COMMON_SORT_METHOD_ID", 0));
        useListView = SettingsHelper.get(getApp()).getBoolean("LIB_COMMON_USE_LIST_VIEW", false);

        initAdapters();

        // The bulk buttons are hidden when a limit applies, leaving single taps as the way to
        // select.
        if (maxFiles > 0)
        {
            selectMatchingButton.setVisibility(View.GONE);
            selectAllButton.setVisibility(View.GONE);
        }

        if (PhotoPicker.isAvailable(this))
        {
            // Up to 100 items by default; on API 30 or later with SDK extension level 2 or more
            // the platform's own photo-picker maximum is used.
            int maxItems = 100;
            if (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2)
            {
                maxItems = MediaStore.getPickImagesMaxLimit();
            }
            pickLauncher = registerForActivityResult(
                    new PickImagesContract(maxItems), uris -> {
                        // Picked URIs are imported like any other pick: de-duplicated in order,
                        // copied into rootPath and the folder reloaded, off the UI thread.
                        if (!uris.isEmpty())
                        {
                            Set<Uri> uriSet = new LinkedHashSet<>(uris);
                            showProgressDialog(getString(StringIds.IMPORTING_FILE, ""));
                            AsyncExecutor.execute(() -> {
                                copyUrisToRoot(uriSet);
                                presenter.load(rootPath);
                                hideProgressDialog();
                            });
                        }
                    }
            );
        }

        refreshLayout.setOnRefreshListener(this);
        presenter = new FilePresenterImpl(getApp(), FileLibraryActivity.this);

        rootPath = getIntent().getStringExtra("ROOT_PATH");
        // Without a root folder nothing can be listed, so the activity finishes cancelled.
        if (StringUtils.isEmpty(rootPath))
        {
            toastError(StringIds.ROOT_PATH_MISSING);
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            File rootDir = new File(rootPath);
            if (!rootDir.exists())
            {
                rootDir.mkdirs();
            }

            // A root inside the external storage directory needs permission by default, while a
            // folder elsewhere, such as app-private storage, does not, unless the extra says
            // otherwise.
            needStoragePermission = rootPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath());
            needStoragePermission = getIntent().getBooleanExtra("NEED_EXTERNAL_STORAGE_PERMISSION", needStoragePermission);

            refreshLayout.setRefreshing(true);
            onRefresh();
            updateCountText();
        }
    }

    /**
     * Both file adapters get square thumbnails of the THUMB_SIZE dimension and view type 1 mapped
     * to their own row layout; removing the item animator makes row updates rebind without change
     * animations.
     */
    public final void initAdapters()
    {
        int dp32 = getResources().getDimensionPixelOffset(DimenIds.THUMB_SIZE);

        gridAdapter = new FileListAdapter(new ImageLoader.ThumbSize(dp32, dp32));
        gridAdapter.addItemType(1, LayoutIds.ITEM_GRID);

        listAdapter = new FileListAdapter(new ImageLoader.ThumbSize(dp32, dp32));
        listAdapter.addItemType(1, LayoutIds.ITEM_LIST);

        fileRecycler.setItemAnimator(null);
        // flip first so that toggleViewMode restores the saved mode
        useListView ^= true;
        toggleViewMode();
    }

    /**
     * Through ImageLoader.runWhenReady with the bind's id and token, marks the thumb as loaded and
     * rebinds the given position in both adapters; the position is the one captured when the row
     * was bound.
     */
    public void refreshThumbnail(ItemViewHolder holder, FileItem item, int position, long id, int token)
    {
        ImageLoader.runWhenReady(() -> {
            item.setThumbLoaded(true);
            gridAdapter.notifyItemChanged(position);
            listAdapter.notifyItemChanged(position);
        }, id, token);
    }

    /**
     * Shows the selection size as "count/limit", e.g. "2/5", or the bare count when there is no
     * limit; it posts to the UI thread so background tasks may call it.
     */
    public void updateCountText()
    {
        runOnSafeUiThread(() -> {
            List<FileItem> allItems = selectedAdapter.getItems();
            int m = maxFiles;
            TextView text = countText;
            if (m > 0)
            {
                text.setText(allItems.size() + "/" + maxFiles);
            }
            else
            {
                text.setText("" + allItems.size());
            }
        });
    }

    /**
     * Removes the item if selected, hides the strip when the selection becomes empty and rebinds
     * the item's rows so their checkbox and mark update.
     */
    public void removeFromSelection(FileItem item)
    {
        List<FileItem> selectedItems = selectedAdapter.getItems();
        int idx = selectedItems.indexOf(item);
        if (idx >= 0)
        {
            selectedItems.remove(item);
            selectedAdapter.notifyItemRemoved(idx);
        }

        updateCountText();
        if (selectedItems.size() <= 0)
        {
            selectedRecycler.setVisibility(View.GONE);
        }

        int idx2 = gridAdapter.getItems().indexOf(item);
        if (idx2 >= 0)
        {
            // This method can run from a checkbox listener while a row is being bound, and
            // RecyclerView rejects adapter notifications during layout, so the update is posted in
            // that case.
            if (fileRecycler.isComputingLayout())
            {
                fileRecycler.post(() -> {
                    gridAdapter.notifyItemChanged(idx2);
                });
            }
            else
            {
                gridAdapter.notifyItemChanged(idx2);
            }
        }

        int idx3 = listAdapter.getItems().indexOf(item);
        if (idx3 >= 0)
        {
            if (fileRecycler.isComputingLayout())
            {
                fileRecycler.post(() -> {
                    listAdapter.notifyItemChanged(idx3);
                });
            }
            else
            {
                listAdapter.notifyItemChanged(idx3);
            }
        }
    }

    /**
     * Accepted items are appended unless the limit is already reached, which shows a toast;
     * refused items get an alert listing the accepted extensions separated by three spaces. The
     * item's rows are then rebound, which resets a ticked checkbox for an item that was not added.
     */
    public void addToSelection(FileItem item)
    {
        if (isAllowedByName(item.getFile().getName()))
        {
            List<FileItem> selectedItems = selectedAdapter.getItems();
            if (!selectedItems.contains(item))
            {
                if (maxFiles > 0)
                {
                    if (selectedItems.size() >= maxFiles)
                    {
                        toastError(getString(StringIds.MAX_FILES_LIMIT, maxFiles));
                    }
                    else
                    {
                        selectedItems.add(item);
                        // New items go at the end, so the strip keeps the order in which files
                        // were selected.
                        selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
                    }
                }
                else
                {
                    selectedItems.add(item);
                    selectedAdapter.notifyItemInserted(selectedItems.size() - 1);
                }
            }
            if (selectedItems.size() > 0)
            {
                selectedRecycler.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            alert(getString(StringIds.ALERT_TITLE),
                    getString(StringIds.SUPPORTED_EXTENSIONS, StringUtils.join(allowedExtensions, "   ")),
                    getString(StringIds.CONFIRM));
        }
        updateCountText();

        int idx2 = gridAdapter.getItems().indexOf(item);
        if (idx2 >= 0)
        {
            if (fileRecycler.isComputingLayout())
            {
                fileRecycler.post(() -> {
                    gridAdapter.notifyItemChanged(idx2);
                });
            }
            else
            {
                gridAdapter.notifyItemChanged(idx2);
            }
        }

        int idx3 = listAdapter.getItems().indexOf(item);
        if (idx3 >= 0)
        {
            if (fileRecycler.isComputingLayout())
            {
                fileRecycler.post(() -> {
                    listAdapter.notifyItemChanged(idx3);
                });
            }
            else
            {
                listAdapter.notifyItemChanged(idx3);
            }
        }
    }

    public RequestCodes getPickerHelper()
    {
        return pickerHelper;
    }

    /**
     * Collects the single result URI and each ClipData URI into a set, so duplicates are dropped
     * but order is not kept, then imports them and reloads off the UI thread; with no URIs nothing
     * is copied but the folder is still reloaded.
     */
    public void handlePickResult(Intent data)
    {
        Set<Uri> selectedUris = new HashSet<>();
        if (data.getData() != null)
        {
            selectedUris.add(data.getData());
        }

        ClipData clipData = data.getClipData();
        if (clipData != null && clipData.getItemCount() > 0)
        {
            for (int i = 0; i < clipData.getItemCount(); i++)
            {
                ClipData.Item cpi = clipData.getItemAt(i);
                selectedUris.add(cpi.getUri());
            }
        }

        showProgressDialog(getString(StringIds.IMPORTING_FILE, ""));
        AsyncExecutor.execute(() -> {
            copyUrisToRoot(selectedUris);
            presenter.load(rootPath);
            hideProgressDialog();
        });
    }

    /**
     * Copies each URI into rootPath under its display name, skipping URIs that cannot be opened; a
     * FileNotFoundException on either side sets throwMIUI, and afterwards, on API 30 or later when
     * MediaScanner.needsManageStorage is true and all-files access is missing, an alert offers
     * that settings screen.
     */
    public void copyUrisToRoot(Set<Uri> selectedUris)
    {
        boolean throwMIUI = false;
        if (selectedUris == null || selectedUris.size() <= 0)
        {
            return;
        }

        int i = 0;
        for (Uri uri : selectedUris)
        {
            i++;
            String displayName = null;

            // The display name comes from MediaSource for document URIs, from the DISPLAY_NAME
            // column for other content URIs and from the path for file URIs.
            if (UriUtils.isDocumentUri(getApp(), uri))
            {
                MediaSource ms = MediaSource.fromUri(getApp(), uri);
                if (ms != null)
                {
                    displayName = ms.getDisplayName();
                }
            }
            else if (uri.getScheme().equalsIgnoreCase("content"))
            {
                Cursor cursor = null;
                try
                {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                    }
                }
                finally
                {
                    IoUtils.close(cursor);
                }
            }
            else if (uri.getScheme().equalsIgnoreCase("file"))
            {
                displayName = new File(uri.getPath()).getName();
            }

            if (StringUtils.isEmpty(displayName))
            {
                // For example a segment "primary:Download/a.pdf" is cut to "Download/a.pdf" and
                // then to "a.pdf".
                displayName = uri.getLastPathSegment();
                // tidy name a bit if the provider used path segments
                if (displayName.contains(":"))
                {
                    displayName = displayName.substring(displayName.lastIndexOf(":") + 1);
                }
                if (displayName.contains("/"))
                {
                    displayName = displayName.substring(displayName.lastIndexOf("/") + 1);
                }
            }
            // Keeps just the last path element so the target is built directly inside rootPath.
            displayName = new File(displayName).getName();
            // The progress text counts the current URI against the set size, e.g. "3/5".
            showProgressDialog(getString(StringIds.IMPORTING_FILE, i + "/" + selectedUris.size()));

            String ext = FileTypes.getExtension(displayName);
            // The extension is cut off and re-appended so a clash suffix goes before it: with
            // a.pdf present the copy becomes a_1.pdf, then a_2.pdf and so on.
            displayName = displayName.substring(0, displayName.length() - ext.length());
            File targetFile = new File(rootPath + "/" + displayName + ext);
            int idx = 1;
            while (targetFile.exists())
            {
                String newName = displayName + "_" + idx;
                targetFile = new File(rootPath + "/" + newName + ext);
                idx++;
            }

            InputStream is = null;
            OutputStream os = null;
            try
            {
                is = getContentResolver().openInputStream(uri);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                throwMIUI = true;
                toastError("doc uri file not found");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // A URI that could not be opened is skipped; i has already advanced, so the progress
            // count stays in step.
            if (is == null)
            {
                continue;
            }
            try
            {
                os = new FileOutputStream(targetFile);
                FileTypes.copy(is, os);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                toastError("os file not found");
                throwMIUI = true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                IoUtils.close(is);
                IoUtils.close(os);
            }
        }
        if (throwMIUI)
        {
            if (Build.VERSION.SDK_INT >= 30)
            {
                if (MediaScanner.needsManageStorage(getApplicationContext()))
                {
                    if (!Environment.isExternalStorageManager())
                    {
                        alert(
                                StringIds.ALERT_TITLE,
                                StringIds.MANAGE_STORAGE_PERMISSION_TIP,
                                StringIds.CONFIRM,
                                (dialog, which) -> {
                                    // The confirm button opens the system screen for all-files
                                    // access and stops the refresh spinner.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                                    startActivity(intent);
                                    refreshLayout.setRefreshing(false);
                                },
                                StringIds.CANCEL
                        );
                    }
                }
            }
        }
    }

}
