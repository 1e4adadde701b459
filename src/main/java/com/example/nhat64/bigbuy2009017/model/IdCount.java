/*
 * Holds a public integer id paired with a text label.
 */
package com.example.nhat64.bigbuy2009017.model;

public class IdCount {
    public int id;
    public String label;

    public IdCount(int id, String label) {
        this.id = id;
        this.label = label;
    }
}
