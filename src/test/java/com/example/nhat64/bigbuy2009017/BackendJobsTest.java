/*
 * Exercises restore, delete, online sync, payment report and registration against the backend
 * server that StandIns starts. Each test logs in through AppTestBase, opens the data screen (setup
 * entry 6) or the registration screen (setup entry 0), then taps list rows and dialog buttons. It
 * checks the result through screen texts, toasts, database rows read with queryString, or the JSON
 * that the server recorded for MACHINE. On the data screen, list row 0 is restore, row 1 delete
 * and row 2 online sync.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;
import standin.BackendServer;

/** Restore, delete, online sync, payment report and registration against the backend stand-in. */
public class BackendJobsTest extends AppTestBase {
    // the machine that stubs/backend-data.json knows: "bbcafe" + this ANDROID_ID
    static final String MACHINE = "bbcafe0123456789abcdef";

    @Before
    @Override
    public void startApp() {
        // The server has to be started before super.startApp builds MainActivity.
        StandIns.start();
        super.startApp();
    }

    @Test
    public void restoreFillsTheCatalogueAndShowsTheCounts() throws Exception {
        login("admin", "admin");
        openData();
        restore();
        View data = MainActivity.backupLayout;
        // The counts come from the backend's data for MACHINE: three menu items, three tables, two
        // areas and one group.
        assertEquals("Phục hồi được 3/ 3 Mặt hàng.", text(data, R.id.hienthiketqua_RestoreMon));
        assertEquals("Phục hồi được 3 / 3 Bàn.", text(data, R.id.hienthiketqua_Restorekhach));
        assertEquals("Phục hồi được 2/2 Khu vực", text(data, R.id.hienthiketqua_RestoreKV));
        assertEquals("Phục hồi được 1 / 1 Nhóm món.", text(data, R.id.hienthiketqua_Restorenhom_mon));
        // Several columns of one row are joined with '|' into a single string, so one queryString
        // call checks them all.
        assertEquals("Trà đào|ly|30000|Trà", queryString("select name||'|'||unit||'|'||price1||'|'||tag from menuitems where code='TR01'"));
        assertEquals("3", queryString("select count(*) from menuitems"));
        assertEquals("Sân 1|2", queryString("select name||'|'||area_code from tables where code=3"));
        assertEquals("Trong nhà,Sân vườn", queryString("select group_concat(name) from areas order by code"));
        assertEquals("1:Đồ uống", queryString("select group_concat(id||':'||name_group) from menu_group"));
    }

    @Test
    public void restoreForAMachineTheBackendDoesNotKnowKeepsTheCatalogue() throws Exception {
        login("admin", "admin");
        openData();
        restore();
        // A different ANDROID_ID changes the machine id to one the backend has no data for.
        setAndroidId("feedfacefeedface");
        restore();
        // four empty arrays: nothing restored, and an empty array wipes nothing
        assertEquals("Phục hồi được 0/ 0 Mặt hàng.", text(MainActivity.backupLayout, R.id.hienthiketqua_RestoreMon));
        // The counts are still those left by the first restore.
        assertEquals("3|3|2|1", queryString("select (select count(*) from menuitems)||'|'||(select count(*) from tables)"
                + "||'|'||(select count(*) from areas)||'|'||(select count(*) from menu_group)"));
    }

    @Test
    public void onlineSyncPostsTodaysBillsWithEveryItemAndTheTables() throws Exception {
        login("admin", "admin");
        openData();
        restore();
        // Item codes, counts and prices are comma-wrapped lists; bill 1 is 2 × 20000 + 1 × 30000 =
        // 70000, bill 2 is 25000, and together they give the 95000 expected below.
        addBill(1, 1, ",CF01,TR01,", ",2,1,", ",20000,30000,", 70000);
        addBill(2, 3, ",CF02,", ",1,", ",25000,", 25000);
        // The watcher is attached before the tap so that both texts the sync writes into this
        // field are recorded: one for the bills, one for the tables.
        List<String> shown = watch((EditText) MainActivity.backupLayout.findViewById(R.id.hienthiketqua_RestoreKV));
        tap(MainActivity.backupLayout, R.id.lv_backup_data, 2);
        // The sync finishes off the main thread, so await keeps idling the looper until both texts
        // have arrived.
        await(() -> shown.size() == 2);
        assertEquals(Arrays.asList("Đã nhận 2 hóa đơn, tổng 95000", "Đã nhận 3 bàn"), shown);
        JsonArray bills = posted(StandIns.backend.reports);
        // every item of each bill, the last one too
        assertEquals("2 Cà phê đen;1 Trà đào;", field(bills, 0, "barcode"));
        assertEquals("1 Cà phê sữa;", field(bills, 1, "barcode"));
        assertEquals("Sân 1", field(bills, 1, "unit"));
        // The table post holds the three tables that the restore created.
        JsonArray tables = posted(StandIns.backend.tableSyncs);
        // the tables' values, not [{},{},{}]
        assertEquals(3, tables.size());
        assertEquals("Bàn 2", field(tables, 1, "m_code"));
        assertEquals("2", field(tables, 1, "s_time"));
    }

