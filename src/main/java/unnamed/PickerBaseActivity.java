package unnamed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.MimeTypeMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Base of the album picker: its layout, the read permission it needs before loading, the limit
 * on the number of items (intent extra KEY_REQUEST_MAX_FILES, as for the file library; 0 or less
 * is no limit) and the way it returns the picked URIs (extra KEY_SELECTED_URIS).
 */
public abstract class PickerBaseActivity extends BaseActivity
{
    public static final String KEY_SELECTED_URIS = "KEY_SELECTED_URIS";

    /**
     * Called once the read permission is granted; loading starts there.
     */
    public abstract void onPermissionSuccess();

    public int getLayoutResId()
    {
        return LayoutIds.activity_album_picker;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
    }

    public int getMaxCount()
    {
        return getIntent().getIntExtra("KEY_REQUEST_MAX_FILES", -1);
    }

    private String[] getReadPermissions()
    {
        if (Build.VERSION.SDK_INT >= 33)
        {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /**
     * Loads at once when reading is allowed; otherwise explains and asks.
     */
    public void checkPermissions()
    {
        String[] permissions = getReadPermissions();
        for (String permission : permissions)
        {
            if (notPermission(permission))
            {
                requestPermissions(this, permissions, getString(StringIds.PERMISSION_REQUEST_TIP), getString(StringIds.PERMISSION_DENIED_TIP));
                return;
            }
        }
        onPermissionSuccess();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CODE_PERMISSION || grantResults.length == 0)
        {
            return;
        }
        for (int result : grantResults)
        {
            if (result != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
        }
        onPermissionSuccess();
    }

    /**
     * May be called off the UI thread.
     */
    public void finishWithResult(List<Uri> uris)
    {
        Intent data = new Intent();
        data.putParcelableArrayListExtra(KEY_SELECTED_URIS, new ArrayList<>(uris));
        data.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        runOnUiThread(() ->
        {
            setResult(RESULT_OK, data);
            finish();
        });
    }

    public void cancelPick()
    {
        runOnUiThread(() ->
        {
            setResult(RESULT_CANCELED);
            finish();
        });
    }

    /**
     * MIME types of the given extensions ("mp4" or ".mp4"); unknown ones are skipped. No extension,
     * or none known, allows images and videos.
     */
    public static String[] toMimeTypes(String[] extensions)
    {
        Set<String> types = new LinkedHashSet<>();
        if (extensions != null)
        {
            MimeTypeMap map = MimeTypeMap.getSingleton();
            for (String ext : extensions)
            {
                if (ext == null)
                {
                    continue;
                }
                String type = map.getMimeTypeFromExtension(ext.trim().toLowerCase().replaceFirst("^\\.", ""));
                if (type != null)
                {
                    types.add(type);
                }
            }
        }
        if (types.isEmpty())
        {
            types.add("image/*");
            types.add("video/*");
        }
        return types.toArray(new String[0]);
    }
}
