/*
 * Adds a tap-to-clear icon to an edit text. The view watches its own text and its focus, and each
 * change calls updateClearButton, which puts the icon in the right compound drawable slot or takes
 * it out. onTouchEvent treats a lifted touch over that slot as a clear request.
 */
package com.garrolix.libs.android.common.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Text field with a clear button at its end, shown while it has focus and holds text; a tap on the
 * button empties the field.
 */
public class ClearEditText extends AppCompatEditText implements TextWatcher {
    public Drawable clearDrawable = null;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // setCompoundDrawables uses the bounds already set on the drawable, so they are set here
        // at 1.2 times the text size; for example, a 40px text gives a 48px square.
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, context.getTheme());
        int size = (int) (getTextSize() * 1.2f);
        clearDrawable.setBounds(0, 0, size, size);
        addTextChangedListener(this);
        setOnFocusChangeListener((v, hasFocus) -> updateClearButton());
        updateClearButton();
    }

    public void updateClearButton() {
        boolean show = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only the right slot changes; the other three drawables are put back as they were.
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable end = getCompoundDrawables()[2];
        // Only ACTION_UP is handled here. The hit zone is as wide as the icon and is measured in
        // from the right padding, and it exists only while the icon is shown.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            // Emptying the text runs afterTextChanged, which hides the icon again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearButton();
    }
}
