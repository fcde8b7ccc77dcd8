package unnamed;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

/**
 * Starts the system permission request, and closes the app.
 */
public class PermissionRequester
{
    public static void request(Activity activity, String[] permissions, int requestCode)
    {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode)
    {
        request(activity, permissions, requestCode);
    }

    /**
     * Closes every screen of the app, the given one last.
     */
    public static void exit(Activity activity)
    {
        ActivityStack.getInstance().finishAll();
        activity.finishAffinity();
    }
}
