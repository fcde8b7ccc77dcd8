/*
 * Lists a folder's files on a background thread through AsyncExecutor and hands them to the
 * listener in one call; durations, video sizes and thumbnails are filled in later, item by item,
 * when a caller runs prepareThumb on its own thread. The two steps share only the FileItem
 * objects: load sets image sizes from file headers, prepareThumb sets the duration, a video's size
 * and the thumbnail path, and saveThumb writes the JPEG under a name hashed from the path plus the
 * modification time.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the visible files of a folder (not its subfolders); images get their pixel size at once,
 * videos and audio get theirs with the thumbnail, taken with MediaMetadataRetriever into
 * cache/thumbs.
 */
public class FilePresenterImpl implements FilePresenter {
    private final Context context;
    private final FileLoadListener listener;

    public FilePresenterImpl(Context context, FileLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void load(String rootPath) {
        // The listener runs on this background thread, exactly once per load, and still gets an
        // empty list when the folder is empty or unreadable.
        AsyncExecutor.execute(() -> {
            List<FileItem> items = new ArrayList<>();
            // listFiles returns null when the path is not a readable folder; the null check turns
            // that into an empty result rather than an exception.
            File[] files = new File(rootPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (!f.isFile() || f.isHidden()) {
                        continue;
                    }
                    FileItem item = new FileItem(f);
                    if (item.getMediaType() == MediaType.IMAGE) {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        // Reads only the image bounds, so no pixel memory is allocated for large
                        // images.
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(f.getAbsolutePath(), o);
                        item.setSize(o.outWidth, o.outHeight);
                    }
                    items.add(item);
                }
            }
            listener.onFilesLoaded(items);
        });
    }

    @Override
    public void prepareThumb(FileItem item) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            // Any failure from here on, such as an unreadable file or an unparsable number, is
            // caught below; fields already set stay, and the item is left without a thumbnail.
            r.setDataSource(item.getPath());
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (d != null) {
                item.setDurationMs(Long.parseLong(d));
            }
            if (item.getMediaType() == MediaType.VIDEO) {
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (w != null && h != null) {
                    item.setSize(Integer.parseInt(w), Integer.parseInt(h));
                }
            }
            // The key is the path followed by the modification time, so an edited file gets a new
            // thumbnail name; for example, /sdcard/a.mp4 with time 1000 gives the key
            // "/sdcard/a.mp41000".
            File thumb = saveThumb(context, r, item.getMediaType() == MediaType.VIDEO, item.getPath() + item.getLastModified());
            if (thumb != null) {
                item.setThumbPath(thumb.getAbsolutePath());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // release runs even after a failure so the retriever's native resources are freed,
                // and its own exceptions are swallowed.
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes the picture of the retriever's media (a video's frame, an audio file's embedded cover)
     * as a JPEG into the cache, named after the key; null when it has none.
     */
    public static File saveThumb(Context context, MediaMetadataRetriever r, boolean video, String key) throws IOException {
        Bitmap bmp;
        if (video) {
            bmp = r.getFrameAtTime();
        } else {
            byte[] pic = r.getEmbeddedPicture();
            bmp = pic == null ? null : BitmapFactory.decodeByteArray(pic, 0, pic.length);
        }
        if (bmp == null) {
            return null;
        }
        // The same key always maps to the same file, so preparing an unchanged item again
        // overwrites its earlier JPEG.
        File thumb = new File(context.getCacheDir(), "thumbs/" + Integer.toHexString(key.hashCode()) + ".jpg");
        thumb.getParentFile().mkdirs();
        OutputStream os = new FileOutputStream(thumb);
        try {
            // Uses JPEG quality 80 of 100; the finally block closes the stream even if compress
            // throws.
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, os);
        } finally {
            IoUtils.close(os);
        }
        return thumb;
    }
}
