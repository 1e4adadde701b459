package com.example.nhat64.bigbuy2009017.model;

/**
 * One kitchen-slip line: an item with its unsent quantity.
 */
public class BillItem2 {
    public String name, unit, note;
    public int quantity;

    public BillItem2(String name, String unit, String note, int quantity) {
        this.name = name;
        this.unit = unit;
        this.note = note;
        this.quantity = quantity;
    }
}
