/*
 * Holds one device data point and sorts ascending by order, so a list of points can be put in slot
 * order with Collections.sort.
 */
package com.alsaza.dianxiaobao.entity;

import android.support.annotation.NonNull;

/**
 * One data point of a device: its id, name, value with unit, and its slot order. Points sort by order.
 */
public class ItemDataPoint implements Comparable<ItemDataPoint> {
    private String id;
    private String name;
    private String value;
    private Integer order;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Ascending by order: points with orders 3, 1, 2 sort to 1, 2, 3. Both orders must be
     * non-null, since a null one throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull ItemDataPoint other) {
        return this.getOrder().compareTo(other.getOrder());
    }
}
