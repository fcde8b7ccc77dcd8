// Stands in for the AndroidPicker (com.github.gzuliyujiang.wheelpicker) address entity: a named region.
package com.github.gzuliyujiang.wheelpicker.entity;

public class AddressEntity {
    private final String name;

    public AddressEntity(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
