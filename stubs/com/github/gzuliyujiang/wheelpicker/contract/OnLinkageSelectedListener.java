// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) listener of the three linked wheels.
package com.github.gzuliyujiang.wheelpicker.contract;

public interface OnLinkageSelectedListener {
    void onLinkageSelected(Object first, Object second, Object third);
}
