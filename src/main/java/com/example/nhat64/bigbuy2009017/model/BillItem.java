/*
 * Holds one bill line; the constructor derives total as price times quantity, for example 20000 ×
 * 2 = 40000.
 */
package com.example.nhat64.bigbuy2009017.model;

public class BillItem {
    public String code, name, unit;
    public float price, total;
    public int quantity;

    public BillItem(String code, String name, String unit, float price, int quantity) {
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.price = price;
        this.quantity = quantity;
        this.total = price * quantity;
    }
}
