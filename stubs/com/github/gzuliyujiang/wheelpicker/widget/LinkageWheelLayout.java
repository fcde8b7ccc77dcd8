// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) layout of three linked wheels:
// the second wheel lists what the first selects, the third what the second selects.
package com.github.gzuliyujiang.wheelpicker.widget;

import android.content.Context;
import android.widget.LinearLayout;

import com.github.gzuliyujiang.wheelpicker.contract.OnLinkageSelectedListener;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling the first wheel refills the second and third at index 0, and scrolling the second
 * refills the third; each change reports all three current items to the listener, but setData does
 * not.
 */
public class LinkageWheelLayout extends LinearLayout {
    private final WheelView firstWheelView;
    private final WheelView secondWheelView;
    private final WheelView thirdWheelView;
    private OnLinkageSelectedListener listener;

    public LinkageWheelLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        firstWheelView = new WheelView(context);
        secondWheelView = new WheelView(context);
        thirdWheelView = new WheelView(context);
        for (WheelView w : new WheelView[]{firstWheelView, secondWheelView, thirdWheelView}) {
            addView(w, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        firstWheelView.setOnValueChangedListener((p, o, n) -> {
            fillSecond(0, 0);
            notifySelected();
        });
        secondWheelView.setOnValueChangedListener((p, o, n) -> {
            fillThird(0);
            notifySelected();
        });
        thirdWheelView.setOnValueChangedListener((p, o, n) -> notifySelected());
    }

    public void setData(List<ProvinceEntity> provinces, int first, int second, int third) {
        firstWheelView.setData(provinces, first);
        fillSecond(second, third);
    }

    private void fillSecond(int second, int third) {
        ProvinceEntity p = firstWheelView.getCurrentItem();
        secondWheelView.setData(p == null ? new ArrayList<>() : p.getCityList(), second);
        fillThird(third);
    }

    private void fillThird(int third) {
        CityEntity c = secondWheelView.getCurrentItem();
        thirdWheelView.setData(c == null ? new ArrayList<>() : c.getCountyList(), third);
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onLinkageSelected(firstWheelView.getCurrentItem(), secondWheelView.getCurrentItem(), thirdWheelView.getCurrentItem());
        }
    }

    public void setOnLinkageSelectedListener(OnLinkageSelectedListener listener) {
        this.listener = listener;
    }

    public WheelView getFirstWheelView() {
        return firstWheelView;
    }

    public WheelView getSecondWheelView() {
        return secondWheelView;
    }

    public WheelView getThirdWheelView() {
        return thirdWheelView;
    }
}
