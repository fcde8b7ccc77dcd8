package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * The AppCompat activity every screen of the app stands on (toolbar, back dispatcher, themes).
 */
public abstract class ComponentActivityBase extends AppCompatActivity
{
    /** Registers the photo picker's request as androidx does; the app starts it through its own launcher. */
    public ActivityResultLauncher<PickVisualMediaRequest> registerForActivityResult(PickImagesContract contract, ActivityResultCallback<List<Uri>> callback)
    {
        return new ActivityResultLauncher<>(super.registerForActivityResult(contract, callback));
    }
}
