/*
 * Static helpers that read and set the tint list and tint mode of an ImageView's image. Each one
 * forwards to the nested Api21Impl, which calls the ImageView method directly with no version
 * check. The tint applies to the image drawable, not to the view's background.
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.widget.ImageView;

public abstract class ImageViewTint
{
    public static ColorStateList getTintList(ImageView imageView)
    {
        return Api21Impl.getTintList(imageView);
    }

    public static PorterDuff.Mode getTintMode(ImageView imageView)
    {
        return Api21Impl.getTintMode(imageView);
    }

    public static void setTintList(ImageView imageView, ColorStateList colorStateList)
    {
        Api21Impl.setTintList(imageView, colorStateList);
    }

    public static void setTintMode(ImageView imageView, PorterDuff.Mode mode)
    {
        Api21Impl.setTintMode(imageView, mode);
    }

    /**
     * These ImageView methods exist from API 21 onward, so callers must run on API 21 or later.
     */
    public abstract static class Api21Impl
    {
        public static ColorStateList getTintList(ImageView imageView)
        {
            return imageView.getImageTintList();
        }

        public static PorterDuff.Mode getTintMode(ImageView imageView)
        {
            return imageView.getImageTintMode();
        }

        public static void setTintList(ImageView imageView, ColorStateList colorStateList)
        {
            imageView.setImageTintList(colorStateList);
        }

        public static void setTintMode(ImageView imageView, PorterDuff.Mode mode)
        {
            imageView.setImageTintMode(mode);
        }
    }
}
