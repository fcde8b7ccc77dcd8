// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) city entity.
package com.github.gzuliyujiang.wheelpicker.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A city owning its mutable county list.
 */
public class CityEntity extends AddressEntity {
    private final List<CountyEntity> countyList = new ArrayList<>();

    public CityEntity(String name) {
        super(name);
    }

    public List<CountyEntity> getCountyList() {
        return countyList;
    }
}
