/*
 * Starts two system pickers and turns their results into callbacks: a directory tree picker
 * answered through PickCallback, and a document picker answered through Callback. Each picker has
 * its own request code, and each result method returns early on any other code, so a screen can
 * pass every result to both onActivityResult and handleActivityResult. pickFiles stores maxCount
 * and onActivityResult reads it back later, so a second pickFiles call before the first result
 * replaces the limit.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the system directory picker for a screen and hands its answer to the screen's
 * PickCallback. The screen forwards onActivityResult to handleActivityResult.
 */
public class ActivityResultHelper
{
    /**
     * Request code that handleActivityResult matches; results with other codes are ignored there.
     */
    public static final int REQUEST_PICK_DIRECTORY = 0x5a01;

    public interface PickCallback
    {
        /**
         * started: the picker was opened; ok: the user chose a directory (its Uri is in uris).
         */
        void onFilePicked(boolean started, boolean ok, List uris);
    }

    public static final int REQUEST_PICK_FILES = 0x5a02;

    /**
     * Answer of the system file picker opened by pickFiles.
     */
    public interface Callback
    {
        void onPicked(boolean isSuccess, boolean canceled, List uriList);
    }

    private PickCallback callback;
    private Callback pickedCallback;
    private int maxCount;

    public void register(PickCallback callback)
    {
        this.callback = callback;
    }

    public void showPicker(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        // The persistable grant lets the receiving app keep access to the tree with
        // takePersistableUriPermission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try
        {
            activity.startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
        }
        catch (ActivityNotFoundException e)
        {
            // When no app can handle the intent, the callback gets started=false with an empty
            // list, and no result will follow.
            if (callback != null)
            {
                callback.onFilePicked(false, false, new ArrayList<Uri>());
            }
        }
    }

    public void setCallback(Callback callback)
    {
        this.pickedCallback = callback;
    }

    /**
     * Opens the system document picker for the given MIME types; several files unless maxCount is
     * 1; more than maxCount (when above 0) are cut to it.
     */
    public void pickFiles(Activity activity, String[] mimeTypes, int maxCount)
    {
        // Kept for onActivityResult, which trims the returned list to this count.
        this.maxCount = maxCount;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes != null && mimeTypes.length == 1 ? mimeTypes[0] : "*/*");
        if (mimeTypes != null && mimeTypes.length > 1)
        {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        }
        // Only maxCount 1 asks for a single file; 0 or a negative value allows several with no
        // cut.
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount != 1);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try
        {
            activity.startActivityForResult(intent, REQUEST_PICK_FILES);
        }
        catch (ActivityNotFoundException e)
        {
            if (pickedCallback != null)
            {
                // Here uriList is null, while the result path always passes a list.
                pickedCallback.onPicked(false, false, null);
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Directory results use the other request code and are left to handleActivityResult.
        if (requestCode != REQUEST_PICK_FILES || pickedCallback == null)
        {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            // A multiple selection arrives in ClipData, while a single pick may arrive only in
            // getData, so both are read.
            if (data.getClipData() != null)
            {
                for (int i = 0; i < data.getClipData().getItemCount(); i++)
                {
                    uris.add(data.getClipData().getItemAt(i).getUri());
                }
            }
            else if (data.getData() != null)
            {
                uris.add(data.getData());
            }
        }
        // Example: maxCount 2 with 5 picked keeps the first two; subList is a view over the list.
        if (maxCount > 0 && uris.size() > maxCount)
        {
            uris = uris.subList(0, maxCount);
        }
        // isSuccess means at least one Uri; canceled is true for any result other than RESULT_OK,
        // so an OK result with no Uris gives false, false.
        pickedCallback.onPicked(!uris.isEmpty(), resultCode != Activity.RESULT_OK, uris);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_PICK_DIRECTORY || callback == null)
        {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // ok needs RESULT_OK plus a Uri; started is passed as true here because a result came back
        // from the picker.
        boolean ok = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
        if (ok)
        {
            uris.add(data.getData());
        }
        callback.onFilePicked(true, ok, uris);
    }
}
