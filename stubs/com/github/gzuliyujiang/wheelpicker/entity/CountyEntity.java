// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) county entity.
package com.github.gzuliyujiang.wheelpicker.entity;

public class CountyEntity extends AddressEntity {
    public CountyEntity(String name) {
        super(name);
    }
}
