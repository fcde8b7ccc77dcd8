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
    public static final int REQUEST_PICK_DIRECTORY = 0x5a01;

    public interface PickCallback
    {
        /**
         * started: the picker was opened; ok: the user chose a directory (its Uri is in uris).
         */
        void onFilePicked(boolean started, boolean ok, List uris);
    }

    private PickCallback callback;

    public void register(PickCallback callback)
    {
        this.callback = callback;
    }

    public void showPicker(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try
        {
            activity.startActivityForResult(intent, REQUEST_PICK_DIRECTORY);
        }
        catch (ActivityNotFoundException e)
        {
            if (callback != null)
            {
                callback.onFilePicked(false, false, new ArrayList<Uri>());
            }
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode != REQUEST_PICK_DIRECTORY || callback == null)
        {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        boolean ok = resultCode == Activity.RESULT_OK && data != null && data.getData() != null;
        if (ok)
        {
            uris.add(data.getData());
        }
        callback.onFilePicked(true, ok, uris);
    }
}
