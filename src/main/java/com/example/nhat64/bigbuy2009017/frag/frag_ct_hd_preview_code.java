/*
 * Shows the bill for the current table, applies a discount, and either prints a temporary bill or
 * records the payment. showBillPreview merges the order lines into the static mergedItems, sums
 * them into subtotal and applies the discount through calcDiscount. payBill then saves a pays row,
 * prints the captured printLayout, deletes the table's order items and records stock movements for
 * each merged line. Printing turns a view into a grayscale bitmap and converts it to printer
 * bytes. It then sends them by the configured printer type: 0 through NetworkPrinter, 1 through
 * frag_setup_code.mService, 2 through ZkcClient, and 3 through BillPrinter. A StatusThread polls
 * printer status and posts each reading to printerHandler on the main thread.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import printer.serial.api.PrinterStatusReader;
import app.service.ZkcClient;

import com.example.nhat64.bigbuy2009017.BillPrinter;
import com.example.nhat64.bigbuy2009017.LicenseUtil;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.NetworkPrinter;
import com.example.nhat64.bigbuy2009017.ReportUploadTask;
import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.Library.NonScrollListView;
import com.example.nhat64.bigbuy2009017.adapter.MenuOrderPreviewAdapter;
import com.example.nhat64.bigbuy2009017.model.BillItem;
import com.example.nhat64.bigbuy2009017.model.OrderDetailItem;
import com.example.nhat64.bigbuy2009017.print.BitmapPrintConverter;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;

public class frag_ct_hd_preview_code extends Fragment {
    /**
     * Bill lines currently shown. showBillPreview and showBill replace the list;
     * buildOrderStrings, payBill and type-3 bill printing read it. Being static, it is shared
     * across instances.
     */
    static ArrayList<BillItem> mergedItems = new ArrayList<BillItem>();
    Button tempBillButton, discountButton, discountCancelButton, discountOkButton, payButton;
    /**
     * Shown when a bill is reprinted or printed as a temporary bill, and hidden by showBillPreview
     * for a fresh bill.
     */
    public static TextView reprintText;
    NonScrollListView itemListView;
    MenuOrderPreviewAdapter itemAdapter;
    /**
     * Static references to the views inflated in onCreateView, so they are reachable without the
     * fragment instance and hold whatever the last inflated layout set.
     */
    static public TextView tableNameView, timeoutView, customerNameView, phoneView, addressView, totalView,
            discountUnitPreView, discountPreView, billNumberView, userNameView, footer1View, footer2View, finalTotalView;
    TextView discountUnitView;
    EditText edt2;
    /**
     * kt2 holds the trimmed discount text. discountUnit becomes "%" when that text has fewer than
     * 3 characters and becomes empty otherwise.
     */
    String kt2 = "0", discountUnit = "..";
    /**
     * Selects the screen showMenuForMode returns to: "billSelectday", "billtoday" or "order". Any
     * other value only hides the confirm bar and menu items.
     */
    public String screenMode = "";
    LinearLayout billLayout, linearGiamgia, printLayout, linearXacnhan;
    /**
     * header and trailer are written before and after the image bytes in sendToPrinter. Both are
     * empty here, so the data is sent unwrapped.
     */
    byte[] header = {};
    byte[] trailer = {};
    private PrinterStatusReader statusReader = null;
    NetworkPrinter printerDriver;
    /**
     * Set by printerHandler on connection messages.
     */
    int printerState = 0;
    StatusThread statusThread = null;
    Handler mainHandler = new Handler();
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Sum of mergedItems totals, computed in showBillPreview. savePayment stores it as rawmoney,
     * and the discount OK button uses it as the base.
     */
    float subtotal = 0;

    /**
     * Values below 100 are read as a percentage and values of 100 or more as an absolute amount,
     * both in calcDiscount and updateFinalAmount.
     */
    float discountValue = 0;
    /**
     * Result of the last discount calculation; savePayment writes it to the money column.
     */
    float finalAmount = 0;

    /**
     * Table whose order items deleteOrderItems removes and whose code savePayment stores.
     */
    static String currentTableCode;
    /**
     * Comma-delimited lists with a leading and trailing comma, rebuilt by buildOrderStrings before
     * each save.
     */
    String itemCodes = ",", itemCounts = ",", itemPrices = ",";
    /**
     * Loop state of payBill's stock update, kept in static fields.
     */
    static int currentIndex;
    static int currentQuantity;
    static String currentItemCode;
    @SuppressLint("HandlerLeak")
    private final Handler printerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    printerState = 0;
                    if (statusThread != null) {
                        statusThread.interrupt();
                    }
                    // Interrupting the previous poller ends its loop at its next sleep, so only
                    // the new thread keeps posting readings.
                    statusThread = new StatusThread();
                    statusThread.start();
                    MainActivity.printerWifiOffItem.setVisible(false);
                    MainActivity.printerWifiOnItem.setVisible(true);
                    return;
                case 1:
                    MainActivity.printerWifiOffItem.setVisible(false);
                    MainActivity.printerWifiOnItem.setVisible(true);
                    if (printerState == 0) {
                        printerState = 1;
                        return;
                    }
                    return;
                case 2:
                    printerState = 0;
                    MainActivity.printerWifiOffItem.setVisible(true);
                    MainActivity.printerWifiOnItem.setVisible(false);
                    if (printerState == 0) {
                        printerState = 1;
                        return;
                    }
                    return;
                case 4:
                    printerState = 0;
                    MainActivity.printerWifiOffItem.setVisible(true);
                    MainActivity.printerWifiOnItem.setVisible(false);
                    if (printerState == 0) {
                        printerState = 1;
                        return;
                    }
                    return;
                // msg.obj is the Integer posted by StatusThread. It is parsed through toString and
                // cast to byte, so only the low 8 bits are tested; for example, 0x40 shifted right
                // by 6 gives 1 and shows the toast.
                case 6:
                    // bit 6 of the status byte reports missing paper
                    if ((1 & (((byte) Integer.parseInt(msg.obj.toString())) >> 6)) == 1) {
                        Toast.makeText(getActivity(), "The printer has no paper", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    // Merges order lines with the same item code and price into one bill line
    private ArrayList<BillItem> mergeBillItems(ArrayList<OrderDetailItem> source) {
        ArrayList<BillItem> result = new ArrayList<>();
        for (int i = 0; i < source.size(); i++) {
            String code = source.get(i).code;
            String name = source.get(i).name;
            String unit = source.get(i).unit;
            // A line's quantity counts both pending and served units.
            int quantity = source.get(i).pending + source.get(i).served;
            float price = source.get(i).price;
            boolean isNew = true;
            int index = 0;
            // Linear search over the lines merged so far. The first line with the same code and an
            // equal price absorbs the quantity and has its total recomputed. For example, A@10 x2,
            // A@10 x1 and A@12 x1 become A@10 x3 (total 30) and A@12 x1. Result order follows
            // first appearance.
            while (true) {
                if (index >= result.size()) {
                    break;
                } else if (code.equals(result.get(index).code) && price == result.get(index).price) {
                    result.get(index).quantity = result.get(index).quantity + quantity;
                    result.get(index).total = result.get(index).quantity * result.get(index).price;
                    isNew = false;
                    break;
                } else {
                    index++;
                }
            }
            if (isNew) {
                result.add(new BillItem(code, name, unit, price, quantity));
            }
        }
        return result;
    }

    /**
     * Returns max(pay_id) + 1 over rows with del <= 0; a max of 41 gives 42. showBillPreview calls
     * it for the displayed number and savePayment calls it again for the stored id.
     */
    public static int nextPayId() {
        Cursor cursor = frag_login_code.database.rawQuery("select max(pay_id) from pays where del<=0", null);
        if (cursor.getCount() == 0) {
            cursor.close();
            return 1;
        }
        cursor.moveToPosition(0);
        int payId = cursor.getInt(0) + 1;
        cursor.close();
        return payId;
    }

    private void printReceipt(Bitmap receiptBitmap, String printerType) {
        // Raster width passed to the converter: 384 by default, or 570 when the paper-feed setting
        // of the chosen printer kind equals 1.
        int paperWidth = 384;
        // printerType "bill" selects the bill printer settings, and the empty string selects the
        // kitchen printer settings.
        if (printerType.equals("bill") && frag_setup_code.billPaperFeed == 1) {
            paperWidth = 570;
        }
        if (printerType.equals("") && frag_setup_code.kitchenPaperFeed == 1) {
            paperWidth = 570;
        }

        if (receiptBitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            receiptBitmap.compress(Bitmap.CompressFormat.PNG, 1, byteArrayOutputStream);
            // Converts the bitmap into the byte stream the byte-based printer paths write.
            byte[] imageData = BitmapPrintConverter.toPrintBytes(receiptBitmap, paperWidth, 0);
            if (printerType.equals("bill")) {
                // Type 1: if tryPrintBytes reports a failed connect, the same bytes are retried
                // once after 5000 ms through mainHandler.
                if (frag_setup_code.billPrinterType == 1 && !tryPrintBytes(imageData, "bill")) {
                    mainHandler.postDelayed(new RetryPrintTask(imageData, "bill"), 5000);
                }
                // Type 0 goes over the network socket, with up to three attempts inside
                // sendToPrinter.
                if (frag_setup_code.billPrinterType == 0) {
                    sendToPrinter(imageData, "bill");
                }
                if (frag_setup_code.billPrinterType == 2) {
                    // Type 2 prints the bitmap only when the ZkcClient service reports "Normal". A
                    // "no paper/" status shows a toast, and a RemoteException shows a not-found
                    // toast.
                    try {
                        String status = ZkcClient.service.getSerialNo();
                        if (status.equals("Normal")) {
                            MainActivity.setupFragment.printBitmap(receiptBitmap);
                        } else if (status.equals("no paper/")) {
                            Toast.makeText(getActivity(), "Không có giấy in", Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                        Toast.makeText(getActivity(), "Không thấy máy in,", Toast.LENGTH_SHORT).show();
                    }
                }
                // Type 3 does not use the bitmap: it passes mergedItems and the displayed bill
                // number to the BillPrinter helper, if one exists.
                if (frag_setup_code.billPrinterType == 3) {
                    BillPrinter billPrinter = MainActivity.printerHelper;
                    if (billPrinter != null) {
                        billPrinter.printBill(mergedItems, frag_setup_code.billPaperFeed, MainActivity.skipPrinting, billNumberView.getText().toString());
                    }
                }
            }
            // The kitchen path uses the same dispatch with the kitchen settings. Its type-3 branch
            // prints frag_ct_oder_code.listInBep instead of the bill lines.
            if (printerType.equals("")) {
                if (frag_setup_code.kitchenPrinterType == 1 && !tryPrintBytes(imageData, "")) {
                    mainHandler.postDelayed(new RetryPrintTask(imageData, ""), 5000);
                }
                if (frag_setup_code.kitchenPrinterType == 0) {
                    sendToPrinter(imageData, "");
                }
                if (frag_setup_code.kitchenPrinterType == 2) {
                    try {
                        String status = ZkcClient.service.getSerialNo();
                        if (status.equals("Normal")) {
                            MainActivity.setupFragment.printBitmap(receiptBitmap);
                        } else if (status.equals("no paper/")) {
                            Toast.makeText(getActivity(), "Không có giấy in", Toast.LENGTH_SHORT).show();
                        }
                    } catch (RemoteException e) {
                        Toast.makeText(getActivity(), "Không thấy máy in,", Toast.LENGTH_SHORT).show();
                    }
                }
                if (frag_setup_code.kitchenPrinterType == 3) {
                    BillPrinter billPrinter = MainActivity.printerHelper;
                    if (billPrinter != null) {
                        billPrinter.printOrder(frag_ct_oder_code.listInBep, frag_setup_code.kitchenPaperFeed, MainActivity.skipPrinting);
                        Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * One delayed retry of a byte print. Its result is ignored and any exception is only logged,
     * so no further retry follows.
     */
    public class RetryPrintTask implements Runnable {
        byte[] data;
        String printerType;

        public RetryPrintTask(byte[] imageData, String printerType) {
            data = imageData;
            this.printerType = printerType;
        }

        @Override
        public void run() {
            try {
                tryPrintBytes(data, printerType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true when the chosen printer is disabled or after a write attempt, and false only
     * when connectPrinter fails. State 3 is treated as connected. Otherwise it reconnects once and
     * writes only if the state is then 3, still returning true, so the caller schedules no retry.
     */
    private boolean tryPrintBytes(byte[] data, String printerType) {
        String printerAddress = "";
        if (printerType.equals("")) {
            if (!frag_setup_code.kitchenPrinterEnabled) {
                Toast.makeText(getActivity(), printerAddress, Toast.LENGTH_SHORT).show();
                return true;
            }
            printerAddress = frag_setup_code.kitchenPrinterAddress;
        }
        if (printerType.equals("bill")) {
            if (!frag_setup_code.billPrinterEnabled) {
                Toast.makeText(getActivity(), printerAddress, Toast.LENGTH_SHORT).show();
                return true;
            }
            printerAddress = frag_setup_code.billPrinterAddress;
        }
        if (!MainActivity.setupFragment.connectPrinter(printerAddress)) {
            return false;
        }
        if (frag_setup_code.mService.getState() == 3) {
            frag_setup_code.mService.write(data);
        } else {
            MainActivity.setupFragment.connectPrinter(printerAddress);
            Toast.makeText(getActivity(), "" + printerAddress, Toast.LENGTH_SHORT).show();
            if (frag_setup_code.mService.getState() == 3) {
                frag_setup_code.mService.write(data);
            }
        }
        return true;
    }

    /**
     * Network printing. When the printer is enabled, the host is set to the configured address and
     * header, data and trailer are sent as one buffer. Writes to a ByteArrayOutputStream do not
     * fail in practice, so the catch only logs.
     */
    private void sendToPrinter(byte[] data, String printerType) {
        String printerAddress = "";
        if (printerType.equals("bill")) {
            if (!frag_setup_code.billPrinterEnabled) {
                Toast.makeText(getActivity(), printerAddress, Toast.LENGTH_SHORT).show();
                return;
            }
            printerAddress = frag_setup_code.billPrinterAddress;
        }
        if (printerType.equals("")) {
            printerAddress = frag_setup_code.kitchenPrinterAddress;
            if (!frag_setup_code.kitchenPrinterEnabled) {
                Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        Toast.makeText(getActivity(), printerAddress, Toast.LENGTH_SHORT).show();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            byteArrayOutputStream.write(header);
            byteArrayOutputStream.write(data);
            byteArrayOutputStream.write(trailer);
            byteArrayOutputStream.write(new byte[]{});
            byteArrayOutputStream.write(new byte[]{});
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] completeData = byteArrayOutputStream.toByteArray();
        // Up to three attempts. Each attempt sets the host, opens the socket and writes. Success
        // closes the socket and returns. A failed write on a dropped connection reopens the socket
        // and writes once more, returning if that works. Exceptions are logged and the next
        // attempt follows, and after three failures the method returns without notice.
        int attemptCount = 0;
        while (attemptCount < 3) {
            attemptCount++;
            try {
                Log.i("ContentValues", "try lần thứ:" + attemptCount);
                printerDriver.setHost(printerAddress);
                printerDriver.openSocket();
                if (!printerDriver.write(completeData)) {
                    if (!printerDriver.isConnected()) {
                        printerDriver.openSocket();
                        if (printerDriver.write(completeData)) {
                            return;
                        }
                    }
                    Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT).show();
                    Log.i("ContentValues", "Print_Bitm: in khong ok");
                    Log.i("ContentValues", "Print_Bitm: conn khong ok");
                } else {
                    Log.i("ContentValues", "Print_Bitm: in ok ");
                    printerDriver.closeSocket();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.i("ContentValues", "Print_Bitm:" + e.toString());
            }
        }
    }

    /**
     * Under 100 the discount is a percentage, otherwise an amount. For example, 10 on 200000 gives
     * 180000 and 5000 on 200000 gives 195000. The result is also stored in finalAmount.
     */
    float calcDiscount(float discount, float total) {
        finalAmount = discount;
        if (discount < 100.0f) {
            finalAmount = ((100.0f - discount) * total) / 100.0f;
        } else {
            finalAmount = total - discount;
        }
        return finalAmount;
    }

    /**
     * Draws the source through a zero-saturation color matrix into a new RGB_565 bitmap of the
     * same size, giving a gray image for the printer converter.
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        int bitmapHeight = bmpOriginal.getHeight();
        Bitmap grayscaleBitmap = Bitmap.createBitmap(bmpOriginal.getWidth(), bitmapHeight, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(grayscaleBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        canvas.drawBitmap(bmpOriginal, 0.0f, 0.0f, paint);
        return grayscaleBitmap;
    }

    /**
     * The view must already be laid out. Bitmap.createBitmap throws IllegalArgumentException for
     * zero width or height.
     */
    Bitmap captureView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        return toGrayscale(bitmap);
    }

    /**
     * Leaves the bill screen. It hides the menu items, refreshes the table statuses and swaps the
     * preview layout for the table-area layout.
     */
    void returnToTables() {
        MainActivity.hideMenuItems();
        frag_table_khuvuc_code.refreshTableStatus();
        MainActivity.previewLayout.setVisibility(View.GONE);
        MainActivity.tableAreaLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Same rule as calcDiscount: below 100 the unit is "%", otherwise no unit is shown.
     */
    public void setDiscountValue(int value) {
        discountPreView.setText("" + value);
        if (value < 100) {
            discountUnitPreView.setText("%");
        } else {
            discountUnitPreView.setText("");
        }
    }

    /**
     * Stores the discount on the table row. The value is concatenated into the SQL and the table
     * code is bound as a parameter.
     */
    public void updateTableOffPrice(int value, String tableCode) {
        frag_login_code.database.execSQL("update tables set offprice = " + value + " where code =?", new Object[]{tableCode});
    }

    public void printView(View view, String printerType) {
        printReceipt(captureView(view), printerType);
    }

    /**
     * Shows an existing bill from already formatted strings and does not recompute totals. The
     * unit follows the text length, so "10" gets "%" and "5,000" gets none. Because mergedItems is
     * replaced, type-3 bill printing prints these items.
     */
    public void showBill(ArrayList<BillItem> items, String tableName, String userName, String billNumber,
                         String timeout, String totalAmount, String percentOff, String totalAfterDiscount) {
        reprintText.setVisibility(View.VISIBLE);
        MainActivity.switchTodayItem.setVisible(false);
        totalView.setText(totalAmount);
        mergedItems = items;
        itemAdapter = new MenuOrderPreviewAdapter(getActivity(), items);
        itemListView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        userNameView.setText(userName);
        tableNameView.setText(tableName);
        billNumberView.setText(billNumber);
        timeoutView.setText(timeout);
        discountPreView.setText(percentOff);
        if (percentOff.length() < 3) {
            discountUnitPreView.setText("%");
        } else {
            discountUnitPreView.setText("");
        }
        finalTotalView.setText(totalAfterDiscount);
    }

    /**
     * Reads the latest storetrans row for the item, with column 4 as the number of days between
     * today and that row's date. On a new day it inserts a row with slast set to the previous
     * shave. On the same day it adds qty to ssell and lowers shave. With no row, it inserts slast
     * 0 and shave -qty. Example, same day: ssell 5, shave 20, qty 3 gives ssell 8, shave 17. The
     * resulting shave is then written as the item's stock, and the method always returns true.
     */
    boolean saveStoreTrans(String itemCode, int qty) {
        String query = "select id,time,ssell,shave,JulianDay(strftime('%Y-%m-%d',('now')))-JulianDay(strftime('%Y-%m-%d',time))  from storetrans  where code=? order by id desc limit 1";
        int shave = 0;
        Cursor cursor = frag_login_code.database.rawQuery(query, new String[]{String.valueOf(itemCode)});
        String insertQuery;
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            int id = cursor.getInt(0);
            int ssell = cursor.getInt(2);
            int lastShave = cursor.getInt(3);
            if (cursor.getInt(4) != 0) {
                shave = lastShave - qty;
                insertQuery = "insert into storetrans (code,time,slast,ssell,shave) values (?,Datetime('now','localtime'),"
                        + lastShave + "," + qty + "," + shave + ")";
                frag_login_code.database.execSQL(insertQuery, new Object[]{itemCode});
            } else {
                shave = lastShave - qty;
                frag_login_code.database.execSQL("update storetrans set time=Datetime('now','localtime'),ssell=" + (ssell + qty)
                        + ",shave=" + shave + " where id=" + id);
            }
        } else {
            shave = 0 - qty;
            insertQuery = "insert into storetrans (code,time,slast,ssell,shave) values (?,Datetime('now','localtime'),0,"
                    + qty + "," + shave + ")";
            frag_login_code.database.execSQL(insertQuery, new Object[]{itemCode});
        }
        cursor.close();
        updateStock(itemCode, shave);
        return true;
    }

    void buildOrderStrings() {
        itemCodes = ",";
        itemCounts = ",";
        itemPrices = ",";
        for (int i = 0; i < mergedItems.size(); i++) {
            int quantity = mergedItems.get(i).quantity;
            itemCodes = itemCodes + mergedItems.get(i).code + ",";
            itemCounts = itemCounts + quantity + ",";
            itemPrices = itemPrices + mergedItems.get(i).price + ",";
        }
    }

    /**
     * Same percentage-or-amount rule as calcDiscount, but the result is shown as a raw float such
     * as "180000.0" rather than grouped.
     */
    void updateFinalAmount(float total, float discountPercent) {
        finalAmount = 0.0f;
        if (discountPercent < 100.0f) {
            finalAmount = ((100.0f - discountPercent) * total) / 100.0f;
        } else {
            finalAmount = total - discountPercent;
        }
        finalTotalView.setText("" + finalAmount);
    }

    /**
     * Prints the given layout on the kitchen printer settings.
     */
    public void printKitchen(View mainLayout) {
        printReceipt(captureView(mainLayout), "");
    }

    /**
     * Sets SL_tonkho to qty as an absolute value, not as a change.
     */
    void updateStock(String itemCode, int qty) {
        frag_login_code.database.execSQL("update menuitems set SL_tonkho= " + qty + " where code=?", new Object[]{itemCode});
    }

    /**
     * Removes every order item of currentTableCode once the bill is paid.
     */
    void deleteOrderItems() {
        frag_login_code.database.execSQL("Delete from orderitems where table_code=?", new Object[]{currentTableCode});
    }

    public void hideConfirm() {
        linearXacnhan.setVisibility(View.GONE);
    }

    /**
     * Hides the confirm bar and menu items, then shows the layout and menu item that belong to
     * screenMode.
     */
    public void showMenuForMode() {
        hideConfirm();
        MainActivity.hideMenuItems();
        if (screenMode.equals("billSelectday")) {
            MainActivity.billSelectDayLayout.setVisibility(View.VISIBLE);
            MainActivity.previewLayout.setVisibility(View.GONE);
            MainActivity.switchSelectDayItem.setVisible(true);
        } else if (screenMode.equals("billtoday")) {
            MainActivity.billTodayLayout.setVisibility(View.VISIBLE);
            MainActivity.previewLayout.setVisibility(View.GONE);
            MainActivity.switchTodayItem.setVisible(true);
        } else if (screenMode.equals("order")) {
            MainActivity.previewLayout.setVisibility(View.GONE);
            MainActivity.orderDetailLayout.setVisibility(View.VISIBLE);
            MainActivity.printBillItem.setVisible(false);
            MainActivity.newOdderItem.setVisible(true);
        }
    }

    /**
     * Reloads the copy count from the "solienin" preference and the printer settings, reconnects
     * the bill printer, then hides both printer-status icons until printerHandler reports again.
     */
    public void reloadPrinters() {
        frag_setup_code.receiptCopies = MainActivity.prefs.getInt("solienin", 0);
        MainActivity.setupFragment.loadPrinters();
        connectPrinterForMode();
        MainActivity.setupFragment.onSetupReady();
        MainActivity.printerWifiOffItem.setVisible(false);
        MainActivity.printerWifiOnItem.setVisible(false);
    }

    public void showConfirm() {
        linearXacnhan.setVisibility(View.VISIBLE);
    }

    /**
     * Fills the bill header fields from the LicenseUtil values.
     */
    public void showLicenseInfo() {
        customerNameView.setText(LicenseUtil.licenseNumber);
        phoneView.setText("" + LicenseUtil.licenseSerial);
        addressView.setText(LicenseUtil.licenseTime);
    }

    /**
     * Shows the confirm bar for a fresh bill. It merges the current order, sums the line totals
     * into subtotal and shows the next pay id. The discount comes from the text already in
     * discountPreView with separators removed, so "5,000" becomes 5000 and a discount stays until
     * changed. That text must hold digits, or Integer.parseInt throws NumberFormatException.
     */
    public void showBillPreview() {
        showConfirm();
        reprintText.setVisibility(View.GONE);
        mergedItems = mergeBillItems(frag_ct_oder_code.listOder);
        subtotal = 0.0f;
        for (int i = 0; i < mergedItems.size(); i++) {
            subtotal += mergedItems.get(i).total;
        }
        userNameView.setText(MainActivity.savedUser);
        billNumberView.setText("" + nextPayId());
        totalView.setText(NumberFormat.getIntegerInstance().format(subtotal));
        itemAdapter = new MenuOrderPreviewAdapter(getActivity(), mergedItems);
        itemListView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();
        discountValue = Integer.parseInt(discountPreView.getText().toString().replace(",", "").replace(".", ""));
        finalTotalView.setText("" + NumberFormat.getIntegerInstance().format(calcDiscount(discountValue, subtotal)));
    }

    /**
     * Prints the current bill without saving it, with the reprint text visible on the printout.
     */
    public void printTempBill() {
        reprintText.setVisibility(View.VISIBLE);
        printView(printLayout, "bill");
    }

    /**
     * Order matters. If saving fails, nothing is printed, deleted or deducted. A second copy
     * prints when "solienin" is 2. The order items are then deleted and stock is recorded for each
     * merged line, using the subtotal, discountValue and finalAmount left by the preview.
     */
    public void payBill() {
        currentIndex = 0;
        if (!savePayment()) {
            Toast.makeText(getActivity(), "Save bill error", Toast.LENGTH_SHORT).show();
            return;
        }
        printView(printLayout, "bill");
        if (MainActivity.prefs.getInt("solienin", 0) == 2) {
            printView(printLayout, "bill");
        }
        deleteOrderItems();
        for (currentIndex = 0; currentIndex < mergedItems.size(); currentIndex++) {
            currentQuantity = mergedItems.get(currentIndex).quantity;
            currentItemCode = mergedItems.get(currentIndex).code;
            saveStoreTrans(currentItemCode, currentQuantity);
        }
        returnToTables();
    }

    /**
     * Reloads settings and opens a connection for the bill printer. Type 0 starts a background
     * network connect, and type 1 connects mService to the device at the configured address,
     * logging any exception.
     */
    public void connectPrinterForMode() {
        MainActivity.setupFragment.loadPrinters();
        frag_setup_code.receiptCopies = MainActivity.prefs.getInt("solienin", 0);
        if (frag_setup_code.billPrinterType == 0) {
            printerDriver.setHost(frag_setup_code.billPrinterAddress);
            printerDriver.connectInBackground();
        }
        if (frag_setup_code.billPrinterType == 1) {
            try {
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(frag_setup_code.billPrinterAddress);
                frag_setup_code.mService.connect(device);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the two footer lines from the database helper.
     */
    public void showFooter() {
        footer1View.setText(DatabaseHelper.getFooterText(1));
        footer2View.setText(DatabaseHelper.getFooterText(2));
    }

    /**
     * buildOrderStrings must run first so the item lists match mergedItems. The user, table and
     * item lists are bound as parameters, while the amounts are concatenated into the SQL. After
     * the insert, a ReportUploadTask is started with the today-bill payload. Any exception returns
     * false, which stops payBill.
     */
    boolean savePayment() {
        buildOrderStrings();
        String sql =
                "insert into pays(pay_id,time,user_code,timein,rawmoney,servicemoney,timemoney,offprice,vatprice,money,paytype,area_code,table_code,item_codes,item_counts,item_prices,item_offs,guestnum,note,customer,adiff,pdiff,offmoney,hourprice,del)values("
                        + nextPayId() + ",Datetime('now','localtime'),"
                        + "?,Datetime('now','localtime')," + subtotal + "," + 2 + "," + 3 + "," + discountValue + "," + 5
                        + "," + finalAmount + "," + 7 + "," + 8 + ",?,?,"
                        + "?,?,'',0,'','',0,0,0,0,0)";
        try {
            frag_login_code.database.execSQL(sql, new Object[]{MainActivity.savedUser, currentTableCode, itemCodes, itemCounts, itemPrices});
            new ReportUploadTask().execute(MainActivity.billTodayFragment.buildReportPayload());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Binds the status reader to printerHandler and creates the network printer driver before
        // wiring the views and button listeners.
        View inflatedView = layoutInflater.inflate(R.layout.frag_ct_hoadon_preview, viewGroup, false);
        statusReader = new PrinterStatusReader(printerHandler);
        printerDriver = new NetworkPrinter(getActivity());
        footer1View = (TextView) inflatedView.findViewById(R.id.tv_footer1);
        footer2View = (TextView) inflatedView.findViewById(R.id.tv_footer2);
        reprintText = (TextView) inflatedView.findViewById(R.id.hienthi_inlai);
        billLayout = (LinearLayout) inflatedView.findViewById(R.id.layout_CT_hd_pre);
        linearGiamgia = (LinearLayout) inflatedView.findViewById(R.id.linear_giamgia);
        printLayout = (LinearLayout) inflatedView.findViewById(R.id.layout_CT_hd_pre_print);
        linearXacnhan = (LinearLayout) inflatedView.findViewById(R.id.linear_xacnhan_thanhtoan);
        tableNameView = (TextView) inflatedView.findViewById(R.id.tv_bill_table_name);
        timeoutView = (TextView) inflatedView.findViewById(R.id.tv_bill_timeout);
        itemListView = (NonScrollListView) inflatedView.findViewById(R.id.lv_cthd_pre);
        itemListView.setDivider(null);
        itemListView.setDividerHeight(0);
        totalView = (TextView) inflatedView.findViewById(R.id.tv_tongtien_pre);
        finalTotalView = (TextView) inflatedView.findViewById(R.id.tv_tongtienfinal_pre);
        inflatedView.findViewById(R.id.mmm);
        customerNameView = (TextView) inflatedView.findViewById(R.id.edt_tenquan_hoadon);
        phoneView = (TextView) inflatedView.findViewById(R.id.tv_sdt_hoadon);
        addressView = (TextView) inflatedView.findViewById(R.id.tv_diachi_hoadon);
        billNumberView = (TextView) inflatedView.findViewById(R.id.tv_bill_Number);
        userNameView = (TextView) inflatedView.findViewById(R.id.tv_bill_user_name);
        discountUnitView = (TextView) inflatedView.findViewById(R.id.tv_giamgia_unit_xacnhan);
        edt2 = (EditText) inflatedView.findViewById(R.id.edt_giamgia_number_xacnhan);
        discountPreView = (TextView) inflatedView.findViewById(R.id.tv_giamgia_number_pre);
        discountUnitPreView = (TextView) inflatedView.findViewById(R.id.tv_giamgia_unit_pre);
        // beforeTextChanged disables OK and afterTextChanged re-enables it only for non-empty
        // text, so OK never parses an empty string. Fewer than 3 characters shows "%", for example
        // "15" is read as a percentage and "500" as an amount.
        edt2.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                kt2 = edt2.getText().toString().trim();
                if (kt2.length() < 3) {
                    discountUnit = "%";
                } else {
                    discountUnit = "";
                }
                discountUnitView.setText(discountUnit);
                if (kt2.length() > 0) {
                    discountOkButton.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                discountOkButton.setEnabled(false);
            }

            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
            }
        });
        tempBillButton = (Button) inflatedView.findViewById(R.id.btn_phieutam_thanhtoan);
        discountButton = (Button) inflatedView.findViewById(R.id.btn_giamgia_thanhtoan);
        discountCancelButton = (Button) inflatedView.findViewById(R.id.btn_giamgia_cancel);
        // Closes the discount panel without changes, shows the bill and confirm bar again, and
        // hides the keyboard.
        discountCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearGiamgia.setVisibility(View.GONE);
                linearXacnhan.setVisibility(View.VISIBLE);
                billLayout.setVisibility(View.VISIBLE);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        discountOkButton = (Button) inflatedView.findViewById(R.id.btn_giamgia_ok);
        // Saves the discount on the table, shows it grouped with the chosen unit and recomputes
        // the final total from subtotal. Text beyond the int range makes Integer.parseInt throw
        // NumberFormatException.
        discountOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateTableOffPrice(Integer.parseInt(kt2), frag_table_khuvuc_code.tableCode);
                linearGiamgia.setVisibility(View.GONE);
                linearXacnhan.setVisibility(View.VISIBLE);
                billLayout.setVisibility(View.VISIBLE);
                discountValue = Integer.parseInt(edt2.getText().toString());
                discountPreView.setText(NumberFormat.getIntegerInstance().format((long) discountValue));
                discountUnitPreView.setText(discountUnitView.getText());
                updateFinalAmount(subtotal, discountValue);
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(edt2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        // Opens the discount panel over the bill with empty input and the default "%" unit.
        discountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearGiamgia.setVisibility(View.VISIBLE);
                linearXacnhan.setVisibility(View.GONE);
                billLayout.setVisibility(View.GONE);
                edt2.setText("");
                discountUnitView.setText("%");
            }
        });
        payButton = (Button) inflatedView.findViewById(R.id.btn_thanhtoan);
        // Hides the confirm bar before printing so the captured layout is shown without it.
        tempBillButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearXacnhan.setVisibility(View.GONE);
                printTempBill();
            }
        });
        // Hides the confirm bar and runs the full payment sequence.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearXacnhan.setVisibility(View.GONE);
                payBill();
            }
        });
        return inflatedView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusThread != null) {
            statusThread.interrupt();
        }
    }

    // Polls the printer status and forwards each reading to the handler
    class StatusThread extends Thread {
        StatusThread() {
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // A result of -1 means no reading and nothing is posted. Any other value is
                    // sent as message 6 with the value in obj.
                    int nret = statusReader.readStatus();
                    if (nret != -1) {
                        Message statusMessage = printerHandler.obtainMessage(6);
                        statusMessage.obj = nret;
                        printerHandler.sendMessage(statusMessage);
                    }
                    // Polls every 20 ms. An interrupt during this sleep throws
                    // InterruptedException and ends the loop.
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("", "");
            }
        }
    }
}
