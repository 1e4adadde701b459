/*
 * Robolectric tests drive the printer setup page and every print path of the app, checking what
 * each path delivers. The paths are a network printer, a Bluetooth device, a service answering to
 * the ZKC names, and the bound printer service registered as SUNMI. Each test first uses the
 * helpers to log in, open Setup and the printer page, add printers through the add form and assign
 * them to the kitchen or bill role with a paper spinner position. It then seeds table 5 straight
 * into the database and presses buttons on the order and preview screens. Raster bytes from the
 * network printer and Bluetooth are decoded by assertPrinted. The service's text lines are joined
 * by printed() and matched with regular expressions. The helpers read static layouts and lists on
 * MainActivity and frag_setup_code, so they only work once the activity built by startApp or
 * restartWithZkcService is current.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import com.example.nhat64.bigbuy2009017.frag.frag_setup_code;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.text.NumberFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.ZkcServiceStandIn;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** The printer screens and each print path: network, Bluetooth, ZKC service and the bound service. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterJobsTest extends AppTestBase {
    /**
     * Name under which the bound printer service is listed once a printer of type 3 is added. It
     * is used both to pick that printer in the role spinners and to check what survives a delete.
     */
    static final String SUNMI = "Internal Sunmi Printer";

    @Before
    @Override
    public void startApp() {
        // StandIns are started before the base class starts the app, so the printers and services
        // are already there when the activity comes up.
        StandIns.start();
        super.startApp();
    }

    private View setup() {
        return MainActivity.setupLayout;
    }

    private void menu(int id) {
        // Clicks the options item on the shadow activity, then idles the main looper so the
        // fragment switch or dialog it triggers has happened before the next step.
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /**
     * Returns the on-screen row for an adapter position, or a freshly built one if that row is not
     * laid out. Child indexes count from the first visible row, so with row 2 visible first,
     * position 4 is child 2.
     */
    private View row(AdapterView<?> list, int pos) {
        idle();
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(pos, null, list);
    }

    private void tapRow(AdapterView<?> list, int pos) {
        // performItemClick needs a row view, and passing the position as the id suits lists whose
        // listener uses either value.
        list.performItemClick(row(list, pos), pos, pos);
        idle();
    }

    private void select(int spinner, int pos) {
        ((Spinner) setup().findViewById(spinner)).setSelection(pos);
        idle();
    }

    /** Logs in, opens Setup and its printer page (item 4). */
    private void openPrinterPage() {
        // Uses the licensed login, so Setup and the order screens are open to the admin.
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
        tapRow((ListView) setup().findViewById(R.id.lv_menu_caidat), 4);
    }

    /** From the printer page: the list, the add form with this type (and name/address for IP). */
    private void openAddForm(int type, String name, String address) {
        // Goes through the printer list first; the add item is reached from that page's menu.
        menu(R.id.menu_ds_mayin);
        menu(R.id.menu_mayin_them);
        // Type positions seen in these tests: 0 network (needs name and address), 1 Bluetooth, 2
        // the ZKC-named service, 3 the bound service. For types with a null name the fields stay
        // empty and the app fills or ignores them.
        select(R.id.sp_loaimay_them, type);
        if (name != null) {
            ((EditText) setup().findViewById(R.id.edt_tenmay_them)).setText(name);
            ((EditText) setup().findViewById(R.id.edt_diachi_them)).setText(address);
        }
    }

    /** Adds a printer through the add form and goes back to the printer page. */
    private void addPrinter(int type, String name, String address) {
        openAddForm(type, name, address);
        // Saving keeps the form open, so Back returns to the printer page where the role spinners
        // live.
        click(setup(), R.id.btn_saveNewprint);
        activity.onBackPressed();
        idle();
    }

    /** On the printer page: switches the kitchen or bill printer on with that printer and paper. */
    private void assign(boolean kitchen, String name, int paper) {
        // Spinner positions follow the order of frag_setup_code.printerNames, so the printer's
        // index in that list is its spinner position. A name not yet added gives -1.
        select(kitchen ? R.id.sp_tenmayinbep : R.id.sp_tenmayinbill, frag_setup_code.printerNames.indexOf(name));
        // Paper position 0 prints 384 dots wide (shown as 58mm) and position 1 prints 576 dots
        // (80mm), as the raster and settings tests check.
        select(kitchen ? R.id.sp_giaybep : R.id.sp_giaybill, paper);
        ((Switch) setup().findViewById(kitchen ? R.id.switch_inbep : R.id.switch_inbill)).setChecked(true);
    }

    /** Logs in and, on the printer page, adds the bound printer service as the kitchen or bill printer. */
    private void servicePrinter(boolean kitchen, int paper) {
        openPrinterPage();
        addPrinter(3, null, null);
        assign(kitchen, SUNMI, paper);
    }

    /** Binds this ZKC service in place of the stand-in and starts the app again. */
    private void restartWithZkcService(ZkcServiceStandIn service) {
        // Registers the given service under the package and action the app binds to. The activity
        // is then built again, because the app looks for the service while starting.
        StandIns.bind("com.smartdevice.aidl", "com.zkc.aidl.all", service);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Back until the dashboard shows (leaving the printer page saves its settings). */
    private void backToDashboard() {
        // At most five Back presses, so a screen that never returns to the dashboard ends the loop
        // rather than hanging the test.
        for (int i = 0; i < 5 && !visible(MainActivity.dashboardLayout); i++) {
            activity.onBackPressed();
            idle();
        }
    }

    /** Table "5" with 2 Cà phê not yet sent to the kitchen and 1 Trà served. */
    private void seedTable() {
        // Columns of orderitems in the insert below are count, service, new and accept. Cà phê has
        // 2 new and none served; Trà has 1 served and 0 new.
        db().execSQL("insert into areas values (1,'Tầng 1',0)");
        db().execSQL("insert into tables (code,name,area_code) values (5,'5',1)");
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values ('CF','Cà phê','ly',20000,0),"
                + "('TR','Trà','ly',15000,0)");
        addOrderItems("(5,'CF','',20000,0,2,0,2,0,datetime()),(5,'TR','',15000,0,1,1,0,0,datetime())");
    }

    /** Order lines, each (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,accept,time). */
    private void addOrderItems(String rows) {
        // The rows string goes straight into the SQL, so callers must quote it themselves.
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,"
                + "accept,time) values " + rows);
    }

    /** Back to the dashboard, then Orders and table "5". */
    private void openTable() {
        backToDashboard();
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        // The second child of the area container holds the grid of tables for the seeded area; row
        // 0 is table 5.
        ViewGroup areas = (ViewGroup) MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc);
        tapRow((AdapterView<?>) areas.getChildAt(1), 0);
    }

    /** Polls until the network printer stand-in holds n connections' bytes. */
    private List<byte[]> awaitNetwork(int n) throws InterruptedException {
        // Network prints arrive from a background connection, so this waits up to 10 s. It then
        // asserts the exact count, so an extra print also fails the test. The list is cumulative
        // over the test, which is why later calls read index n-1.
        pollFor(() -> StandIns.networkPrinter.received.size() >= n, 10000);
        assertEquals(n, StandIns.networkPrinter.received.size());
        return StandIns.networkPrinter.received;
    }

    /** A view's width and height as laid out now, before a print draws it. */
    private int[] size(View view) {
        // Idles first so the layout pass has run, since an unmeasured view would report 0 x 0.
        idle();
        return new int[]{view.getWidth(), view.getHeight()};
    }

    /**
     * Decodes ESC/POS raster lines (GS v 0 m xL xH yL yH + rows) and checks the image is the view of that
     * size drawn at the paper's width: that width, the view's proportions, and black rows in it.
     */
    private void assertPrinted(int[] view, byte[] data, int width) {
        // k walks the byte stream one raster block at a time. rows sums image lines over all
        // blocks, and blackRows counts lines with any non-zero byte.
        int k = 0;
        int rows = 0;
        int blackRows = 0;
        while (k < data.length) {
            assertEquals("GS v 0", "1D 76 30", String.format("%02X %02X %02X", data[k], data[k + 1], data[k + 2]));
            // xL + 256 * xH gives the bytes per line; with 384 dots that is 48 (xL 48, xH 0), and
            // with 576 dots 72. The mode byte at k+3 is not checked.
            int bytes = (data[k + 4] & 0xFF) + 256 * (data[k + 5] & 0xFF);
            int lines = (data[k + 6] & 0xFF) + 256 * (data[k + 7] & 0xFF);
            assertEquals(width, bytes * 8);
            k += 8;
            for (int y = 0; y < lines; y++, rows++, k += bytes) {
                for (int x = 0; x < bytes; x++) {
                    if (data[k + x] != 0) {
                        blackRows++;
                        break;
                    }
                }
            }
        }
        // The stream must end exactly at a block boundary, with no trailing bytes or cut short
        // block.
        assertEquals(data.length, k);
        // Expected height keeps the view's aspect at the paper width, rounded up to a multiple of
        // 8. A 200 x 333 view at 384 dots gives 384 * 333 / 200 = 639, rounded up to 640 rows.
        assertEquals((width * view[1] / view[0] + 7) / 8 * 8, rows);
        // More than 10 lines holding ink shows the view was drawn, not sent blank.
        assertTrue("black rows " + blackRows, blackRows > 10);
    }

    private String printed() {
        // Each entry StandIns.printerService received is one line, such as "text ..." or "cut", so
        // counting and regexes work on the joined text.
        return String.join("\n", StandIns.printerService.received);
    }

    private String money(int amount) {
        // Uses the default locale's grouping, the same formatter family as the app, so amounts
        // match however the locale separates thousands.
        return NumberFormat.getIntegerInstance().format(amount);
    }

    // --- jobs ---

    @Test
    public void kitchenSlipOfNewItemsReachesTheNetworkPrinterAsARasterImage() throws Exception {
        openPrinterPage();
        addPrinter(0, "Bep", "127.0.0.1");
        assign(true, "Bep", 0);
        // The kitchen print below must be the only network job, so awaitNetwork(1) expects one
        // connection's bytes.
        assign(false, "Bep", 0); // so that the bill printer's background pre-connect is quick
        seedTable();
        openTable();
        // Size is read before the click, since the print draws this slip view and the raster
        // height is derived from it.
        int[] slip = size(MainActivity.orderDetailLayout.findViewById(R.id.layout_oder_inbep));
        click(MainActivity.orderDetailLayout, R.id.btn_tamtinh);
        assertPrinted(slip, awaitNetwork(1).get(0), 384);
        // Printing the kitchen slip clears the new counts, so the two Cà phê no longer count as
        // unsent.
        assertEquals("0", queryString("select sum(new) from orderitems where table_code=5"));
        assertTrue(visible(MainActivity.tableAreaLayout));
    }

    @Test
    public void payingABillPrintsItOnTheBoundPrinterServiceInTheCopiesSet() {
        // The license row's fields supply the shop name and address lines that must appear on the
        // bill header.
        db().execSQL("insert into configs values ('banquyen',1,'HET|Quán Gió|x|12 Phố Huế|0901234567|x|"
                + "01-01-2000|01-01-2000|1|1')");
        servicePrinter(false, 1);
        // Position 1 of the copies spinner is "2" (as printerSettingsAreKept shows), so the bill
        // title and cut each appear twice. split with -1 counts occurrences as parts minus one.
        select(R.id.sp_solienin, 1);
        seedTable();
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        String bill = printed();
        assertEquals(1, Integer.parseInt(queryString("select count(*) from pays")));
        assertEquals(2, bill.split("BILL THANH TOÁN", -1).length - 1);
        assertEquals(2, bill.split("\ncut", -1).length - 1);
        assertTrue(bill, bill.contains("text Quán Gió\n") && bill.contains("text 12 Phố Huế\n"));
        assertTrue(bill, bill.matches("(?s).*text Bàn 5 +NV admin\n.*"));
        // Each dish line is name, unit price, count and unit, then line total: 2 x 20,000 =
        // 40,000, and with 1 x 15,000 the total is 55,000.
        assertTrue(bill, bill.matches("(?s).*text Cà phê +" + money(20000) + " *2 ly +" + money(40000) + "\n.*"));
        assertTrue(bill, bill.matches("(?s).*text Trà +" + money(15000) + " *1 ly +" + money(15000) + "\n.*"));
        assertTrue(bill, bill.matches("(?s).*text Thành tiền +" + money(55000) + "đ\n.*"));
        assertTrue(bill, bill.contains("text Số: " + queryString("select pay_id from pays") + " "));
    }

    @Test
    public void aDishNameOfWideCharactersIsCutToItsColumnOnThePrintedBill() {
        servicePrinter(false, 1);
        seedTable();
        // The 12-character name is wider than the dish column. The match below expects only its
        // first 8 characters, followed by spaces and the price.
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values ('ZH','珍珠奶茶珍珠奶茶珍珠奶茶','ly',30000,0)");
        addOrderItems("(5,'ZH','',30000,0,1,0,1,0,datetime())");
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        assertTrue(printed(), printed().matches("(?s).*text 珍珠奶茶珍珠奶茶 +" + money(30000) + " *1 ly +.*"));
    }

    @Test
    public void reprintOnTheBoundPrinterServicePrintsTheShownBillsDishesAndNumber() {
        servicePrinter(false, 1);
        seedTable();
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        // table 5 orders again and its bill is previewed, not paid
        addOrderItems("(5,'TR','',15000,0,3,0,3,0,datetime())");
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        backToDashboard();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        tapRow((ListView) MainActivity.billTodayLayout.findViewById(R.id.lv_Bill_today), 0);
        // Clears the output of the first payment, so only the reprint is checked.
        StandIns.printerService.received.clear();
        menu(R.id.menu_print_to_day);
        String bill = printed();
        // a past bill keeps no units: only names, quantities and amounts are checked
        assertTrue(bill, bill.contains("text Số: 1 "));
        // A unit is allowed between count and amount but not required, so [^\n]* stands in for it.
        assertTrue(bill, bill.matches("(?s).*text Cà phê +" + money(20000) + " *2 [^\n]* " + money(40000) + "\n.*"));
        assertTrue(bill, bill.matches("(?s).*text Trà +" + money(15000) + " *1 [^\n]* " + money(15000) + "\n.*"));
    }

    @Test
    public void kitchenSlipOnTheBoundPrinterServiceNamesItsTable() {
        servicePrinter(true, 0);
        seedTable();
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_tamtinh);
        // (.*\n)? anchors "text Bàn 5" at the start of some line, and " +\n" requires only spaces
        // after it on that line.
        assertTrue(printed(), printed().matches("(?s)(.*\n)?text Bàn 5 +\n.*"));
    }

    @Test
    public void provisionalBillPaidBillAndReprintFromTodaysBillsPrintOnTheNetworkPrinter() throws Exception {
        openPrinterPage();
        addPrinter(0, "Quay", "127.0.0.1");
        // Bill role only, so each network job below is a bill at 576 dots (paper position 1).
        assign(false, "Quay", 1);
        seedTable();
        openTable();
        View bill = MainActivity.previewLayout.findViewById(R.id.layout_CT_hd_pre_print);
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        // The preview is measured again before each print because its content, such as the bill
        // number, may change its height between prints.
        int[] size = size(bill);
        click(MainActivity.previewLayout, R.id.btn_phieutam_thanhtoan);
        assertPrinted(size, awaitNetwork(1).get(0), 576);
        size = size(bill);
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        assertPrinted(size, awaitNetwork(2).get(1), 576);
        backToDashboard();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        tapRow((ListView) MainActivity.billTodayLayout.findViewById(R.id.lv_Bill_today), 0);
        size = size(bill);
        menu(R.id.menu_print_to_day);
        // The reprint from today's bills is the third network job, and the bill list stays on
        // screen after it.
        assertPrinted(size, awaitNetwork(3).get(2), 576);
        assertTrue(visible(MainActivity.billTodayLayout));
        // a new bill after bill 1 was viewed shows and prints the number it is saved under
        addOrderItems("(5,'TR','',15000,0,1,0,1,0,datetime())");
        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        awaitNetwork(4);
        // After bill 1 was opened for reprint, the new bill is saved as pay 2 and the preview
        // shows that same number.
        assertEquals("2", queryString("select max(pay_id) from pays"));
        assertEquals("2", text(MainActivity.previewLayout, R.id.tv_bill_Number));
    }

    @Test
    public void zkcPrinterIsOfferedWhenTheServiceReports5501AndPrintsTheBillBitmap() {
        openPrinterPage();
        addPrinter(2, null, null);
        // Adding a printer of type 2 lists it first, as "Internal Printer".
        assertEquals("Internal Printer", frag_setup_code.printerNames.get(0));
        assign(false, "Internal Printer", 0);
        seedTable();
        openTable();
        View bill = MainActivity.previewLayout.findViewById(R.id.layout_CT_hd_pre_print);
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        int[] size = size(bill);
        click(MainActivity.previewLayout, R.id.btn_phieutam_thanhtoan);
        assertEquals(1, StandIns.zkcService.printed.size());
        Bitmap image = StandIns.zkcService.printed.get(0);
        // This service gets the bill's bitmap at the view's own size, not scaled to a paper width
        // as network prints are.
        assertEquals(size[0], image.getWidth());
        assertEquals(size[1], image.getHeight());
        int[] px = new int[image.getWidth() * image.getHeight()];
        image.getPixels(px, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        int dark = 0;
        for (int p : px) {
            // The low byte of an ARGB pixel is blue; under 128 counts as dark. More than 100 dark
            // pixels shows text was drawn.
            if ((p & 0xFF) < 128) dark++;
        }
        assertTrue("dark pixels " + dark, dark > 100);
    }

    @Test
    public void the5501IsRefusedWhenTheZkcServiceReportsAnotherPrinter() {
        // Any version code other than the one the app expects (0 here) makes the add form refuse
        // this printer type.
        restartWithZkcService(new ZkcServiceStandIn() {
            @Override
            public int getVersionCode() {
                return 0;
            }
        });
        openPrinterPage();
        // Only the form is opened; nothing is saved, so the disabled save button is checked as
        // left.
        openAddForm(2, null, null);
        assertEquals("Thiết bị này không tương thích máy in 5501!", text(setup(), R.id.tv_thongbao_newPrinter));
        assertFalse(setup().findViewById(R.id.btn_saveNewprint).isEnabled());
    }

    @Test
    public void aScanOfAZkcServiceThatNeverNamesItsModelTimesOut() throws Exception {
        // With an empty model the app never gets the answer it is scanning for, and it gives up
        // with the timeout toast.
        restartWithZkcService(new ZkcServiceStandIn() {
            @Override
            public String getModel() {
                return "";
            }
        });
        await(() -> "printer_link_timeout".equals(toast()));
    }

    @Test
    public void bluetoothPrinterChosenInTheDeviceListGetsTheBytes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("BT Printer");
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        PipedOutputStream out = new PipedOutputStream();
        // The 1 MiB pipe buffer lets the app write a whole raster without blocking, since the test
        // reads only after the print has finished.
        PipedInputStream sink = new PipedInputStream(out, 1 << 20);
        shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID())).setOutputStream(out);

        openPrinterPage();
        openAddForm(1, null, null);
        click(setup(), R.id.btn_show_searchBluetooth);
        // The search button starts DeviceListActivity for a result. That activity is built from
        // the same intent, row 0 (the bonded device) is tapped, and its result is handed back to
        // MainActivity.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        tapRow((ListView) list.findViewById(R.id.lv_paired_devices), 0);
        shadowOf(activity).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        idle();
        // The chosen device fills the name and address fields of the add form.
        assertEquals("BT Printer", text(setup(), R.id.edt_tenmay_them));
        assertEquals("00:11:22:33:44:55", text(setup(), R.id.edt_diachi_them));
        click(setup(), R.id.btn_saveNewprint);
        activity.onBackPressed();
        idle();
        assign(false, "BT Printer", 0);
        // The test-print area ln_in_thu is the view the bill test print draws.
        int[] size = size(setup().findViewById(R.id.ln_in_thu));
        click(setup(), R.id.btn_in_thu_bill);
        // not yet connected: the app connects and prints again 5 s later
        pollFor(() -> frag_setup_code.mService.getState() == 3, 10000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        byte[] data = new byte[sink.available()];
        sink.read(data);
        assertPrinted(size, data, 384);
    }

    @Test
    public void bluetoothServiceReportsToTheNewScreenAfterTheActivityIsRecreated() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // frag_setup_code.mService is static and would carry over from earlier tests, so it is
        // cleared first.
        frag_setup_code.mService = null;                       // as in a fresh process
        controller.recreate();                                 // this screen makes the service
        controller.recreate();
        idle();
        // A connect after two recreates must report to the current screen, which is what the toast
        // check shows.
        MainActivity.setupFragment.connectPrinter("00:11:22:33:44:55");
        await(() -> toast().startsWith("Đã kết nối"));
    }

    @Test
    public void printerPageTestPrintsReachTheKitchenAndBillPrinters() throws Exception {
        openPrinterPage();
        addPrinter(0, "Bep", "127.0.0.1");
        addPrinter(3, null, null);
        assign(true, "Bep", 0);
        assign(false, SUNMI, 1);
        int[] size = size(setup().findViewById(R.id.ln_in_thu));
        // The kitchen test print goes to the network printer, and the bound service receives
        // nothing for it.
        click(setup(), R.id.btn_in_thu_bep);
        assertPrinted(size, awaitNetwork(1).get(0), 384);
        assertEquals("", printed());
        click(setup(), R.id.btn_in_thu_bill);
        assertTrue(printed().contains("BILL THANH TOÁN"));
        // The bill test print reaches the service without adding a second network job.
        assertEquals(1, StandIns.networkPrinter.received.size());
    }

    @Test
    public void testPrintsNeedAPrinterAndASwitchedOffPrinterPrintsNothing() throws Exception {
        openPrinterPage();
        // With no printer saved, the test print only shows a toast.
        click(setup(), R.id.btn_in_thu_bep);
        assertEquals("Không có máy in nào được cài đặt!", toast());
        // "ab" is not accepted as an address, so nothing is saved and the form shows its error.
        openAddForm(0, "Bep", "ab");
        click(setup(), R.id.btn_saveNewprint);
        assertEquals("Tên / địa chỉ máy không hợp lệ", text(setup(), R.id.tv_thongbao_newPrinter));
        assertEquals("0", queryString("select count(*) from printer"));
        ((EditText) setup().findViewById(R.id.edt_diachi_them)).setText("127.0.0.1");
        click(setup(), R.id.btn_saveNewprint);
        activity.onBackPressed();
        idle();
        // The saved printer was never switched on for the kitchen role, so the test print gives
        // exactly one toast. After waiting 200 ms no bytes have reached the network printer.
        int toasts = ShadowToast.shownToastCount();
        click(setup(), R.id.btn_in_thu_bep);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        Thread.sleep(200);
        assertEquals(0, StandIns.networkPrinter.received.size());
    }

    @Test
    public void printerListShowsThePrintersAndLongPressWithDeleteRemovesOne() {
        openPrinterPage();
        addPrinter(0, "Bep", "127.0.0.1");
        addPrinter(3, null, null);
        menu(R.id.menu_ds_mayin);
        ListView list = (ListView) setup().findViewById(R.id.lv_listPrinter);
        assertEquals(2, list.getAdapter().getCount());
        // List rows follow printerNames, so the index of "Bep" is its row.
        int pos = frag_setup_code.printerNames.indexOf("Bep");
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, pos), pos, pos);
        assertTrue(MainActivity.deletePrinterItem.isVisible());
        menu(R.id.menu_mayin_xoa);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(SUNMI, queryString("select group_concat(name) from printer"));
    }

    @Test
    public void printerSettingsAreKept() {
        openPrinterPage();
        addPrinter(0, "Bep", "127.0.0.1");
        addPrinter(3, null, null);
        assign(true, "Bep", 1);
        assign(false, SUNMI, 0);
        select(R.id.sp_solienin, 1);
        // Leaving the printer page saves its settings; reopening item 4 reads them back into the
        // spinners and switches.
        activity.onBackPressed();
        idle();
        tapRow((ListView) setup().findViewById(R.id.lv_menu_caidat), 4);
        List<Object> shown = new ArrayList<>();
        for (int id : new int[]{R.id.sp_tenmayinbep, R.id.sp_giaybep, R.id.sp_tenmayinbill, R.id.sp_giaybill,
                R.id.sp_solienin}) {
            shown.add(((Spinner) setup().findViewById(id)).getSelectedItem());
        }
        // The selected items show the names and labels behind the positions set above: paper 1 is
        // "80mm", paper 0 "58mm", and copies position 1 is "2".
        assertEquals(List.of("Bep", "80mm", SUNMI, "58mm", "2"), shown);
        assertTrue(((Switch) setup().findViewById(R.id.switch_inbep)).isChecked());
        assertTrue(((Switch) setup().findViewById(R.id.switch_inbill)).isChecked());
    }

    @Test
    public void statusSourceGivenAtTheStartShowsThePrinterConnectedAndReportsMissingPaper() throws Exception {
        File port = new File(RuntimeEnvironment.getApplication().getCacheDir(), "printer-port");
        // mkfifo must exist on the host. The named pipe lets the test act as the serial device
        // while the app reads status bytes from it.
        assertEquals(0, new ProcessBuilder("mkfifo", port.getPath()).start().waitFor());
        System.setProperty("printer.serial.port", port.getPath());
        try {
            // The property is read at start, so the app is started again after setting it.
            super.startApp(); // a new start, with the status source set
            // Opening a FIFO for writing blocks until a reader opens it, so this line returns only
            // after the app has opened the port.
            try (FileOutputStream printer = new FileOutputStream(port)) { // the printer connects
                await(() -> MainActivity.printerWifiOnItem.isVisible());
                assertFalse(MainActivity.printerWifiOffItem.isVisible());
                printer.write(0x00);
                printer.flush();
                // A condition that is never true makes this a 500 ms wait, giving the app time to
                // read the 0x00 byte.
                pollFor(() -> false, 500);
                assertFalse(ShadowToast.showedToast("The printer has no paper"));
                // Writing 0x40 leads to the missing-paper toast, while 0x00 did not.
                printer.write(0x40);
                printer.flush();
                await(() -> ShadowToast.showedToast("The printer has no paper"));
            }
        } finally {
            // Cleared in finally so later tests start without the status source, even if this one
            // fails.
            System.clearProperty("printer.serial.port");
        }
    }
}
