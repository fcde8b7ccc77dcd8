package unnamed;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Places the carousel's pages: the current page at full size, its neighbours scaled down to
 * itemScale as they move away from the centre.
 */
public class CarouselTransformer implements ViewPager2.PageTransformer {
    private float itemScale = 1.0f;
    private int viewItemCount = 1;
    private int containerWidth;
    private int containerHeight;

    public void setItemScale(float itemScale) {
        this.itemScale = itemScale;
    }

    public void setViewItemCount(int viewItemCount) {
        this.viewItemCount = Math.max(1, viewItemCount);
    }

    public int getViewItemCount() {
        return viewItemCount;
    }

    public void setContainerSize(int width, int height) {
        containerWidth = width;
        containerHeight = height;
    }

    /** Pages on each side of the current one that are visible, plus one built ahead. */
    public int getSuggestOffscreenPageLimit() {
        return viewItemCount / 2 + 1;
    }

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(1.0f, Math.abs(position));
        float scale = 1.0f - (1.0f - itemScale) * distance;
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
