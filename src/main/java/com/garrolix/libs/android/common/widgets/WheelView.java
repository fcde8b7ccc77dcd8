/*
 * Draws a vertical picker that lists items by their toString, centred horizontally, and highlights
 * whichever one lies in a band across the middle. scrollOffset, kept at zero or below by clamping,
 * shifts the list so item k is drawn at centreY + scrollOffset + k * itemHeight. The selected
 * index is minus scrollOffset divided by itemHeight. Drags move the offset directly, snapScrollBy
 * starts a Scroller animation toward the nearest whole row, and computeScroll copies the animated
 * value back and reports the selection to the listener. Row height and scroll bounds depend on
 * text size, view height and item count, so measureItems reruns from the constructor, onMeasure
 * and onSizeChanged.
 */
package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import unnamed.Attrs;

public class WheelView extends View
{
    public float viewWidth = 0.0f;
    public float viewHeight = 0.0f;
    public int normalTextColor = 0xffafafaf;
    public int dividerColor = 0xffc5c5c5;
    public int selectedTextColor = 0xff313131;
    public int textSize = 46;
    public int lineSpacing = 2;
    public int dividerWidth = 2;
    public float textHeight = 0.0f;
    /**
     * Height of one row: itemPaddingTop plus measured text height plus itemPaddingBottom.
     */
    public float itemHeight = 0.0f;
    public int visibleCount = 0;
    public int itemPaddingTop = 10;
    public int itemPaddingBottom = 10;
    public int marginLeft = 0;
    public int marginRight = 0;
    public float velocityScale = 0.0f;
    public Paint paint = new Paint();
    public OnItemSelectedListener listener = null;
    public List items = new ArrayList();
    /**
     * A value of 0 centres the first item; -n * itemHeight centres item n.
     */
    public float scrollOffset = 0.0f;
    public float maxScrollOffset = 0.0f;
    public Scroller scroller = null;
    /**
     * True while a snap may be running. computeScroll clears it once the scroller is done and
     * sends one final notification. Because it starts true, the first computeScroll with an idle
     * scroller also notifies.
     */
    public boolean settling = true;
    public float lastTouchY = 0.0f;
    public int selectedIndex = 0;
    public VelocityTracker velocityTracker = VelocityTracker.obtain();

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        if (attrs != null)
        {
            // The platform textSize attribute is read alone, at index 0, in pixels, before the two
            // custom attribute sets.
            TypedArray a1 = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textSize});
            textSize = a1.getDimensionPixelSize(0, textSize);
            a1.recycle();

            TypedArray a2 = context.getTheme().obtainStyledAttributes(attrs, Attrs.WheelViewDivider, defStyleAttr, 0);
            dividerWidth = a2.getDimensionPixelSize(Attrs.WheelViewDivider_dividerWidth, dividerWidth);
            a2.recycle();

            TypedArray a = context.obtainStyledAttributes(attrs, Attrs.WheelView, defStyleAttr, 0);
            normalTextColor = a.getColor(Attrs.WheelView_textColor, normalTextColor);
            selectedTextColor = a.getColor(Attrs.WheelView_selectedTextColor, selectedTextColor);
            dividerColor = a.getColor(Attrs.WheelView_dividerColor, dividerColor);
            lineSpacing = a.getDimensionPixelSize(Attrs.WheelView_lineSpacing, lineSpacing);
            itemPaddingTop = a.getDimensionPixelSize(Attrs.WheelView_itemPaddingTop, itemPaddingTop);
            itemPaddingBottom = a.getDimensionPixelSize(Attrs.WheelView_itemPaddingBottom, itemPaddingBottom);
            marginLeft = a.getDimensionPixelSize(Attrs.WheelView_marginLeft, marginLeft);
            marginRight = a.getDimensionPixelSize(Attrs.WheelView_marginRight, marginRight);
            // With attributes present the default is 0.1. A view built without attrs keeps 0,
            // which onTouchEvent treats as 1.
            velocityScale = a.getFloat(Attrs.WheelView_velocityScale, 0.1f);
            a.recycle();
        }

        // The paint must carry the text size before measureItems measures text with it.
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        scroller = new Scroller(context);
        measureItems();
    }

    public WheelView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public WheelView(Context context)
    {
        this(context, null);
    }

    public final void measureItems()
    {
        // A fixed sample string is measured, so row height follows the font rather than any one
        // item.
        String text = "星期";
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        textHeight = bounds.height();
        itemHeight = itemPaddingTop + textHeight + itemPaddingBottom;

        // Integer ceiling of content height over itemHeight, obtained by adding itemHeight - 1:
        // 300 px of content with 40 px rows gives (300 + 39) / 40 = 8. Before the first layout
        // viewHeight is 0, so this is 0.
        visibleCount = (int) (((float)viewHeight - (float)getPaddingTop() - (float)getPaddingBottom() + itemHeight - 1) / itemHeight);
        // Bound that onTouchEvent uses to stop a fling from going further negative.
        maxScrollOffset = items.size() * itemHeight + getPaddingLeft() + getPaddingRight();
    }

    public final void notifySelectedItem(boolean finish) {
        // The cast truncates toward zero, so with 40 px rows offsets of -120 and -130 both give
        // index 3. The listener is called only when there are items.
        selectedIndex = - (int)(scrollOffset / itemHeight);
        if (listener != null && items != null && items.size() > 0)
        {
            listener.onItemSelected(selectedIndex);
        }
    }

    /**
     * Clamps between 0, where the first item is centred, and a minimum that centres the last one.
     * Five items, 40 px rows, no padding: minScroll = -200 + 40 = -160, which is item 4.
     */
    public final float clampScrollOffset(float pscrollOffset)
    {
        if (pscrollOffset > 0) pscrollOffset = 0;
        float minScroll = -(items.size() * itemHeight) - getPaddingTop() - getPaddingBottom() + itemHeight;
        if (pscrollOffset < minScroll)
        {
            pscrollOffset = minScroll;
            return (int) pscrollOffset;
        }
        return pscrollOffset;
    }

    @Override
    public void computeScroll()
    {
        // The framework calls this while drawing. While the scroller runs, its clamped position
        // becomes the offset and another frame is requested; when it stops, settling triggers one
        // final notification.
        if (scroller.computeScrollOffset())
        {
            scrollOffset = clampScrollOffset(scroller.getCurrY());
            notifySelectedItem(false);
            postInvalidate();
        } else if (settling)
        {
            settling = false;
            notifySelectedItem(true);
        }
        super.computeScroll();
    }

    public void snapScrollBy(float dy)
    {
        // The target is offset + dy rounded to the nearest multiple of itemHeight. With offset
        // -130, dy 0 and 40 px rows, -3.25 rounds to -3, giving target -120, so the scroller moves
        // 10 px over 1000 ms. The scroller works in whole pixels, so the start is truncated.
        float dest = Math.round((scrollOffset + dy) / itemHeight) * itemHeight;
        int dy2 = (int) scrollOffset;
        int scrollDist = (int) (dest - scrollOffset);
        settling = true;
        scroller.startScroll(0, dy2, 0, scrollDist, 1000);
        postInvalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // Rows are drawn twice: once in the normal colour, then in the selected colour clipped to
        // the central band. Only the part of a row inside the band shows highlighted.
        float centerY = viewHeight / 2f;
        float centerX = viewWidth / 2f;

        float x;
        float y;
        int ascent = (int) (paint.getFontMetrics().ascent);
        // ascent is negative, so this moves the baseline down by about half the ascent to centre
        // glyphs on y; an ascent of -40 gives 18.
        int offset = -(ascent / 2) - 2;

        y = centerY + scrollOffset;
        paint.setColor(normalTextColor);
        for (int k = 0; k < items.size(); ++k)
        {
            // Rows whose centre falls outside the view are skipped, but y still advances so later
            // rows keep their places.
            if (y < 0 || y > viewHeight)
            {
                y += itemHeight;
                continue;
            }
            String itemStr = resetItemString(items.get(k));
            x = centerX - (paint.measureText(itemStr) / 2);
            canvas.drawText(itemStr, x, offset + y, paint);
            y += itemHeight;
        }

        // 居中高亮绘制
        canvas.save();
        Rect r = new Rect(getPaddingLeft(), (int) (centerY - itemHeight / 2), (int) (viewWidth - getPaddingRight()), (int) (centerY + itemHeight / 2));
        canvas.clipRect(r);
        paint.setColor(selectedTextColor);
        y = centerY + scrollOffset;
        for (int k = 0; k < items.size(); ++k)
        {
            if (y < 0 || y > viewHeight)
            {
                y += itemHeight;
                continue;
            }
            String itemStr = resetItemString(items.get(k));
            x = centerX - (paint.measureText(itemStr) / 2);
            canvas.drawText(itemStr, x, offset + y, paint);
            y += itemHeight;
        }
        canvas.restore();

        //分割线
        paint.setColor(dividerColor);
        paint.setStrokeWidth(dividerWidth);
        // The two divider lines mark the top and bottom of the central band.
        y = centerY - itemHeight / 2;
        canvas.drawLine(getPaddingLeft(), y, viewWidth - getPaddingRight(), y, paint);
        canvas.drawLine(getPaddingLeft(), y + itemHeight, viewWidth - getPaddingRight(), y + itemHeight, paint);
    }

    private String resetItemString(Object item)
    {
        // A null element throws NullPointerException here.
        return item.toString();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);


        measureItems();

        int width = 0;
        // Default height is nine rows plus vertical padding; an exact spec replaces it and an
        // at-most spec caps it. Width starts at 0, so only an exact width spec gives a nonzero
        // width.
        int height = (int) (9 * itemHeight + getPaddingTop() + getPaddingBottom());
        if (widthMode == MeasureSpec.EXACTLY)
        {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST)
        {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY)
        {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST)
        {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;

        // visibleCount depends on viewHeight, so it is recomputed for the new size.
        measureItems();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event goes into the tracker, so the velocity on release covers the whole gesture.
        velocityTracker.addMovement(event);
        final float touchY = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK)
        {
            case MotionEvent.ACTION_DOWN:

                // A new touch stops any running snap, so the finger takes over from the current
                // offset.
                if (!scroller.isFinished())
                {
                    scroller.abortAnimation();
                }
                lastTouchY = touchY;

                break;

            case MotionEvent.ACTION_MOVE:
                // Dragging down raises the offset toward 0, bringing earlier items to the centre.
                // Each move clamps, then restarts a snap toward the nearest row from the new
                // offset.
                int dy = (int) (touchY - lastTouchY);
                scrollOffset += dy;
                scrollOffset = clampScrollOffset((int) scrollOffset);
                snapScrollBy(0);
                lastTouchY = touchY;
                postInvalidate();
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case 4:
                // Velocity is in pixels per velocityScale * 1000 ms, which is 100 ms for the
                // default 0.1. Below 50 in magnitude nothing new starts, and the snap from the
                // last move finishes.
                int duration = (int) ((velocityScale<=0.0f?1.0f:velocityScale) * 1000);
                velocityTracker.computeCurrentVelocity(duration);
                int ivel = (int) velocityTracker.getYVelocity();
                if (Math.abs(ivel) >= 50)
                {
                    // The fling distance is capped so the target does not pass -maxScrollOffset. A
                    // fling that would pass 0 becomes a move to exactly 0: offset -80 with
                    // velocity 200 gives dy 80.
                    if (scrollOffset + ivel < -maxScrollOffset)
                    {
                        ivel = (int) (-maxScrollOffset - scrollOffset);
                    }
                    snapScrollBy(scrollOffset + ivel > 0 ? (int) (0 - scrollOffset) : ivel);
                }

                break;
        }

        postInvalidate();
        // Returning true consumes the gesture, so all its later events arrive here.
        return true;
    }


    public void setItems(List<String> i)
    {
        // The list is kept by reference. The current index is reapplied and clamped to the new
        // size, and a layout pass lets onMeasure rerun measureItems with the new count.
        items = i;
        setSelectedPosition(selectedIndex);
        requestLayout();
        postInvalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l)
    {
        listener = l;
    }

    public void setSelectedPosition(int position)
    {
        // On an empty list size - 1 is -1, which the next check lifts to 0.
        if (position >= items.size())
        {
            position = items.size() - 1;
        }
        if (position < 0)
        {
            position = 0;
        }
        selectedIndex = position;
        // The offset jumps without animation, and unlike notifySelectedItem the listener is called
        // even when the list is empty.
        scrollOffset = -position*itemHeight;
        if (listener != null)
        {
            listener.onItemSelected(position);
        }
        postInvalidate();
    }

    public interface OnItemSelectedListener
    {
        void onItemSelected(int index);
    }
}
