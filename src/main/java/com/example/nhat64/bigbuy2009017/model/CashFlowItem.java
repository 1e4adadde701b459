package com.example.nhat64.bigbuy2009017.model;

/**
 * One row of moneys; type 1 is income, 0 expense. Code 9999 marks the day's sales row.
 */
public class CashFlowItem {
    public int code, type, money;
    public String comment, time;

    public CashFlowItem(int code, int type, int money, String comment, String time) {
        this.code = code;
        this.type = type;
        this.money = money;
        this.comment = comment;
        this.time = time;
    }
}
