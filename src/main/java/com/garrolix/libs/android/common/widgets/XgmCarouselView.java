/*
 * Shows pages in a ViewPager2 that, when itemRatio is positive, is resized to that aspect ratio
 * and centred in this layout. init builds the pager once and applies XML settings first, so the
 * transformer's item count can set the offscreen page limit. Auto-play posts one shared Runnable
 * on the pager; setAutoPlay cancels and re-arms it on page selection, touch release and side taps.
 * A tick does nothing while a touch is in progress or scrollLocked is set. onTouchEvent records
 * the release point before passing the event on, and onClickScroll reads that point to choose a
 * target page.
 */
package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import unnamed.Attrs;
import unnamed.Logger;
import androidx.viewpager2.widget.ViewPager2;
import unnamed.CarouselTransformer;

/**
 * FrameLayout around a ViewPager2 whose pages are placed by a CarouselTransformer; taps on the
 * side strips and a timer advance pages.
 */
public class XgmCarouselView extends FrameLayout
{
    public static final Logger logger = Logger.getLogger(XgmCarouselView.class);
    /**
     * Lets init run only once, since the one- and two-argument constructors reach it through
     * chained constructors and again directly.
     */
    public boolean initialized = false;
    public ViewPager2 viewPager = null;
    public CarouselTransformer pageTransformer = null;
    /**
     * Pager width over height; 0 or less leaves the pager filling the whole layout.
     */
    public float itemRatio = 0.0f;
    /**
     * When true, width fills and height = width / itemRatio. When false, height fills and width =
     * height * itemRatio. When attributes are given, XML defaults this to false.
     */
    public boolean fixedWidth = true;
    public int playInterval = 3000;
    public boolean autoPlay = true;
    public boolean touching = false;
    public boolean scrollLocked = false;
    /**
     * A single instance, so removeCallbacks can cancel the pending tick.
     */
    public final Runnable autoPlayRunnable = this::autoPlayTick;
    /**
     * Stays -1 until the first release is recorded.
     */
    public float lastTouchX = -1f;
    public float lastTouchY = -1f;

    public XgmCarouselView(Context context)
    {
        this(context, null);
        init(null);
    }

