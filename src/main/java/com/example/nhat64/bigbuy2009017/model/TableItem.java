/*
 * Holds one table's name, code, status, discount and the code of its area.
 */
package com.example.nhat64.bigbuy2009017.model;

/**
 * A table; status is "green", "red" or "white".
 */
public class TableItem {
    public String name, code, status;
    public int discount, areaCode;

    public TableItem(String name, String code, String status, int discount, int areaCode) {
        this.name = name;
        this.code = code;
        this.status = status;
        this.discount = discount;
        this.areaCode = areaCode;
    }
}
