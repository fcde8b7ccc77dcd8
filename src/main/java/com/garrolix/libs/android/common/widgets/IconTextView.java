package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows an icon glyph (the toast icon, list badges) as text.
 */
public class IconTextView extends AppCompatTextView
{
    public IconTextView(Context context)
    {
        super(context);
    }

    public IconTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IconTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
