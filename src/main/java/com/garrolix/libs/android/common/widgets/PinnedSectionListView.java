package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.BaseItemAdapter;

/**
 * A ListView that keeps the section header of the first visible row drawn at its top. Rows whose
 * item type the adapter (a BaseItemAdapter) registered as pinned are section headers.
 */
public class PinnedSectionListView extends ListView
{
    public PinnedSectionListView(Context context)
    {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        super.dispatchDraw(canvas);
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof BaseItemAdapter) || getChildCount() == 0 || getFirstVisiblePosition() >= adapter.getCount())
        {
            return;
        }
        BaseItemAdapter<?> items = (BaseItemAdapter<?>) adapter;
        int section = getFirstVisiblePosition();
        while (section >= 0 && !items.isItemViewTypePinned(items.getItem(section).getItemType()))
        {
            section--;
        }
        // Nothing to pin before the first header, or while the header itself is at the top.
        if (section < 0 || (section == getFirstVisiblePosition() && getChildAt(0).getTop() >= 0))
        {
            return;
        }
        View header = items.getView(section, null, this);
        header.measure(MeasureSpec.makeMeasureSpec(getWidth() - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        header.draw(canvas);
        canvas.restore();
    }
}
