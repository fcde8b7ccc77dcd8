/*
 * Computes shadow offsets for a Drawable. When corner padding is requested, the gap a rounded
 * corner leaves, (1 - cos 45°) × radius, is added to the offset.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public abstract class ShadowDrawable extends Drawable {
    public static final double COS_45 = Math.cos(Math.toRadians(45));

    public static float applyShadowOffset(float offset, float radius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Example: offset 4, radius 10 gives 4 + 0.2929 × 10 ≈ 6.93.
            return (float) (offset + (1 - COS_45) * radius);
        } else {
            return offset;
        }
    }

    public static float applyScaledShadowOffset(float offset, float radius, boolean addPaddingForCorners) {
        if (addPaddingForCorners) {
            // Same as above with the offset scaled by 1.5: offset 4, radius 10 gives 6 + 2.93 ≈
            // 8.93.
            return (float) (offset * 1.5f + (1 - COS_45) * radius);
        } else {
            return offset * 1.5f;
        }
    }
}
