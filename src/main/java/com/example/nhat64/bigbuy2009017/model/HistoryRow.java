/*
 * Holds one stock history line of a menu item at a time: the opening amount, the amounts in, out
 * and sold, and what remains.
 */
package com.example.nhat64.bigbuy2009017.model;

public class HistoryRow {
    public String menuName, time;
    public int opening, stockIn, stockOut, sale, remain;

    public HistoryRow(String menuName, String time, int opening, int stockIn, int stockOut, int sale, int remain) {
        this.menuName = menuName;
        this.time = time;
        this.opening = opening;
        this.stockIn = stockIn;
        this.stockOut = stockOut;
        this.sale = sale;
        this.remain = remain;
    }
}
