package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * The document picker of RequestCodes under the names the ad screens use.
 */
public class FileChooser extends RequestCodes {

    public void pick(Activity activity, int maxCount) {
        pickAny(activity, maxCount);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return handleResult(requestCode, resultCode, data);
    }
}
