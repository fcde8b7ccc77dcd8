/*
 * Launches the system photo picker and turns its answer into a list of uris. createIntent asks for
 * the request's mime type and at most maxItems picks. parseResult reads the multi-pick ClipData
 * first and falls back to the single data uri.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

/**
 * The system photo picker for up to maxItems items of the request's kind; answers the picked uris,
 * none when the user backs out.
 */
public class PickImagesContract extends ActivityResultContract<PickVisualMediaRequest, List<Uri>> {

    private final int maxItems;

    public PickImagesContract(int maxItems) {
        this.maxItems = maxItems;
    }

    @Override
    public Intent createIntent(Context context, PickVisualMediaRequest input) {
        Intent intent = new Intent(MediaStore.ACTION_PICK_IMAGES);
        intent.setType(input.getMediaType().mimeType);
        intent.putExtra(MediaStore.EXTRA_PICK_IMAGES_MAX, maxItems);
        return intent;
    }

    @Override
    public List<Uri> parseResult(int resultCode, Intent intent) {
        List<Uri> uris = new ArrayList<>();
        // A cancelled picker or a missing intent gives an empty list, never null.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return uris;
        }
        ClipData clip = intent.getClipData();
        for (int i = 0; clip != null && i < clip.getItemCount(); i++) {
            uris.add(clip.getItemAt(i).getUri());
        }
        // This runs only when the ClipData gave nothing, so a single pick reported both ways is
        // not added twice.
        if (uris.isEmpty() && intent.getData() != null) {
            uris.add(intent.getData());
        }
        return uris;
    }
}
