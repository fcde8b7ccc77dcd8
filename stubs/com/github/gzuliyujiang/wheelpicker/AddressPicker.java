// Stands in for the AndroidPicker address dialog (com.github.gzuliyujiang.wheelpicker.AddressPicker):
// a dialog with a title, three linked wheels (province, city, county) over a small built-in region
// list, and an OK button that hands the picked regions to the listener.
package com.github.gzuliyujiang.wheelpicker;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.gzuliyujiang.wheelpicker.contract.OnAddressPickedListener;
import com.github.gzuliyujiang.wheelpicker.entity.AddressEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CityEntity;
import com.github.gzuliyujiang.wheelpicker.entity.CountyEntity;
import com.github.gzuliyujiang.wheelpicker.entity.ProvinceEntity;
import com.github.gzuliyujiang.wheelpicker.widget.LinkageWheelLayout;
import com.github.gzuliyujiang.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds its regions once from the REGIONS string rather than from the library's bundled address
 * file, lays out a title, the linked wheels and a lone OK button, and in show() turns the defaults
 * into wheel indices.
 */
public class AddressPicker extends Dialog {
    /** province:city=county,county|city=county;... */
    static final String REGIONS = "Beijing:Beijing=Dongcheng,Xicheng,Chaoyang,Haidian;"
            + "Shanghai:Shanghai=Huangpu,Xuhui,Pudong;"
            + "Guangdong:Guangzhou=Tianhe,Yuexiu,Haizhu|Shenzhen=Futian,Nanshan,Luohu;"
            + "Zhejiang:Hangzhou=Xihu,Shangcheng,Binjiang|Ningbo=Haishu,Jiangbei";

    private final TextView titleView;
    private final LinkageWheelLayout wheelLayout;
    private final List<ProvinceEntity> provinces = new ArrayList<>();
    private int addressMode = 0;
    private Object[] defaultValue = new Object[3];
    private OnAddressPickedListener listener;

    public AddressPicker(Activity activity) {
        super(activity);
        for (String p : REGIONS.split(";")) {
            String[] pc = p.split(":");
            ProvinceEntity province = new ProvinceEntity(pc[0]);
            for (String c : pc[1].split("\\|")) {
                String[] cc = c.split("=");
                CityEntity city = new CityEntity(cc[0]);
                for (String county : cc[1].split(",")) city.getCountyList().add(new CountyEntity(county));
                province.getCityList().add(city);
            }
            provinces.add(province);
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        titleView = new TextView(activity);
        wheelLayout = new LinkageWheelLayout(activity);
        Button ok = new Button(activity);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> onOk());
        root.addView(titleView);
        root.addView(wheelLayout);
        root.addView(ok);
        setContentView(root);
    }

    /** 0 province, city and county (the only mode the callers use). */
    public void setAddressMode(int addressMode) {
        // Stored but never read, so every mode shows all three wheels, unlike the library, where
        // other modes hide one.
        this.addressMode = addressMode;
    }

    /** Preselects regions given by name or entity. */
    public void setDefaultValue(Object province, Object city, Object county) {
        defaultValue = new Object[]{province, city, county};
    }

    public void setOnAddressPickedListener(OnAddressPickedListener listener) {
        this.listener = listener;
    }

    public LinkageWheelLayout getWheelLayout() {
        return wheelLayout;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public WheelView getFirstWheelView() {
        return wheelLayout.getFirstWheelView();
    }

    public WheelView getSecondWheelView() {
        return wheelLayout.getSecondWheelView();
    }

    public WheelView getThirdWheelView() {
        return wheelLayout.getThirdWheelView();
    }

    private static int indexOf(List<? extends AddressEntity> list, Object value) {
        String name = value instanceof AddressEntity ? ((AddressEntity) value).getName() : String.valueOf(value);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getName().equals(name)) return i;
        }
        return 0;
    }

    @Override
    public void show() {
        int first = indexOf(provinces, defaultValue[0]);
        List<CityEntity> cities = provinces.get(first).getCityList();
        int second = indexOf(cities, defaultValue[1]);
        int third = indexOf(cities.get(second).getCountyList(), defaultValue[2]);
        wheelLayout.setData(provinces, first, second, third);
        super.show();
    }

    private void onOk() {
        dismiss();
        if (listener != null) {
            listener.onAddressPicked(getFirstWheelView().getCurrentItem(), getSecondWheelView().getCurrentItem(), getThirdWheelView().getCurrentItem());
        }
    }
}