    @Test
    public void paymentPostsItsReport() throws Exception {
        loginLicensed();
        openData();
        restore();
        // Two back presses return to the dashboard, whose order tile is clicked below.
        activity.onBackPressed();
        activity.onBackPressed();
        idle();
        // Two unsent lines for table 1: 2 × 20000 + 1 × 30000 = 70000, which the report must carry
        // as cost "70000.0".
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,accept,time)"
                + " values (1,'CF01','',20000,0,2,0,2,0,datetime()), (1,'TR01','',30000,0,1,0,1,0,datetime())");
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        GridView tables = grid(MainActivity.tableAreaLayout);
        // Opening the first table of the grid leads to its order detail with the two lines above.
        tables.performItemClick(tables.getAdapter().getView(0, null, tables), 0, 0);
        idle();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        // plain HTTP would go through a proxy that isn't there, so only a report sent over HTTPS arrives
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "1");
        try {
            click(MainActivity.previewLayout, R.id.btn_thanhtoan);
            // pollFor gives up silently after 10 s, and the assertFalse below then reports the
            // failure.
            pollFor(() -> !StandIns.backend.reports.isEmpty(), 10000);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertFalse(StandIns.backend.reports.isEmpty());
        JsonArray bills = posted(StandIns.backend.reports);
        assertEquals(1, bills.size());
        assertEquals("2 Cà phê đen;1 Trà đào;", field(bills, 0, "barcode"));
        assertEquals("70000.0", field(bills, 0, "cost"));
    }

    @Test
    public void registrationIsRefusedAndTheLicensedTilesStillRefuse() throws Exception {
        loginLicensed();
        View setup = openRegistration();
        type(setup, R.id.edt_tenquan, "Quán Cà phê");
        type(setup, R.id.edt_ten_dangky, "An");
        type(setup, R.id.edt_diachi, "1 Lê Lợi");
        type(setup, R.id.edt_sodienthoai, "0900000000");
        click(setup, R.id.btn_request);
        await(() -> text(setup, R.id.tv_ketquaServer).startsWith("Máy này chưa đăng ký"));
        // the app starts again: the login's licence check reads the stored refusal
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        login("admin", "admin");
        // Logging in again re-runs the licence check, which overrides the true set by
        // loginLicensed.
        assertFalse(LicenseUtil.hasLicense);
        // Each licensed tile shows the registration toast and leaves the dashboard on screen.
        for (int tile : new int[]{R.id.ll_orders_list_, R.id.ll_inday_bill_list_, R.id.ll_report_, R.id.ll_payhis_, R.id.ll_thuchi_}) {
            click(MainActivity.dashboardLayout, tile);
            assertEquals("Vào cài đặt >> đăng ký sử dụng", toast());
            assertTrue(visible(MainActivity.dashboardLayout));
        }
    }

    @Test
    public void registrationNeedsEveryFieldUnlessRestoring() throws Exception {
        login("admin", "admin");
        View setup = openRegistration();
        type(setup, R.id.edt_tenquan, "Quán Cà phê");
        click(setup, R.id.btn_request);
        await(() -> text(setup, R.id.tv_ketquaServer).equals("Chưa nhập đầy đủ thông tin"));
        // With a required field missing, no licence string is stored.
        assertNull(queryString("select string from configs where key='banquyen'"));
        // With the restore box checked, the request goes out with only the shop name filled.
        click(setup, R.id.checkbox_phuchoi);
        click(setup, R.id.btn_request);
        await(() -> text(setup, R.id.tv_ketquaServer).startsWith("Máy này chưa đăng ký"));
        assertEquals("CDK||||||||0|", queryString("select string from configs where key='banquyen'").trim());
    }

    @Test
    public void deleteClearsSalesAndStockOnlyWhenConfirmed() {
        login("admin", "admin");
        openData();
        addBill(1, 1, ",CF01,", ",1,", ",20000,", 20000);
        // One menu item with 5 in stock and one stock transaction, so the delete has stock to
        // reset.
        db().execSQL("insert into menuitems (code,name,price1,SL_tonkho,del) values ('CF01','Cà phê đen',20000,5,0)");
        db().execSQL("insert into storetrans (code,time,slast,ssell,shave) values ('CF01',datetime(),6,1,5)");
        String counts = "select (select count(*) from pays)||'|'||(select count(*) from storetrans)||'|'||"
                + "(select SL_tonkho from menuitems)||'|'||(select count(*) from menuitems)";
        // In this delete dialog the positive button declines, so all four counts stay 1|1|5|1.
        tap(MainActivity.backupLayout, R.id.lv_backup_data, 1);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1|1|5|1", queryString(counts));
        tap(MainActivity.backupLayout, R.id.lv_backup_data, 1);
        // The negative button confirms: pays and storetrans are emptied and the stock goes to 0,
        // but the menu item row is kept.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0|0|0|1", queryString(counts));
        assertEquals("Đã xóa", text(MainActivity.backupLayout, R.id.hienthiketqua_RestoreMon));
    }

    @Test
    public void backendStoppedGivesTheConnectionErrors() throws Exception {
        login("admin", "admin");
        openData();
        // With the server stopped, every request fails to connect.
        StandIns.backend.stop();
        try {
            tap(MainActivity.backupLayout, R.id.lv_backup_data, 0);
            dialogButton(DialogInterface.BUTTON_NEGATIVE);
            // the printer service's bind toast may come first
            await(() -> ShadowToast.showedToast("Dữ liệu SAI: rs:Mất kết nối!"));
            assertEquals("0", queryString("select count(*) from menuitems"));
            List<String> shown = watch((EditText) MainActivity.backupLayout.findViewById(R.id.hienthiketqua_RestoreKV));
            tap(MainActivity.backupLayout, R.id.lv_backup_data, 2);
            await(() -> shown.size() == 2);
            // Both sync steps report the same connection error text.
            assertEquals(Arrays.asList("Rp2:Mất kết nối!", "Rp2:Mất kết nối!"), shown);
        } finally {
            // StandIns keeps one instance: a new one listens for the tests that follow
            StandIns.backend = new BackendServer(System.getProperty("standin.data")).start();
        }
    }

    private static void setAndroidId(String id) {
        // This writes the ANDROID_ID into Robolectric's settings; MACHINE is "bbcafe" followed by
        // this id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    private void openData() {
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
        // Setup entry 6 opens the data screen, and the assertion confirms that it did.
        tap(MainActivity.setupLayout, R.id.lv_menu_caidat, 6);
        assertTrue(visible(MainActivity.backupLayout));
    }

    private View openRegistration() {
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
        tap(MainActivity.setupLayout, R.id.lv_menu_caidat, 0);
        return MainActivity.setupLayout;
    }

    /** Restore from the data screen, confirmed, until its counts show. */
    private void restore() throws Exception {
        tap(MainActivity.backupLayout, R.id.lv_backup_data, 0);
        // As in the delete dialog, the negative button is the one that confirms.
        dialogButton(DialogInterface.BUTTON_NEGATIVE);
        await(() -> text(MainActivity.backupLayout, R.id.hienthiketqua_RestoreMon).startsWith("Phục hồi được"));
    }

    private void addBill(int id, int table, String codes, String counts, String prices, int money) {
        db().execSQL("insert into pays (pay_id,time,user_code,table_code,item_codes,item_counts,item_prices,rawmoney,"
                + "offprice,money,del) values (?,datetime('now','localtime'),'admin',?,?,?,?,?,0,?,0)",
                new Object[]{id, table, codes, counts, prices, money, money});
    }

    private void tap(View root, int listId, int position) {
        AdapterView<?> list = root.findViewById(listId);
        // getView with a null convertView builds the row view, and the position is passed as the
        // id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private void type(View root, int id, String value) {
        ((EditText) root.findViewById(id)).setText(value);
    }

    private void dialogButton(int which) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(which).performClick();
        idle();
    }

    private static GridView grid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        // A depth-first search that returns the first GridView it finds, or null when the tree has
        // none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView found = grid(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every text set on the view from now on. */
    private static List<String> watch(EditText view) {
        List<String> shown = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            // Each setText fires this once with the field's full new text, so the list keeps every
            // text in order.
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        return shown;
    }

    /** The JSON array that this machine posted last. */
    private static JsonArray posted(java.util.Map<String, List<String>> byMachine) {
        List<String> posts = byMachine.get(MACHINE);
        // Takes the most recent post; if this machine never posted, posts is null and the call
        // throws.
        return JsonParser.parseString(posts.get(posts.size() - 1)).getAsJsonArray();
    }

    private static String field(JsonArray array, int index, String name) {
        JsonObject o = array.get(index).getAsJsonObject();
        // A missing field gives null instead of an exception, and numbers come back as their
        // string form.
        return o.has(name) ? o.get(name).getAsString() : null;
    }
}
