package com.example.nhat64.bigbuy2009017.model;

/**
 * One order line of a table: served is the quantity already sent to the kitchen, pending the
 * quantity not yet sent.
 */
public class OrderDetailItem {
    public String id, code, name, unit, note;
    public float price;
    public int served, pending;

    public OrderDetailItem(String id, String code, String name, String unit, float price, String note, int served, int pending) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.unit = unit;
        this.price = price;
        this.note = note;
        this.served = served;
        this.pending = pending;
    }
}
