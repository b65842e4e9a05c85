/*
 * Holds one device entry for display: id, name, status, company, two loose name/value pairs, and
 * three groups (A, B, C), each with a boolean flag and four name and four value strings, plus an
 * integer sort key. The accessors only store and return fields, with no checks, so any field may
 * be null or empty. The only logic is compareTo, which orders entries by the order field alone, so
 * sorting a list of these puts them in ascending order of that key.
 */
package com.alsaza.dianxiaobao.entity;

import android.support.annotation.NonNull;

/**
 * The natural ordering looks only at order. Two entries with the same order compare as 0 however
 * the other fields differ, so a sorted set or map keyed on this type keeps only one of them.
 */
public class ItemDeviceData implements Comparable<ItemDeviceData>{
    /**
     * Every String field starts as null and stays null until its setter is called; nothing here
     * supplies defaults.
     */
    private String id;
    private String name;
    /**
     * 状态
     */
    private String status;
    /**
     * 厂商
     */
    private String company;
    /**
     * 名称1
     */
    private String dataName1;
    /**
     * 名称2
     */
    private String dataName2;
    /**
     * 数值1
     */
    private String dataValue1;
    /**
     * 数值2
     */
    private String dataValue2;
    /**
     * The three flags default to false. Nothing in this class links a flag to its group's fields,
     * so any rule tying dataTypeA to the A fields is kept by the code that fills the object.
     */
    private boolean dataTypeA;
    private boolean dataTypeB;
    private boolean dataTypeC;
    /**
     * Each group is sixteen separate fields (four names and four values for A, B and C) rather
     * than arrays. Adding a fifth slot means adding a field, a getter and a setter per group.
     */
    private String dataNameA1;
    private String dataNameA2;
    private String dataNameA3;
    private String dataNameA4;
    private String dataValueA1;
    private String dataValueA2;
    private String dataValueA3;
    private String dataValueA4;
    private String dataNameB1;
    private String dataNameB2;
    private String dataNameB3;
    private String dataNameB4;
    private String dataValueB1;
    private String dataValueB2;
    private String dataValueB3;
    private String dataValueB4;
    private String dataNameC1;
    private String dataNameC2;
    private String dataNameC3;
    private String dataNameC4;
    private String dataValueC1;
    private String dataValueC2;
    private String dataValueC3;
    private String dataValueC4;
    /**
     * Boxed Integer, so it is null until setOrder is called. compareTo unboxes it on both sides,
     * so every entry must have an order before a list of them is sorted, or a NullPointerException
     * is thrown.
     */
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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getDataName1() {
        return dataName1;
    }

    public void setDataName1(String dataName1) {
        this.dataName1 = dataName1;
    }

    public String getDataName2() {
        return dataName2;
    }

    public void setDataName2(String dataName2) {
        this.dataName2 = dataName2;
    }

    public String getDataValue1() {
        return dataValue1;
    }

    public void setDataValue1(String dataValue1) {
        this.dataValue1 = dataValue1;
    }

    public String getDataValue2() {
        return dataValue2;
    }

    public void setDataValue2(String dataValue2) {
        this.dataValue2 = dataValue2;
    }

    public boolean isDataTypeA() {
        return dataTypeA;
    }

    public void setDataTypeA(boolean dataTypeA) {
        this.dataTypeA = dataTypeA;
    }

    public boolean isDataTypeB() {
        return dataTypeB;
    }

    public void setDataTypeB(boolean dataTypeB) {
        this.dataTypeB = dataTypeB;
    }

    public boolean isDataTypeC() {
        return dataTypeC;
    }

    public void setDataTypeC(boolean dataTypeC) {
        this.dataTypeC = dataTypeC;
    }

    public String getDataNameA1() {
        return dataNameA1;
    }

    public void setDataNameA1(String dataNameA1) {
        this.dataNameA1 = dataNameA1;
    }

    public String getDataNameA2() {
        return dataNameA2;
    }

    public void setDataNameA2(String dataNameA2) {
        this.dataNameA2 = dataNameA2;
    }

    public String getDataNameA3() {
        return dataNameA3;
    }

    public void setDataNameA3(String dataNameA3) {
        this.dataNameA3 = dataNameA3;
    }

