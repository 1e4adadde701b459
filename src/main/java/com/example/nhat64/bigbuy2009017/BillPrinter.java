/*
 * Prints bills and order slips: printBill goes through a header, table and staff lines, the item
 * table and the totals, while printOrder prints the table name, print time and item rows, then
 * cuts. Both return at once when skip is true. Most text is read from static views and fields of
 * frag_ct_hd_preview_code and frag_table_khuvuc_code, not passed in. Padding is measured with
 * displayWidth, and the int fields serve as font sizes.
 */
package com.example.nhat64.bigbuy2009017;

import android.content.Context;
import android.os.RemoteException;

import com.example.nhat64.bigbuy2009017.frag.frag_ct_hd_preview_code;
import com.example.nhat64.bigbuy2009017.frag.frag_table_khuvuc_code;
import com.example.nhat64.bigbuy2009017.model.BillItem;
import com.example.nhat64.bigbuy2009017.model.BillItem2;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Formats bills and order slips as fixed-column text and sends them to the printer service
 * (IWoyouService) that MainActivity binds and hands in.
 * Every layout choice branches on paperWidth being 0 or 1.
 */
public class BillPrinter {
    /**
     * These five values are passed to printTextWithFont as font sizes, not column counts; on
     * paperWidth 1, printOrder sets feedLines to 30 and footerWidth to 33, and later calls on this
     * instance keep those values.
     */
    int titleWidth = 36;
    int headerWidth = 38;
    int bodyWidth = 31;
    int footerWidth = 26;
    int feedLines = 35;

    private IWoyouService printer;

    public BillPrinter(Context mContext, IWoyouService printer) {
        this.printer = printer;
    }

    /**
     * Counts each character in U+4E00–U+9FA5 as two columns, so "ab中" becomes "abSH" and measures
     * 4; precomposed accented letters count as one.
     */
    private int displayWidth(String text) {
        return text.replaceAll("[\\u4e00-\\u9fa5]", "SH").length();
    }

    private String spaces(int count) {
        // A negative count, as when text is wider than its column, yields an empty string, so the
        // text runs on unpadded.
        if (count < 0) {
            count = 0;
        }
        String result = "";
        for (int index = 0; index < count; index++) {
            result = result + " ";
        }
        return result;
    }

