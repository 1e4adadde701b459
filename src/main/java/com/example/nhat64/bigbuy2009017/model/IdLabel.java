/*
 * Plain holder pairing a public integer id with a text label.
 */
package com.example.nhat64.bigbuy2009017.model;

public class IdLabel {
    public int id;
    public String label;

    public IdLabel(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