    public String getDataNameA4() {
        return dataNameA4;
    }

    public void setDataNameA4(String dataNameA4) {
        this.dataNameA4 = dataNameA4;
    }

    public String getDataValueA1() {
        return dataValueA1;
    }

    public void setDataValueA1(String dataValueA1) {
        this.dataValueA1 = dataValueA1;
    }

    public String getDataValueA2() {
        return dataValueA2;
    }

    public void setDataValueA2(String dataValueA2) {
        this.dataValueA2 = dataValueA2;
    }

    public String getDataValueA3() {
        return dataValueA3;
    }

    public void setDataValueA3(String dataValueA3) {
        this.dataValueA3 = dataValueA3;
    }

    public String getDataValueA4() {
        return dataValueA4;
    }

    public void setDataValueA4(String dataValueA4) {
        this.dataValueA4 = dataValueA4;
    }

    public String getDataNameB1() {
        return dataNameB1;
    }

    public void setDataNameB1(String dataNameB1) {
        this.dataNameB1 = dataNameB1;
    }

    public String getDataNameB2() {
        return dataNameB2;
    }

    public void setDataNameB2(String dataNameB2) {
        this.dataNameB2 = dataNameB2;
    }

    public String getDataNameB3() {
        return dataNameB3;
    }

    public void setDataNameB3(String dataNameB3) {
        this.dataNameB3 = dataNameB3;
    }

    public String getDataNameB4() {
        return dataNameB4;
    }

    public void setDataNameB4(String dataNameB4) {
        this.dataNameB4 = dataNameB4;
    }

    public String getDataValueB1() {
        return dataValueB1;
    }

    public void setDataValueB1(String dataValueB1) {
        this.dataValueB1 = dataValueB1;
    }

    public String getDataValueB2() {
        return dataValueB2;
    }

    public void setDataValueB2(String dataValueB2) {
        this.dataValueB2 = dataValueB2;
    }

    public String getDataValueB3() {
        return dataValueB3;
    }

    public void setDataValueB3(String dataValueB3) {
        this.dataValueB3 = dataValueB3;
    }

    public String getDataValueB4() {
        return dataValueB4;
    }

    public void setDataValueB4(String dataValueB4) {
        this.dataValueB4 = dataValueB4;
    }

    public String getDataNameC1() {
        return dataNameC1;
    }

    public void setDataNameC1(String dataNameC1) {
        this.dataNameC1 = dataNameC1;
    }

    public String getDataNameC2() {
        return dataNameC2;
    }

    public void setDataNameC2(String dataNameC2) {
        this.dataNameC2 = dataNameC2;
    }

    public String getDataNameC3() {
        return dataNameC3;
    }

    public void setDataNameC3(String dataNameC3) {
        this.dataNameC3 = dataNameC3;
    }

    public String getDataNameC4() {
        return dataNameC4;
    }

    public void setDataNameC4(String dataNameC4) {
        this.dataNameC4 = dataNameC4;
    }

    public String getDataValueC1() {
        return dataValueC1;
    }

    public void setDataValueC1(String dataValueC1) {
        this.dataValueC1 = dataValueC1;
    }

    public String getDataValueC2() {
        return dataValueC2;
    }

    public void setDataValueC2(String dataValueC2) {
        this.dataValueC2 = dataValueC2;
    }

    public String getDataValueC3() {
        return dataValueC3;
    }

    public void setDataValueC3(String dataValueC3) {
        this.dataValueC3 = dataValueC3;
    }

    public String getDataValueC4() {
        return dataValueC4;
    }

    public void setDataValueC4(String dataValueC4) {
        this.dataValueC4 = dataValueC4;
    }

    public Integer getOrder() {
        return order;
    }

    /**
     * Accepts null, but an entry left with null order cannot take part in a sort.
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    /**
     * Example: an entry with order 3 compared to one with order 5 gives a negative result, so the
     * first sorts ahead. Equal orders give 0, and Collections.sort, which is stable, then keeps
     * the two in their input order.
     */
    @Override
    public int compareTo(@NonNull ItemDeviceData data) {
        // Integer.compareTo returns the sign directly instead of subtracting, so extreme values
        // cannot overflow into the wrong sign.
        return this.getOrder().compareTo(data.getOrder());
    }
}
