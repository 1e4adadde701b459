/*
 * Public-field holder for a menu item's text attributes and its price, tax and cost as floats.
 */
package com.example.nhat64.bigbuy2009017.model;

public class MenuItem2 {
    public String name,code,group,description,category,unit,barcode;
    public float price,tax,cost;

    /**
     * Arguments come in a different order from the fields, with barcode third and tax and cost
     * last.
     */
    public MenuItem2(String code,  String name, String barcode, String description, String category, float price, String unit, String group, float tax, float cost) {
        this.name = name;
        this.code = code;
        this.group = group;
        this.price = price;
        this.tax = tax;
        this.description = description;
        this.category = category;
        this.cost = cost;
        this.unit = unit;
        this.barcode = barcode;
    }
}