    public XgmCarouselView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
        init(attrs);
    }

    public XgmCarouselView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(attrs);
    }

    public XgmCarouselView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        init(attrs);
    }

    public final void init(AttributeSet attrs)
    {
        if (initialized)
        {
            return;
        }

        // Created before attributes are read so itemScale and viewItemCount can be applied to it.
        pageTransformer = new CarouselTransformer();
        if (attrs != null)
        {
            TypedArray a = null;
            try
            {
                a = this.getContext().obtainStyledAttributes(attrs, Attrs.XgmCarouselView);
                this.itemRatio = a.getFloat(Attrs.XgmCarouselView_itemRatio, this.itemRatio);
                // When the attributes are absent, the item scale is 0.85 and the item count is 1.
                float f = a.getFloat(Attrs.XgmCarouselView_itemScale, 0.85f);
                this.fixedWidth = a.getBoolean(Attrs.XgmCarouselView_fixedWidth, false);
                int i = a.getInt(Attrs.XgmCarouselView_viewItemCount, 1);
                this.autoPlay = a.getBoolean(Attrs.XgmCarouselView_autoPlay, this.autoPlay);
                this.playInterval = a.getInt(Attrs.XgmCarouselView_playInterval, this.playInterval);
                this.pageTransformer.setItemScale(f);
                this.pageTransformer.setViewItemCount(i);
            }
            finally
            {
                // The array is recycled even if a read throws.
                if (a != null)
                {
                    a.recycle();
                }
            }
        }

        // Clipping is off on both views, so transformed side pages drawn outside the pager's
        // bounds stay visible.
        this.setClipChildren(false);
        this.setClipToPadding(false);

        viewPager = new ViewPager2(this.getContext());
        viewPager.setClipChildren(false);
        viewPager.setClipToPadding(false);
        viewPager.setBackgroundColor(0);
        viewPager.setPageTransformer(pageTransformer);
        // Uses the transformer's suggestion, so it must follow the viewItemCount setup above.
        viewPager.setOffscreenPageLimit(this.getSuggestOffscreenPageLimit());

        // Each selected page restarts the auto-play countdown from a full interval.
        this.addPageListener(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);
                XgmCarouselView.this.setAutoPlay(XgmCarouselView.this.autoPlay);
            }
        });

        // Starts filling this layout; updateSize may later shrink one side, and the gravity keeps
        // the pager centred.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        this.addView(viewPager, lp);

        initialized = true;
        // Posted because width and height are still 0 during construction.
        viewPager.post(this::refreshSize);
        this.setAutoPlay(this.autoPlay);

        this.setOnClickListener
        (
            (v) ->
                {
                    onClickScroll(v);
                }
        );
    }

    public void refreshSize()
    {
        this.updateSize(this.getWidth(), this.getHeight());
    }

    public void updateSize(int w, int h)
    {
        // The transformer gets the container size even when no ratio is set.
        this.pageTransformer.setContainerSize(w, h);

        if (this.itemRatio > 0.0f)
        {
            ViewGroup.LayoutParams lp = this.viewPager.getLayoutParams();
            if (this.fixedWidth)
            {
                lp.width = -1;
                // A width of 1080 with ratio 1.5 gives a 720 px tall pager.
                lp.height = (int)((float)w * 1.0f / this.itemRatio);
            }
            else
            {
                lp.width = (int)((float)h * this.itemRatio);
                lp.height = -1;
            }

            viewPager.requestLayout();
            // Clearing the transformer and re-setting it in a posted task makes the pager apply it
            // again to its pages.
            viewPager.setPageTransformer(null);
            viewPager.post(() ->
            {
                viewPager.setPageTransformer(pageTransformer);
            });
        }
    }

    public final void onClickScroll(View v)
    {
        RecyclerView.Adapter adapter = this.viewPager.getAdapter();
        if (adapter == null || adapter.getItemCount() <= 0)
        {
            return;
        }
        int w = this.getWidth();
        int h = this.getHeight();
        int vw = this.viewPager.getWidth();
        int vh = this.viewPager.getHeight();
        float spw = (float)w - (float)vw;
        float sph = (float)h - (float)vh;
        // The pager's box centred in this view, matching its centred gravity; taps inside it
        // change nothing.
        RectF rectF = new RectF(spw / 2f, sph / 2f, (float)w - spw / 2f, (float)h - sph / 2f);
        if (rectF.contains(this.lastTouchX, this.lastTouchY))
        {
            // 点击在展示区域中央
        }
        else
        {
            // 点击在展示区域两侧
            if (this.lastTouchX > rectF.right)
            {
                // Shifting a right-strip x left by the pager width joins both strips into one
                // range from 0 to spw.
                this.lastTouchX -= rectF.width();
            }

            // That range splits into n = viewItemCount - 1 slots of width pw; the left si = n / 2
            // slots go back and the rest go forward. View 1000, pager 600, five items: spw 400, pw
            // 100, si 2. x 50 goes back 2, x 150 back 1, x 850 maps to 250 and goes forward 1, and
            // x 950 goes forward 2.
            int n = this.pageTransformer.getViewItemCount() - 1;
            int si = n / 2;
            float pw = spw * 1.0f / (float)n;
            float in = this.lastTouchX / pw;
            int ci = this.viewPager.getCurrentItem();
            int nci;
            int d;
            if ((int)in >= si)
            {
                d = (int)(in - si) + 1;
                nci = ci + d;
            }
            else
            {
                d = si - (int)in;
                nci = ci - d;
            }
            // Clamped to the adapter's range, so taps near either end stop at the first or last
            // page.
            nci = Math.max(0, nci);
            nci = Math.min(adapter.getItemCount() - 1, nci);
            this.viewPager.setCurrentItem(nci, true);
            // A manual jump restarts the countdown so auto-play does not move on right after it.
            this.setAutoPlay(this.autoPlay);
        }
    }

    public RecyclerView.Adapter getAdapter()
    {
        return this.viewPager.getAdapter();
    }

    public int getCurrentItem()
    {
        return this.viewPager.getCurrentItem();
    }

    public float getItemRatio()
    {
        return this.itemRatio;
    }

    public int getOffscreenPageLimit()
    {
        return this.viewPager.getOffscreenPageLimit();
    }

    public int getPlayInterval()
    {
        return this.playInterval;
    }

    public RecyclerView getRecyclerView()
    {
        // Returns the pager's first child when it is a RecyclerView, otherwise null.
        if (this.viewPager.getChildCount() > 0)
        {
            View v = this.viewPager.getChildAt(0);
            if (v instanceof RecyclerView)
            {
                return (RecyclerView)v;
            }
        }

        return null;
    }

    public int getSuggestOffscreenPageLimit()
    {
        return this.pageTransformer.getSuggestOffscreenPageLimit();
    }

    public int getViewItemCount()
    {
        return this.pageTransformer.getViewItemCount();
    }

    public ViewPager2 getViewPager2()
    {
        return this.viewPager;
    }

    public void autoPlayTick()
    {
        RecyclerView.Adapter adapter = this.viewPager.getAdapter();
        // Advances one page unless a touch is in progress, scrolling is locked, there is no
        // adapter or the last page shows. There is no wrap-around.
        if (!this.touching && !this.scrollLocked && adapter != null && this.viewPager.getCurrentItem() < adapter.getItemCount() - 1)
        {
            this.viewPager.setCurrentItem(this.viewPager.getCurrentItem() + 1, true);
        }

        // Reschedules itself only while auto-play is on and nothing blocks it. A touch breaks the
        // chain until the release calls setAutoPlay.
        if (!this.touching && !this.scrollLocked && this.autoPlay)
        {
            this.viewPager.removeCallbacks(this.autoPlayRunnable);
            this.viewPager.postDelayed(this.autoPlayRunnable, (long)this.playInterval);
        }
    }

    public void addPageListener(ViewPager2.OnPageChangeCallback pageListener)
    {
        this.viewPager.registerOnPageChangeCallback(pageListener);
    }

    public void scrollToItem(int index, boolean smoothScroll)
    {
        this.viewPager.setCurrentItem(index, smoothScroll);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        this.updateSize(w, h);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Masked action 0 marks a touch in progress. Actions 1 and 3 clear it, store the point for
        // onClickScroll and restart the countdown. The event then goes to super, so any click it
        // triggers comes after the point is stored.
        switch (event.getAction() & 255)
        {
            case 0:
            {
                this.touching = true;
                break;
            }
            case 1:
            case 3:
            {
                this.touching = false;
                this.lastTouchX = event.getX();
                this.lastTouchY = event.getY();
                this.setAutoPlay(this.autoPlay);
                break;
            }
        }

        return super.onTouchEvent(event);
    }

    public void setAdapter(RecyclerView.Adapter adapter)
    {
        this.viewPager.setAdapter(adapter);
    }

    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
        // The pending tick is removed first, so repeated calls do not stack ticks and each one
        // restarts a full interval.
        this.viewPager.removeCallbacks(this.autoPlayRunnable);
        if (autoPlay)
        {
            this.viewPager.postDelayed(this.autoPlayRunnable, (long)this.playInterval);
        }
    }

    public void setCurrentItem(int index)
    {
        this.scrollToItem(index, true);
    }

    public void setFixedWidth(boolean fixedWidth)
    {
        // refreshSize uses the current size, which is 0 before the first layout; onSizeChanged
        // applies the real size later.
        this.fixedWidth = fixedWidth;
        this.refreshSize();
    }

    public void setItemRatio(float itemRatio)
    {
        // As with setFixedWidth, the new ratio takes effect at the current size and again on each
        // size change.
        this.itemRatio = itemRatio;

        this.refreshSize();
    }

    public void setOffscreenPageLimit(int limit)
    {
        this.viewPager.setOffscreenPageLimit(limit);
    }

    public void setPlayInterval(int playInterval)
    {
        // Only later scheduling uses the new interval; a tick already posted keeps its old delay.
        this.playInterval = playInterval;
    }

    public void setViewItemCount(int viewItemCount)
    {
        // After the count changes, refreshSize hands the transformer the current container size
        // again.
        this.pageTransformer.setViewItemCount(viewItemCount);
        this.refreshSize();
    }
}
