/*
 * Holds a menu item's code and name together with its remaining amount.
 */
package com.example.nhat64.bigbuy2009017.model;

public class PaymentHistoryItem {
    public String menuCode, menuName;
    public int remain;

    public PaymentHistoryItem(String menuCode, String menuName, int remain) {
        this.menuCode = menuCode;
        this.menuName = menuName;
        this.remain = remain;
    }
}
