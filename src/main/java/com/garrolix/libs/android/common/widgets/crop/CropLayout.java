package com.garrolix.libs.android.common.widgets.crop;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer laid over the drawn video frame that holds movable crop boxes (CropItem). Each box keeps
 * its rectangle in percent of this layer, so it maps onto the video whatever the layer's size.
 */
public class CropLayout extends FrameLayout
{
	public interface OnCropLayoutChangeListener
	{
		/**
		 * A box was moved or resized: its index among the boxes, the box, its old and new rectangle
		 * in percent.
		 */
		void onCropLayoutChanged(int position, CropItem cropItem, RectF oldRect, RectF newRect);
	}

	private OnCropLayoutChangeListener listener;

	public CropLayout(Context context)
	{
		super(context);
	}

	public CropLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnCropLayoutChangeListenr(OnCropLayoutChangeListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Adds a new box over the whole layer, centred, half its width and height.
	 */
	public CropItem addCropItem()
	{
		CropItem item = new CropItem(getContext());
		addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		return item;
	}

	void notifyChanged(CropItem item, RectF oldRect, RectF newRect)
	{
		if (listener != null)
		{
			listener.onCropLayoutChanged(indexOfChild(item), item, oldRect, newRect);
		}
	}
}
