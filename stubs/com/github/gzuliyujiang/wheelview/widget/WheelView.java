// Stands in for the AndroidPicker wheel (com.github.gzuliyujiang.wheelview.widget.WheelView): a
// NumberPicker over a list of items, each shown by its text.
package com.github.gzuliyujiang.wheelview.widget;

import android.content.Context;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a NumberPicker whose texts setData rebuilds; an empty list shows one blank row, and
 * getCurrentItem then returns null.
 */
public class WheelView extends NumberPicker {
    private final List<Object> data = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        setWrapSelectorWheel(false);
    }

    public void setData(List<?> items, int position) {
        data.clear();
        data.addAll(items);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, data.size() - 1));
        String[] texts = new String[Math.max(1, data.size())];
        texts[0] = "";
        for (int i = 0; i < data.size(); i++) texts[i] = formatItem(i);
        setDisplayedValues(texts);
        setValue(Math.max(0, Math.min(position, data.size() - 1)));
    }

    public List<?> getData() {
        return data;
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public <T> T getCurrentItem() {
        @SuppressWarnings("unchecked")
        T item = data.isEmpty() ? null : (T) data.get(getValue());
        return item;
    }

    public String formatItem(int position) {
        return position >= 0 && position < data.size() ? formatItem(data.get(position)) : "";
    }

    public String formatItem(Object item) {
        return item == null ? "" : item.toString();
    }
}
