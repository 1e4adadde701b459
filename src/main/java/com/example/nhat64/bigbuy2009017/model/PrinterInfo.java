package com.example.nhat64.bigbuy2009017.model;

/**
 * One printer row. type: 0 IP, 1 Bluetooth, 2 internal 5501, 3 internal Sunmi. kitchenPrint and
 * billPrint hold the names of the printers chosen for kitchen and bill; the paper values are
 * 0 for 58 mm and 1 for 80 mm.
 */
public class PrinterInfo {
    public String name, address, kitchenPrint, billPrint;
    public int type, kitchenPaper, billPaper;

    public PrinterInfo(String name, String address, int type, String kitchenPrint, String billPrint, int kitchenPaper, int billPaper) {
        this.name = name;
        this.address = address;
        this.type = type;
        this.kitchenPrint = kitchenPrint;
        this.billPrint = billPrint;
        this.kitchenPaper = kitchenPaper;
        this.billPaper = billPaper;
    }
}