    /**
     * Column stops are 31, 42 and 53 on paperWidth 0 and 18, 28 and 35 otherwise; name is padded
     * to the first stop, unitPrice follows, and qty and total end at the second and third stops.
     */
    private void printItemRow(int paperWidth, int fontSize, String name, String qty, String unitPrice, String total) {
        int quantityPos;
        int unitPricePos;
        int totalPos;
        if (paperWidth == 0) {
            quantityPos = 31;
            unitPricePos = 42;
            totalPos = 53;
        } else {
            quantityPos = 18;
            unitPricePos = 28;
            totalPos = 35;
        }
        StringBuffer line = new StringBuffer();
        int nameWidth = displayWidth(name);
        // A name wider than quantityPos - 1 columns loses its last characters until it fits them.
        while (nameWidth > quantityPos - 1) {
            name = name.substring(0, name.length() - 1);
            nameWidth = displayWidth(name);
        }
        line.setLength(0);
        // Example, paperWidth 1, name "Tra", unitPrice "25,000", qty "2", total "50,000": 15
        // spaces put unitPrice at column 18, 3 spaces end qty at 28, 1 space ends total at 35.
        line.append(name).append(spaces(quantityPos - displayWidth(name))).append(unitPrice).append(spaces((unitPricePos - quantityPos) - displayWidth(unitPrice) - displayWidth("" + qty))).append(qty).append(spaces((totalPos - unitPricePos) - displayWidth(total))).append(total);
        try {
            this.printer.setAlignment(0, null);
            this.printer.sendRawData(boldOff(), null);
            // Rows print three sizes above the caller's fontSize, with bold sent off first.
            this.printer.printTextWithFont(line.toString() + "\n", "", fontSize + 3, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads so right ends at column lineWidth, e.g. lineWidth 25 with "Bàn 5" and "NV 01" gives 15
     * spaces; RemoteException reaches the caller.
     */
    private void printLeftRight(String left, String right, int lineWidth, int fontSize) throws RemoteException {
        StringBuffer line = new StringBuffer();
        line.setLength(0);
        line.append(left).append(spaces(lineWidth - displayWidth(right) - displayWidth(left))).append(right);
        this.printer.setAlignment(0, null);
        this.printer.sendRawData(boldOff(), null);
        this.printer.printTextWithFont(line.toString() + "\n", "", fontSize, null);
    }

    private void printPrefixRow(String prefix, String middle, String value, int fontSize) {
        StringBuffer line = new StringBuffer();
        // Over two columns, the prefix keeps its first two characters, so quantity 125 prints as
        // 12; it is padded to three columns, then middle and value follow with no gap, e.g. "3",
        // "Pho", "[it]" gives "3  Pho[it]".
        if (displayWidth(prefix) > 2) {
            prefix = prefix.substring(0, 2);
        }
        line.setLength(0);
        line.append(prefix).append(spaces(3 - displayWidth(prefix))).append(middle).append(value);
        try {
            this.printer.setAlignment(0, null);
            this.printer.sendRawData(boldOff(), null);
            this.printer.printTextWithFont(line.toString() + "\n", "", fontSize, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * One printPrefixRow per item after a separator, so an empty list prints only the separator;
     * wide paper uses font 34 and sets footerWidth to 33.
     */
    private void printOrderItems(ArrayList<BillItem2> items, int paperWidth) throws RemoteException {
        int fontSize;
        String separator;
        if (paperWidth == 1) {
            footerWidth = 33;
            fontSize = 34;
            separator = "---------------------------------------------";
        } else {
            separator = "-------------------------------";
            fontSize = 30;
        }
        this.printer.printText(separator + "\n", null);
        for (int index = 0; index < items.size(); index++) {
            printPrefixRow("" + items.get(index).quantity, items.get(index).name, "[" + items.get(index).note + "]", fontSize);
        }
    }

    // ESC E 0: bold off
    private byte[] boldOff() {
        return new byte[]{27, 69, 0};
    }

    /**
     * An empty list still prints the heading row between separators, since rows are framed by
     * separators before and after the loop.
     */
    private void printItems(ArrayList<BillItem> items, int paperWidth) throws RemoteException {
        int fontSize;
        String separator;
        if (paperWidth == 1) {
            fontSize = 31;
            separator = "---------------------------------------------";
        } else {
            separator = "-------------------------------";
            fontSize = 25;
        }
        this.printer.printText("\n", null);
        this.printer.printText(separator + "\n", null);
        printItemRow(paperWidth, fontSize, "", "SL", "\u0110.GI\u00c1", "T.TI\u1ec0N");
        this.printer.printText(separator + "\n", null);
        for (int index = 0; index < items.size(); index++) {
            String name;
            String quantity;
            String price;
            if (paperWidth == 1) {
                name = items.get(index).name;
                quantity = items.get(index).quantity + " " + items.get(index).unit;
                // getIntegerInstance rounds to a whole number and groups digits by the default
                // locale.
                price = "" + NumberFormat.getIntegerInstance().format(items.get(index).price);
            } else {
                name = items.get(index).name;
                quantity = "" + items.get(index).quantity;
                price = "" + NumberFormat.getIntegerInstance().format(items.get(index).price);
            }
            printItemRow(paperWidth, fontSize, name, quantity, price, NumberFormat.getIntegerInstance().format(items.get(index).total));
        }
        this.printer.printText(separator + "\n", null);
    }

    // ESC E 15: bold on
    private byte[] boldOn() {
        return new byte[]{27, 69, 15};
    }

    /**
     * Prints three preview view texts centered, then the bill title in bold between blank lines;
     * those static views must already hold the current bill.
     */
    private void printHeader() {
        try {
            this.printer.setAlignment(1, null);
            this.printer.sendRawData(boldOff(), null);
            this.printer.printTextWithFont(frag_ct_hd_preview_code.customerNameView.getText() + "\n", "", headerWidth, null);
            this.printer.printTextWithFont(frag_ct_hd_preview_code.addressView.getText() + "\n", "", bodyWidth, null);
            this.printer.printTextWithFont(frag_ct_hd_preview_code.phoneView.getText() + "\n", "", bodyWidth, null);
            // Bold stays on after this returns; each row helper sends bold off before its text.
            this.printer.sendRawData(boldOn(), null);
            this.printer.lineWrap(1, null);
            this.printer.printTextWithFont("BILL THANH TO\u00c1N\n", "", titleWidth, null);
            this.printer.lineWrap(1, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The table line uses feedLines and the time line footerWidth as font sizes, each padded as a
     * left-only line before the item rows.
     */
    public void printOrder(ArrayList<BillItem2> items, int paperWidth, boolean skip) {
        if (skip) {
            return;
        }
        int lineWidth = 30;
        try {
            if (paperWidth == 1) {
                this.footerWidth = 33;
                feedLines = 30;
                lineWidth = 37;
            }
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            printLeftRight("B\u00e0n " + frag_table_khuvuc_code.tableName, "", lineWidth, feedLines);
            printLeftRight("Gi\u1edd in: " + format.format(new Date(System.currentTimeMillis())), "", lineWidth, this.footerWidth);
            printOrderItems(items, paperWidth);
            this.printer.lineWrap(1, null);
            this.printer.cutPaper(null);
            if (paperWidth == 0) {
                this.printer.printTextWithFont("\n\n\n\n\n", "", bodyWidth, null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * A RemoteException from printLeftRight or printItems skips everything after it; printHeader
     * catches its own.
     */
    public void printBill(ArrayList<BillItem> items, int paperWidth, boolean skip, String billNumber) {
        if (skip) {
            return;
        }
        try {
            printHeader();
            int lineWidth = 25;
            if (paperWidth == 1) {
                lineWidth = 37;
            }
            printLeftRight("B\u00e0n " + frag_ct_hd_preview_code.tableNameView.getText(), "NV " + frag_ct_hd_preview_code.userNameView.getText(), lineWidth, 30);
            if (paperWidth == 1) {
                printLeftRight("S\u1ed1: " + billNumber, "" + frag_ct_hd_preview_code.timeoutView.getText(), lineWidth, 30);
            } else {
                this.printer.printTextWithFont("S\u1ed1: " + billNumber + "\n", "", bodyWidth, null);
                this.printer.printTextWithFont("L\u00fac: " + frag_ct_hd_preview_code.timeoutView.getText(), "", this.footerWidth, null);
            }
            printItems(items, paperWidth);
            this.printer.lineWrap(1, null);
            // The đ sign is appended to the item and final totals but not the discount, which
            // carries its own unit text.
            printLeftRight("Ti\u1ec1n m\u00f3n ", frag_ct_hd_preview_code.totalView.getText() + "\u0111", lineWidth, 30);
            printLeftRight("Gi\u1ea3m gi\u00e1 ",
                    frag_ct_hd_preview_code.discountPreView.getText().toString() + frag_ct_hd_preview_code.discountUnitPreView.getText().toString(), lineWidth,
                    30);
            printLeftRight("Th\u00e0nh ti\u1ec1n ", frag_ct_hd_preview_code.finalTotalView.getText() + "\u0111", lineWidth, 30);
            // Narrow paper ends with a two-line thank-you and five blank lines without a cut; wide
            // paper prints it on one line, feeds two lines and cuts.
            if (paperWidth == 0) {
                this.printer.lineWrap(1, null);
                this.printer.setAlignment(1, null);
                this.printer.printTextWithFont("H\u00e2n h\u1ea1nh \u0111\u01b0\u1ee3c ph\u1ee5c v\u1ee5\nqu\u00fd kh\u00e1ch\n", "", 28.0F, null);
                this.printer.printTextWithFont("\n\n\n\n\n", "", feedLines, null);
            } else {
                this.printer.lineWrap(1, null);
                this.printer.setAlignment(1, null);
                this.printer.printTextWithFont("H\u00e2n h\u1ea1nh \u0111\u01b0\u1ee3c ph\u1ee5c v\u1ee5 qu\u00fd kh\u00e1ch\n", "", bodyWidth, null);
                this.printer.lineWrap(2, null);
                this.printer.cutPaper(null);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
