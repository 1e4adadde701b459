package com.example.nhat64.bigbuy2009017.model;

public class IdCount {
    public int count;
    public String label;

    /**
     * The first argument is stored in count.
     */
    public IdCount(int id, String label) {
        this.count = id;
        this.label = label;
    }
}
