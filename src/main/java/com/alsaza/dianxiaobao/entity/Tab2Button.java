/*
 * Holds the texts of one reading button and sorts ascending by order.
 */
package com.alsaza.dianxiaobao.entity;

import android.support.annotation.NonNull;

/**
 * One reading button of the device detail: value1 name, value2 value, value3 dataId, value4 series name. Buttons sort by order.
 */
public class Tab2Button implements Comparable<Tab2Button> {
    private Integer order;
    private String value1;
    private String value2;
    private String value3;
    private String value4;

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getValue1() {
        return value1;
    }

    public void setValue1(String value1) {
        this.value1 = value1;
    }

    public String getValue2() {
        return value2;
    }

    public void setValue2(String value2) {
        this.value2 = value2;
    }

    public String getValue3() {
        return value3;
    }

    public void setValue3(String value3) {
        this.value3 = value3;
    }

    public String getValue4() {
        return value4;
    }

    public void setValue4(String value4) {
        this.value4 = value4;
    }

    /**
     * Ascending by order, for example 2, 0, 1 becomes 0, 1, 2. Equal orders compare as 0, so a
     * stable sort such as Collections.sort keeps them in input order. Both orders must be non-null
     * or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(@NonNull Tab2Button other) {
        return this.getOrder().compareTo(other.getOrder());
    }
}
