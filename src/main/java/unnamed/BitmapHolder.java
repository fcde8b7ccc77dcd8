/*
 * Holds one original bitmap and three numbered slots in a fixed array. Each slot has its own
 * getter and setter, and one call recycles all four bitmaps. Slots that have not been set stay
 * null.
 */
package unnamed;

import android.graphics.Bitmap;

public class BitmapHolder {
    public final Bitmap[] bitmaps = new Bitmap[3];
    public Bitmap original;

    public Bitmap getFirstBitmap() {
        return this.bitmaps[0];
    }

    public Bitmap getThirdBitmap() {
        return this.bitmaps[2];
    }

    public Bitmap getSecondBitmap() {
        return this.bitmaps[1];
    }

    public Bitmap getOriginal() {
        return this.original;
    }

    /**
     * Returns the backing array itself, so writes into it change what the numbered getters return.
     */
    public Bitmap[] getBitmaps() {
        return this.bitmaps;
    }

    /**
     * Recycles the original first, then slots 0, 1 and 2, skipping null entries. The fields still
     * hold their references afterward.
     */
    public void recycleAll() {
        recycleBitmap(getOriginal());
        recycleBitmap(getFirstBitmap());
        recycleBitmap(getSecondBitmap());
        recycleBitmap(getThirdBitmap());
    }

    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setOriginal(Bitmap bitmap) {
        this.original = bitmap;
    }

    public void setFirstBitmap(Bitmap bitmap) {
        this.bitmaps[0] = bitmap;
    }

    public void setThirdBitmap(Bitmap bitmap) {
        this.bitmaps[2] = bitmap;
    }

    public void setSecondBitmap(Bitmap bitmap) {
        this.bitmaps[1] = bitmap;
    }
}
