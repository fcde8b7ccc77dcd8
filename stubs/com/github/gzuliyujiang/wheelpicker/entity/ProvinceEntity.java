// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) province entity.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A province owning its mutable city list.
 */
public class ProvinceEntity extends AddressEntity {
    private final List<CityEntity> cityList = new ArrayList<>();

    public ProvinceEntity(String name) {
        super(name);
    }

    public List<CityEntity> getCityList() {
        return cityList;
    }
}
