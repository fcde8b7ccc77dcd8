package unnamed;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a folder for the file explorer: the top level (a null folder) is the storage roots; a
 * folder gets a ".." row first (up to its parent, or to the top level from a root), then its
 * visible subfolders and, unless only folders are asked for, its visible files. Pictures are their
 * own thumbnails.
 */
public class DefaultFilePresenter {
    private final Context context;
    private final FileLoadListener listener;

    public DefaultFilePresenter(Context context, FileLoadListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void loadFiles(FileItem folder, boolean foldersOnly) {
        AsyncExecutor.execute(() -> {
            List<FileItem> items = new ArrayList<>();
            List<String> roots = new ArrayList<>();
            for (ActionItem root : MediaScanner.getStorageRoots(context, false)) {
                roots.add(new File(root.getDescription()).getAbsolutePath());
            }
            if (folder == null) {
                for (String root : roots) {
                    items.add(new FileItem(new File(root)));
                }
            } else {
                File dir = folder.getFile();
                String parent = dir.getParent();
                items.add(FileItem.parentOf(roots.contains(dir.getAbsolutePath()) || parent == null ? "" : parent));
                File[] files = dir.listFiles();
                if (files != null) {
                    for (File f : files) {
                        if (f.isHidden() || (foldersOnly && !f.isDirectory())) {
                            continue;
                        }
                        FileItem item = new FileItem(f);
                        if (item.getMediaType() == MediaType.IMAGE) {
                            item.setThumbPath(f.getAbsolutePath());
                        }
                        items.add(item);
                    }
                }
            }
            listener.onFilesLoaded(items);
        });
    }
}
