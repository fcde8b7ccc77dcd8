/*
 * loadAlbums queries the MediaStore files table on AsyncExecutor, and deepSearch hands a folder to
 * FileSearch. Both build parallel lists of items and folder names, which toAlbums turns into
 * albums for view.onAlbumsLoaded. loadAlbums calls the view from its worker thread, not from the
 * UI thread. loadMediaInfo runs on the caller's thread and fills the duration, the video size and
 * a thumbnail into the item.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The album picker's ImagePresenter (the name is the app's own). Albums come from the media store
 * (pictures, videos and audio, grouped by folder) or from a deep scan of a storage folder through
 * FileSearch; the first album holds every item. Only files with the given extensions are taken
 * (none given: every picture and video).
 */
public class PermissionManager implements ImagePresenter {
    private final Context context;
    private final ImagePickerView view;

    public PermissionManager(Context context, ImagePickerView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * With no extensions, only names that MediaType reads as a picture or video pass. Otherwise a
     * suffix match ignores case and trims spaces, e.g. ".MP4 " matches "clip.Mp4". An extension
     * given without a dot matches any name ending in those letters.
     */
    private static boolean accepts(String[] extensions, String name) {
        if (extensions == null || extensions.length == 0) {
            int type = MediaType.of(name);
            return type == MediaType.IMAGE || type == MediaType.VIDEO;
        }
        String lower = name.toLowerCase();
        for (String ext : extensions) {
            if (ext != null && lower.endsWith(ext.toLowerCase().trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * items and folders are parallel lists: index i of one belongs to index i of the other. The
     * all-media album comes first, then one album per folder in first-seen order, kept by the
     * LinkedHashMap. A null folder is grouped under the empty string. Example: folders A, B, A
     * yield [all(3), A(2), B(1)].
     */
    private List<AlbumInfo> toAlbums(List<MediaItem> items, List<String> folders) {
        AlbumInfo all = new AlbumInfo(context.getString(StringRes.all_media));
        Map<String, AlbumInfo> byFolder = new LinkedHashMap<>();
        for (int i = 0; i < items.size(); i++) {
            MediaItem item = items.get(i);
            all.getItems().add(item);
            String folder = folders.get(i) == null ? "" : folders.get(i);
            AlbumInfo album = byFolder.get(folder);
            if (album == null) {
                album = new AlbumInfo(folder);
                byFolder.put(folder, album);
            }
            album.getItems().add(item);
        }
        List<AlbumInfo> albums = new ArrayList<>();
        albums.add(all);
        albums.addAll(byFolder.values());
        return albums;
    }

    @Override
    public void loadAlbums(String[] extensions) {
        AsyncExecutor.execute(() -> {
            List<MediaItem> items = new ArrayList<>();
            List<String> folders = new ArrayList<>();
            // The combined files table lets one pass, sorted by newest modified first, cover all
            // three media kinds.
            Uri table = MediaStore.Files.getContentUri("external");
            String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
                    MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
                    MediaStore.MediaColumns.BUCKET_DISPLAY_NAME};
            String where = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?,?,?)";
            String[] args = {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                    String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO), String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO)};
            Cursor c = null;
            try {
                c = context.getContentResolver().query(table, columns, where, args, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                while (c != null && c.moveToNext()) {
                    // Column indexes follow the order of the columns array: 0 id, 1 name, 2 size,
                    // 3 media type, 4 width, 5 height, 6 bucket.
                    String name = c.getString(1);
                    if (name == null || !accepts(extensions, name)) {
                        continue;
                    }
                    int mediaType = c.getInt(3);
                    // The content uri is built under the table of the row's own media kind. Any
                    // row that is neither image nor video falls to audio, the only other kind the
                    // where clause admits.
                    Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                            : mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                            : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    int type = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaType.IMAGE
                            : mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaType.VIDEO : MediaType.AUDIO;
                    MediaItem item = new MediaItem(ContentUris.withAppendedId(base, c.getLong(0)), name, type, c.getLong(2));
                    item.setDimensions(c.getInt(4), c.getInt(5));
                    items.add(item);
                    folders.add(c.getString(6));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            view.onAlbumsLoaded(toAlbums(items, folders));
        });
    }

    @Override
    public void deepSearch(String[] extensions, String rootPath, String[] excludePaths) {
        List<String> exts = new ArrayList<>();
        // With no extensions the search uses FileTypes' image and video lists, like the default of
        // accepts. Given extensions get a leading dot, e.g. "jpg" becomes ".jpg".
        if (extensions == null || extensions.length == 0) {
            exts.addAll(FileTypes.IMAGE_EXTENSIONS);
            exts.addAll(FileTypes.VIDEO_EXTENSIONS);
        } else {
            for (String ext : extensions) {
                exts.add(ext.startsWith(".") ? ext : "." + ext);
            }
        }
        FileSearch.search(new File(rootPath), excludePaths, exts.toArray(new String[0]), results -> {
            List<MediaItem> items = new ArrayList<>();
            List<String> folders = new ArrayList<>();
            for (File f : results) {
                if (!f.isFile()) {
                    continue;
                }
                MediaItem item = new MediaItem(Uri.fromFile(f), f.getName(), MediaType.of(f.getName()), f.length());
                if (item.getType() == MediaType.IMAGE) {
                    // inJustDecodeBounds reads only the header for the pixel size without
                    // allocating a bitmap; on a decode error outWidth and outHeight are -1.
                    BitmapFactory.Options o = new BitmapFactory.Options();
                    o.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                    item.setDimensions(o.outWidth, o.outHeight);
                }
                items.add(item);
                // Albums are keyed by the parent folder's name alone, so two folders with the same
                // name share one album.
                folders.add(f.getParentFile().getName());
            }
            view.onAlbumsLoaded(toAlbums(items, folders));
        });
    }

    @Override
    public boolean supportsDeepSearch() {
        return true;
    }

    @Override
    public void loadMediaInfo(MediaItem item) {
        // Works synchronously on the calling thread. Any failure is printed and keeps the fields
        // already set. infoLoaded is never set here.
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(context, item.getUri());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                // Duration metadata is in milliseconds and is divided by 1000.0 into seconds
                // before formatting, e.g. "90500" becomes 90.5.
                item.setDuration(FormatUtils.formatDuration(Long.parseLong(d) / 1000.0));
            }
            // Only videos take their pixel size from the metadata; other items keep the size from
            // the store or from the bounds decode.
            if (item.getType() == MediaType.VIDEO) {
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (w != null && h != null) {
                    item.setDimensions(Integer.parseInt(w), Integer.parseInt(h));
                }
            }
            // saveThumb gets the retriever, a video flag and the uri string; the thumbnail is set
            // only when it returns a file.
            File thumb = FilePresenterImpl.saveThumb(context, r, item.getType() == MediaType.VIDEO, item.getUri().toString());
            if (thumb != null) {
                item.setThumbnail(thumb);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release sits in finally so the retriever is freed even after a failure; an
                // exception from release itself is ignored.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
