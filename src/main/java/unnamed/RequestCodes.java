package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands out fresh request codes, and picks files with the system document picker
 * (ACTION_OPEN_DOCUMENT): the activity passes its results to handleResult, which gives the chosen
 * uris to the callback.
 */
public class RequestCodes {

    public interface OnFilesPickedListener {
        /**
         * success is false when the pick was cancelled or gave nothing; isDocument is true for
         * document-provider uris.
         */
        void onFilesPicked(boolean success, boolean isDocument, List<Uri> uris);
    }

    public interface Listener extends OnFilesPickedListener {
    }

    private static int nextCode = 0x3000;

    private OnFilesPickedListener callback;
    private int requestCode = -1;

    /**
     * A request code no other request of this process has, within the 16 bits activities accept.
     */
    public static synchronized int next() {
        if (++nextCode > 0xFFFF) {
            nextCode = 0x3001;
        }
        return nextCode;
    }

    public void setCallback(OnFilesPickedListener callback) {
        this.callback = callback;
    }

    /**
     * Forgets a pending pick; the activity becomes the callback when it listens for picks.
     */
    public void reset(Activity activity) {
        requestCode = -1;
        if (activity instanceof OnFilesPickedListener) {
            callback = (OnFilesPickedListener) activity;
        }
    }

    /**
     * Any file; maxCount 1 picks one, other values several.
     */
    public void pickAny(Activity activity, int maxCount) {
        pickWithMimes(activity, maxCount, null);
    }

    /**
     * Files of the given extensions ("mp4" or ".mp4"; "*" for any); extensions with no known MIME
     * type are offered as any file.
     */
    public void pickWithMimes(Activity activity, int maxCount, String[] extensions) {
        Set<String> mimes = new LinkedHashSet<>();
        boolean any = extensions == null || extensions.length == 0;
        if (!any) {
            for (String ext : extensions) {
                String e = ext.trim().toLowerCase();
                e = e.startsWith(".") ? e.substring(1) : e;
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(e);
                if (e.equals("*") || mime == null) {
                    any = true;
                    break;
                }
                mimes.add(mime);
            }
        }
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1);
        if (any || mimes.size() > 1) {
            intent.setType("*/*");
        } else {
            intent.setType(mimes.iterator().next());
        }
        if (!any && mimes.size() > 1) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes.toArray(new String[0]));
        }
        requestCode = next();
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * True when the result answers this helper's pick; the callback then gets the uris.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || requestCode == -1) {
            return false;
        }
        this.requestCode = -1;
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getData() != null) {
                uris.add(data.getData());
            }
            ClipData clip = data.getClipData();
            for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null && !uris.contains(uri)) {
                    uris.add(uri);
                }
            }
        }
        if (callback != null) {
            callback.onFilesPicked(!uris.isEmpty(), true, uris);
        }
        return true;
    }
}
