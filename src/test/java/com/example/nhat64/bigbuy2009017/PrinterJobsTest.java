package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Printing: the printer screens and each print path (network, Bluetooth, ZKC service, bound service). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterJobsTest extends AppTestBase {

    @Before
    @Override
    public void startApp() {
        try {
            StandIns.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        StandIns.networkPrinter.received.clear();
        super.startApp();
    }

    // --- helpers ---

    private View setup() {
        return MainActivity.setupLayout;
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private void tapRow(AdapterView<?> list, int pos) {
        idle();
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        if (row == null) row = list.getAdapter().getView(pos, null, list);
        list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    private void select(int spinner, int pos) {
        ((Spinner) setup().findViewById(spinner)).setSelection(pos);
        idle();
    }

    /** Logs in, opens Setup and its printer page (settings item 4). */
    private void openPrinterPage() {
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
        tapRow((ListView) setup().findViewById(R.id.lv_menu_caidat), 4);
    }

    /** From the printer page: list, add a printer of the given type, back to the page. */
    private void addPrinter(int type, String name, String address) {
        menu(R.id.menu_ds_mayin);
        menu(R.id.menu_mayin_them);
        select(R.id.sp_loaimay_them, type);
        if (type == 0) {
            ((EditText) setup().findViewById(R.id.edt_tenmay_them)).setText(name);
            ((EditText) setup().findViewById(R.id.edt_diachi_them)).setText(address);
        }
        click(setup(), R.id.btn_saveNewprint);
        activity.onBackPressed();
        idle();
    }

    /** On the printer page: switches the kitchen or bill printer on with the named printer and paper. */
    private void assign(boolean kitchen, String name, int paper) {
        int pos = frag_setup_code_names().indexOf(name);
        select(kitchen ? R.id.sp_tenmayinbep : R.id.sp_tenmayinbill, pos);
        select(kitchen ? R.id.sp_giaybep : R.id.sp_giaybill, paper);
        ((Switch) setup().findViewById(kitchen ? R.id.switch_inbep : R.id.switch_inbill)).setChecked(true);
    }

    private List<String> frag_setup_code_names() {
        return com.example.nhat64.bigbuy2009017.frag.frag_setup_code.printerNames;
    }

    /** A table "5" in an area with two lines (2 Cà phê new, 1 Trà served). */
    private void seedTable() {
        db().execSQL("insert into areas values (1,'Tầng 1',0)");
        db().execSQL("insert into tables (code,name,area_code) values (5,'5',1)");
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values ('CF','Cà phê','ly',20000,0)");
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values ('TR','Trà','ly',15000,0)");
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,accept,time)"
                + " values (5,'CF','',20000,0,2,0,2,0,datetime())");
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,accept,time)"
                + " values (5,'TR','',15000,0,1,1,0,0,datetime())");
    }

    /** From the dashboard (after Back from Setup): Orders, then tap table "5". */
    private void openTable() {
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        android.view.ViewGroup areas = (android.view.ViewGroup) MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc);
        tapRow((AdapterView<?>) areas.getChildAt(1), 0);
    }

    private void backToDashboard() {
        while (!visible(MainActivity.dashboardLayout)) {
            activity.onBackPressed();
            idle();
        }
    }

    /** Polls until the network printer stand-in holds n connections' bytes. */
    private List<byte[]> awaitNetwork(int n) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (StandIns.networkPrinter.received.size() < n && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        return StandIns.networkPrinter.received;
    }

    /** Decodes ESC/POS GS v 0 raster lines into rows of pixels (true = black). */
    private boolean[][] decode(byte[] data) {
        java.util.ArrayList<boolean[]> rows = new java.util.ArrayList<>();
        int k = 0;
        while (k + 8 <= data.length) {
            assertEquals(0x1D, data[k]);
            assertEquals(0x76, data[k + 1]);
            assertEquals(0x30, data[k + 2]);
            int bytes = (data[k + 4] & 0xFF) + 256 * (data[k + 5] & 0xFF);
            int lines = (data[k + 6] & 0xFF) + 256 * (data[k + 7] & 0xFF);
            k += 8;
            for (int y = 0; y < lines; y++) {
                boolean[] row = new boolean[bytes * 8];
                for (int x = 0; x < row.length; x++) {
                    row[x] = (data[k + x / 8] & (0x80 >> (x % 8))) != 0;
                }
                rows.add(row);
                k += bytes;
            }
        }
        assertEquals(data.length, k);
        return rows.toArray(new boolean[0][]);
    }

    private int blackRows(boolean[][] image) {
        int n = 0;
        for (boolean[] row : image) {
            for (boolean b : row) {
                if (b) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    // --- jobs ---

    @Test
    public void kitchenSlipOfNewItemsReachesTheNetworkPrinterAsARasterImage() throws Exception {
        openPrinterPage();
        addPrinter(0, "Bep", "127.0.0.1");
        assign(true, "Bep", 0);
        backToDashboard();
        seedTable();
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_tamtinh);
        System.out.println("DBG kitchen " + com.example.nhat64.bigbuy2009017.frag.frag_setup_code.kitchenPrinterEnabled + " " + com.example.nhat64.bigbuy2009017.frag.frag_setup_code.kitchenPrinterAddress + " type " + com.example.nhat64.bigbuy2009017.frag.frag_setup_code.kitchenPrinterType + " inbep " + com.example.nhat64.bigbuy2009017.frag.frag_ct_oder_code.listInBep.size() + " visible " + visible(MainActivity.tableAreaLayout) + " toast " + toast());
        Thread.sleep(500);
        System.out.println("RECEIVED0 " + StandIns.networkPrinter.received.size());
        java.lang.reflect.Field f = com.example.nhat64.bigbuy2009017.frag.frag_ct_hd_preview_code.class.getDeclaredField("printerDriver");
        f.setAccessible(true);
        ((NetworkPrinter) f.get(MainActivity.previewFragment)).closeSocket();
        List<byte[]> got = awaitNetwork(1);
        System.out.println("RECEIVED " + got.size());
        boolean[][] image = decode(got.get(0));
        System.out.println("IMAGE " + image.length + " x " + image[0].length + " black rows " + blackRows(image));
        assertEquals(384, image[0].length);
        assertTrue(blackRows(image) > 10);
        assertEquals("0", queryString("select sum(new) from orderitems where table_code=5"));
    }
}
