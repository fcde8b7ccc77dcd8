/*
 * Draws an ImageView clipped to a rounded rectangle or a circle, then strokes a two-tone border
 * along that outline. init fills every size and colour with density-scaled defaults and overrides
 * them from XML attributes when any are given. draw reads the fields on every frame, and each
 * setter changes one field and schedules a redraw. A roundType of 0 selects the rounded rectangle;
 * any other value selects the circle.
 */
package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import unnamed.Attrs;

public class RoundImageView extends ImageView
{
    public float roundRadius = 0.0F;
    public float roundBorderSize = 0.0F;
    public int roundBorderColor = 0;
    /**
     * Width of the outer band that shows on each side of the inner border stroke.
     */
    public float roundBorderBorderSize = 0.0F;
    public int roundBorderBorderColor = 0;
    public int roundType = 0;
    public Paint paint = null;

    public RoundImageView(Context context)
    {
        super(context);

        init(context, null, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);

        init(context, attrs, defStyleAttr);
    }

    /**
     * Every constructor calls this. Paint and defaults are set before the attrs check, so a view
     * built in code with null attrs still draws. On a density of 2.0 the defaults come out as a 20
     * px radius, a 4 px border and a 1 px outer band.
     */
    public final void init(Context context, AttributeSet attrs, int defStyleAttr)
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        roundRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
        roundBorderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, dm);
        roundBorderColor = 0xffffffff;

        roundBorderBorderSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, dm);
        roundBorderBorderColor = 0xff888888;


        if (attrs == null)
        {
            return;
        }

        Resources.Theme theme = context.getTheme();
        // Passing defStyleAttr lets a theme style supply values. Each getter falls back to the
        // default already stored, and the array is recycled only after all reads.
        TypedArray a = theme.obtainStyledAttributes(attrs, Attrs.RoundImageView, defStyleAttr, 0);

        roundRadius = a.getDimension(Attrs.RoundImageView_roundRadius, roundRadius);
        roundBorderSize = a.getDimension(Attrs.RoundImageView_roundBorderSize, roundBorderSize);

        roundBorderBorderSize = a.getDimension(Attrs.RoundImageView_roundBorderBorderSize, roundBorderBorderSize);
        roundBorderColor = a.getColor(Attrs.RoundImageView_roundBorderColor, roundBorderColor);

        roundBorderBorderColor = a.getColor(Attrs.RoundImageView_roundBorderBorderColor, roundBorderBorderColor);

        roundType = a.getInt(Attrs.RoundImageView_roundType, roundType);
        a.recycle();
    }

    /**
     * Overriding draw rather than onDraw puts everything super.draw paints, background included,
     * inside the clip.
     */
    @Override
    public void draw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        Path path = new Path();
        float fo = roundBorderBorderSize;
        if (roundType == 0)
        {
            // Each edge is inset by the outer band plus half the inner stroke, so both centred
            // strokes end at the padding. With width 200, no padding, band 1 and border 4, f1 = 3
            // and f2 = 197, and the 6 px outer stroke around x = 3 spans 0 to 6.
            float f1 = paddingLeft + fo + roundBorderSize / 2;
            float f2 = width - paddingRight - fo - roundBorderSize / 2;
            float f3 = paddingTop + fo + roundBorderSize / 2;
            float f4 = height - paddingBottom - fo - roundBorderSize / 2;
            RectF rect2 = new RectF(f1, f3, f2, f4);
            path.addRoundRect(rect2, roundRadius, roundRadius, Path.Direction.CW);
            // Save and restore limit the clip to the image, so the strokes drawn afterwards are
            // not clipped.
            canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restore();

            // 画外圈
            paint.setColor(roundBorderBorderColor);
            // The outer stroke is wider than the inner one by the band on each side. Once the
            // inner stroke paints over its middle, a band of roundBorderBorderSize stays visible
            // on both sides.
            paint.setStrokeWidth(roundBorderBorderSize * 2 + roundBorderSize);
            canvas.drawRoundRect(new RectF(f1, f3, f2, f4), roundRadius, roundRadius, paint);

            // 画内圈
            paint.setColor(roundBorderColor);
            paint.setStrokeWidth(roundBorderSize);
            canvas.drawRoundRect(new RectF(f1, f3, f2, f4), roundRadius, roundRadius, paint);
        } else
        {
            // x1 and y1 are half the width and height left after both insets; the smaller becomes
            // the radius so the circle fits the shorter side.
            float x1 = ((float) width - (float) paddingLeft - (float) paddingRight - 2 * fo - roundBorderSize) / 2;
            float y1 = ((float) height - (float) paddingBottom - (float) paddingTop - 2 * fo - roundBorderSize) / 2;
            float radius;
            if (x1 > y1)
                radius = y1;
            else
                radius = x1;
            // The centre is the top-left inset plus the radius, so on a non-square view the circle
            // sits against the left or top. For a 200 by 100 view with no padding, band 1 and
            // border 4: x1 = 97, y1 = 47, radius 47 and centre (50, 50).
            float f1 = paddingLeft + fo + roundBorderSize / 2 + radius;
            float f2 = paddingTop + fo + roundBorderSize / 2 + radius;
            path.addCircle(f1, f2, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(path);
            super.draw(canvas);
            canvas.restore();

            // 画外圈
            paint.setColor(roundBorderBorderColor);
            paint.setStrokeWidth(roundBorderBorderSize * 2 + roundBorderSize);
            canvas.drawCircle(f1, f2, radius, paint);

            // 画内圈
            paint.setColor(roundBorderColor);
            paint.setStrokeWidth(roundBorderSize);
            canvas.drawCircle(f1, f2, radius, paint);
        }
    }

    /**
     * Each setter uses postInvalidate, which may be called off the UI thread; the new value shows
     * on the next draw.
     */
    public void setRoundRadius(float r)
    {
        this.roundRadius = r;
        postInvalidate();
    }

    public void setRoundBorderSize(float r)
    {
        this.roundBorderSize = r;
        postInvalidate();
    }

    public void setRoundBorderColor(int r)
    {
        this.roundBorderColor = r;
        postInvalidate();
    }

    public void setRoundBorderBorderSize(float r)
    {
        this.roundBorderBorderSize = r;
        postInvalidate();
    }

    public void setRoundBorderBorderColor(int r)
    {
        this.roundBorderBorderColor = r;
        postInvalidate();
    }

    public void setRoundType(int r)
    {
        this.roundType = r;
        postInvalidate();
    }
}
