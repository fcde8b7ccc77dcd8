package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage facts for the file screens: the storage roots that can be searched, and whether the app
 * may ask for access to all files.
 */
public final class MediaScanner {
    private MediaScanner() {
    }

    /**
     * The roots of the mounted storage volumes (title = the volume's label, description = its path),
     * the primary one first. Unreadable roots are left out unless includeUnreadable.
     */
    public static List<ActionItem> getStorageRoots(Context context, boolean includeUnreadable) {
        List<ActionItem> roots = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        File[] appDirs = context.getExternalFilesDirs(null);
        if (appDirs != null) {
            for (File dir : appDirs) {
                if (dir == null) {
                    continue;
                }
                // <root>/Android/data/<package>/files -> <root>
                String p = dir.getAbsolutePath();
                int cut = p.indexOf("/Android/data/");
                String root = cut > 0 ? p.substring(0, cut) : p;
                if (!paths.contains(root)) {
                    paths.add(root);
                }
            }
        }
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        for (String path : paths) {
            File root = new File(path);
            if (!includeUnreadable && !root.canRead()) {
                continue;
            }
            StorageVolume volume = sm == null ? null : sm.getStorageVolume(root);
            ActionItem item = new ActionItem();
            item.setTitle(volume != null ? volume.getDescription(context) : root.getName());
            item.setDescription(path);
            item.setVisible(true);
            item.setClickable(true);
            roots.add(item);
        }
        return roots;
    }

    /**
     * True when the app declares MANAGE_EXTERNAL_STORAGE, so that asking the user for all-files
     * access can help where a plain storage write failed.
     */
    public static boolean needsManageStorage(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (pi.requestedPermissions != null) {
                for (String p : pi.requestedPermissions) {
                    if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(p)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
