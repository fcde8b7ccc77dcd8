package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.ext.SdkExtensions;

/**
 * The system photo picker (MediaStore.ACTION_PICK_IMAGES): part of Android 13 and later, and of
 * Android 11 and 12 from SDK extension 2 on.
 */
public final class PhotoPicker {

    /** What the picker offers, with the mime type it is asked for. */
    public enum Kind {
        IMAGE_ONLY("image/*");

        public final String mimeType;

        Kind(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    private PhotoPicker() {
    }

    public static boolean isAvailable(Context context) {
        return Build.VERSION.SDK_INT >= 33 || Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) >= 2;
    }
}
