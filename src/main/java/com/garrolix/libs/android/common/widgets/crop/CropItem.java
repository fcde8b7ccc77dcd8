/*
 * A crop rectangle drawn as a yellow outline over its whole parent and moved or resized by touch.
 * The rectangle is stored in percent, so onDraw scales it by the current size. fitRatio converts
 * to pixels only to enforce the aspect ratio, and it runs after a resize, a ratio change or a size
 * change. A finished gesture or a ratio change reports the old and new rectangles to a parent
 * CropLayout, but only when they differ.
 */
package com.garrolix.libs.android.common.widgets.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One crop box of a CropLayout. The rectangle is kept in percent (0 to 100) of the layout; dragging
 * inside moves it, dragging near its lower right corner resizes it. An aspect ratio above 0 (width
 * over height, in pixels of the layout) keeps its shape; 0 leaves it free.
 */
public class CropItem extends View
{
	/**
	 * Smallest width and height in percent allowed while resizing, and also the depth of the
	 * corner zone that starts a resize.
	 */
	private static final float MIN_PERCENT = 5f;

	private final RectF rectPercent = new RectF(25, 25, 75, 75);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float aspectRatio = 0;
	private float lastX;
	private float lastY;
	private boolean resizing;
	/**
	 * Copy of the rectangle taken at ACTION_DOWN. The gesture's change is reported against it on
	 * lift, and it is cleared afterwards.
	 */
	private RectF downRect;

	public CropItem(Context context)
	{
		super(context);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.YELLOW);
	}

	/** The box in percent of the layout, as a copy. */
	public RectF getCropRectPercent()
	{
		return new RectF(rectPercent);
	}

	public void setAspectRatio(float ratio)
	{
		aspectRatio = ratio;
		RectF old = getCropRectPercent();
		fitRatio();
		changed(old);
	}

	/** Shrinks the box around its centre to the ratio; needs a laid-out size. */
	private void fitRatio()
	{
		View parent = (View) getParent();
		// Before its own layout the box has size 0, so the parent's size is used instead. When
		// neither has a size, the ratio is applied later from onSizeChanged.
		int w = getWidth() > 0 ? getWidth() : parent == null ? 0 : parent.getWidth();
		int h = getHeight() > 0 ? getHeight() : parent == null ? 0 : parent.getHeight();
		if (aspectRatio <= 0 || w <= 0 || h <= 0)
		{
			return;
		}
		float boxW = rectPercent.width() * w / 100f;
		float boxH = rectPercent.height() * h / 100f;
		// The side that is too long shrinks. For example, a 1000x500 layout with the box at 25..75
		// on both axes gives 500x250 px. Ratio 1 makes it 250x250 px, which is 25 by 50 percent,
		// so the box becomes 37.5..62.5 by 25..75.
		if (boxW / boxH > aspectRatio)
		{
			boxW = boxH * aspectRatio;
		}
		else
		{
			boxH = boxW / aspectRatio;
		}
		float cx = rectPercent.centerX();
		float cy = rectPercent.centerY();
		float pw = boxW * 100f / w;
		float ph = boxH * 100f / h;
		rectPercent.set(cx - pw / 2, cy - ph / 2, cx + pw / 2, cy + ph / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitRatio();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		float w = getWidth() / 100f;
		float h = getHeight() / 100f;
		canvas.drawRect(rectPercent.left * w, rectPercent.top * h, rectPercent.right * w, rectPercent.bottom * h, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (getWidth() <= 0 || getHeight() <= 0)
		{
			return false;
		}
		// Touch points are converted to percent so they can be compared with the rectangle.
		float x = event.getX() * 100f / getWidth();
		float y = event.getY() * 100f / getHeight();
		switch (event.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				if (!rectPercent.contains(x, y))
				{
					// A down outside the box is declined, so the touch is left to other views,
					// such as another box underneath.
					return false;
				}
				resizing = x > rectPercent.right - MIN_PERCENT && y > rectPercent.bottom - MIN_PERCENT;
				downRect = getCropRectPercent();
				lastX = x;
				lastY = y;
				setSelected(true);
				// Moving the touched box to the front draws it above its siblings, and it gets
				// touches on overlapping areas first.
				bringToFront();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = x - lastX;
				float dy = y - lastY;
				lastX = x;
				lastY = y;
				if (resizing)
				{
					// Resizing moves only the right and bottom edges. The box stays at least
					// MIN_PERCENT wide and tall and ends at 100 at most, after which fitRatio may
					// shrink it around its centre.
					rectPercent.right = Math.min(100, Math.max(rectPercent.left + MIN_PERCENT, rectPercent.right + dx));
					rectPercent.bottom = Math.min(100, Math.max(rectPercent.top + MIN_PERCENT, rectPercent.bottom + dy));
					fitRatio();
				}
				else
				{
					// The step is clamped so the box stops at the edges; for example, with left at
					// 3, a step of -10 becomes -3.
					dx = Math.max(-rectPercent.left, Math.min(100 - rectPercent.right, dx));
					dy = Math.max(-rectPercent.top, Math.min(100 - rectPercent.bottom, dy));
					rectPercent.offset(dx, dy);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				setSelected(false);
				if (downRect != null)
				{
					changed(downRect);
				}
				downRect = null;
				return true;
		}
		return false;
	}

	private void changed(RectF old)
	{
		invalidate();
		// Equal rectangles, such as a tap without movement, are not reported.
		if (!old.equals(rectPercent) && getParent() instanceof CropLayout)
		{
			((CropLayout) getParent()).notifyChanged(this, old, getCropRectPercent());
		}
	}
}
