/*
 * Robolectric tests that drive MainActivity through AppTestBase helpers (login, startApp, click,
 * visible, text, toast, queryString, db). They check results through MainActivity's static layout
 * and dialog fields, toasts and the SQLite database. Each test seeds users, licence or menu rows
 * with db().execSQL before it logs in or restarts the app. The local helpers back, homeArrow and
 * clickItem each call idle afterwards, so queued UI work has run before the next assertion.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Login, remembered login, admin reset, exit, Back, dashboard tiles and licence. */
public class LoginJobsTest extends AppTestBase {

    /**
     * Compared exactly against toast() text, so they must match the app's messages character for
     * character.
     */
    static final String NO_RIGHT = "Không được quyền truy cập chức năng này";
    static final String NO_LICENCE = "Vào cài đặt >> đăng ký sử dụng";

    /**
     * Looked up on every call rather than kept, because startApp and recreate give MainActivity a
     * new dashboard fragment.
     */
    View dash() {
        return MainActivity.dashboardFragment.getView();
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    /**
     * The shadow sends a click on android.R.id.home, which is the action bar's up arrow, so tests
     * can cover it alongside the Back key.
     */
    void homeArrow() {
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
    }

    void clickItem(AdapterView<?> list, int pos) {
        // The adapter builds a fresh view that is never attached to the list; it only serves as
        // the view the listener receives, with both position and id set to pos.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /**
     * Adds offset days to today in the default time zone and formats the result as dd-MM-yyyy, the
     * form the licence string holds; for example, -5 gives the date five days back.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("dd-MM-yyyy").format(c.getTime());
    }

    /** Stores a licence row as registration does: [1] shop, [3] address, [6] start, [7] date, [8] days. */
    void storeLicence(String start, String date, String days) {
        // The old row is deleted first so that only one 'banquyen' row exists and the app cannot
        // read a stale licence.
        db().execSQL("delete from configs where key='banquyen'");
        db().execSQL("insert into configs values('banquyen',1,?)",
                new Object[]{"DDK|Quan Mot|x|12 Pho Hue|0900000000|x|" + start + "|" + date + "|" + days + "|CN1"});
    }

    @Test
    public void freshStartCopiesTheDatabaseAndAdminLogsIn() throws Exception {
        // On a fresh start the bundled database must have been copied to databases/data.db under
        // the app data directory, and db() must be reading that same file.
        File copied = new File(activity.getApplicationInfo().dataDir + "/databases/data.db");
        assertTrue(copied.exists());
        assertEquals(copied.getPath(), db().getPath());
        // The admin row's type column holds the permission string that a successful login copies
        // into UserSession.permissions, as the last assertion checks.
        assertEquals("123450", queryString("select type from users where user='admin'"));
        assertTrue(visible(MainActivity.loginLayout));

        login("admin", "admin");

        assertFalse(visible(MainActivity.loginLayout));
        assertTrue(visible(MainActivity.dashboardLayout));
        assertTrue(MainActivity.loggedIn);
        assertEquals("admin", MainActivity.savedUser);
        assertEquals("123450", UserSession.permissions);
    }

    @Test
    public void wrongOrEmptyLoginKeepsTheLoginScreen() {
        // Two failing cases run without a restart: a wrong password, then an empty user name; each
        // must leave the login screen in place with its error text.
        for (String[] up : new String[][]{{"admin", "sai"}, {"", "admin"}}) {
            login(up[0], up[1]);
            assertTrue(visible(MainActivity.loginLayout));
            assertFalse(visible(MainActivity.dashboardLayout));
            assertEquals("Lỗi đăng nhập", text(MainActivity.loginLayout, R.id.tv_ketqua));
            assertFalse(MainActivity.loggedIn);
        }
    }

    @Test
    public void rememberMeFillsTheNextStartOnlyWhenTicked() {
        ((CheckBox) MainActivity.loginLayout.findViewById(R.id.checkBox_remember)).setChecked(true);
        // startApp stands for the next launch; with the box ticked, the saved user and password
        // must come back pre-filled.
        login("admin", "admin");
        startApp();
        assertEquals("admin", text(MainActivity.loginLayout, R.id.editText_tenDN));
        assertEquals("admin", text(MainActivity.loginLayout, R.id.editText_matkhau));
        CheckBox remember = MainActivity.loginLayout.findViewById(R.id.checkBox_remember);
        assertTrue(remember.isChecked());

        // A login with the box unticked must wipe what was stored, so the following start shows
        // empty fields.
        remember.setChecked(false);
        login("admin", "admin");
        startApp();
        assertEquals("", text(MainActivity.loginLayout, R.id.editText_tenDN));
        assertEquals("", text(MainActivity.loginLayout, R.id.editText_matkhau));
    }

    @Test
    public void restoredStateReturnsToDashboardWhenLoggedInElseToLogin() {
        // recreate builds a new activity instance, so the field is reassigned before anything is
        // checked.
        controller.recreate();
        activity = controller.get();
        idle();
        assertTrue(visible(MainActivity.loginLayout));
        assertFalse(visible(MainActivity.dashboardLayout));

        login("admin", "admin");
        controller.recreate();
        activity = controller.get();
        idle();
        assertFalse(visible(MainActivity.loginLayout));
        assertTrue(visible(MainActivity.dashboardLayout));
    }

    @Test
    public void longPressResetsTheAdminAccount() {
        // The admin row (code 1) loses its name, password and type, so the login that follows only
        // works if the long press restores user 'admin' with password 'admin'.
        db().execSQL("update users set user='chu', pass='x', type='1' where code=1");
        MainActivity.loginLayout.findViewById(R.id.imageView2).performLongClick();
        idle();
        assertEquals("Bigbuy", toast());
        login("admin", "admin");
        assertTrue(visible(MainActivity.dashboardLayout));

        // A second reset path: long-pressing the dashboard's nhacungcap tile as admin must also
        // put the password back to 'admin'.
        db().execSQL("update users set pass='x' where code=1");
        dash().findViewById(R.id.nhacungcap).performLongClick();
        idle();
        assertEquals("??", toast());
        assertEquals("admin", queryString("select pass from users where code=1"));
    }

    @Test
    public void dashboardLongPressLeavesTheAdminAccountToAUserWithoutSetupRights() {
        // A user of type '1' lacks the right this long press checks, so the answer is NO_RIGHT and
        // the admin password keeps its changed value 'x'.
        db().execSQL("insert into users (code, user, pass, name, type, areas) values (2, 'ban', '1', 'Ban', '1', '')");
        db().execSQL("update users set pass='x' where code=1");
        login("ban", "1");
        dash().findViewById(R.id.nhacungcap).performLongClick();
        idle();
        assertEquals(NO_RIGHT, toast());
        assertEquals("x", queryString("select pass from users where code=1"));
    }

    @Test
    public void exitAsksFromLoginAndDashboardAndNoKeepsTheApp() {
        // The login cancel button opens the exit question; its positive button dismisses it
        // without finishing the activity.
        click(MainActivity.loginLayout, R.id.btn_cancel_login);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Thoát chương trình ?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        login("admin", "admin");
        back();
        // Back on the dashboard shows the same question through MainActivity.exitDialog.
        assertTrue(MainActivity.exitDialog.isShowing());
        MainActivity.exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(MainActivity.exitDialog.isShowing());
        assertTrue(visible(MainActivity.dashboardLayout));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void eachTileOpensItsScreenAndBackReturnsToTheDashboard() {
        loginLicensed();
        // tiles[i] must open screens[i], so both arrays keep the same order and length.
        int[] tiles = {R.id.ll_orders_list_, R.id.ll_inday_bill_list_, R.id.ll_report_, R.id.ll_payhis_,
                R.id.ll_thuchi_, R.id.ll_Setup_};
        LinearLayout[] screens = {MainActivity.tableAreaLayout, MainActivity.billTodayLayout,
                MainActivity.billSelectDayLayout, MainActivity.inventoryLayout, MainActivity.cashFlowLayout,
                MainActivity.setupLayout};
        for (int i = 0; i < tiles.length; i++) {
            click(dash(), tiles[i]);
            assertTrue("tile " + i, visible(screens[i]));
            assertFalse("tile " + i, visible(MainActivity.dashboardLayout));
            // Even positions (0, 2, 4) return with Back and odd positions (1, 3, 5) with the up
            // arrow, so every screen is left both ways across the loop.
            if (i % 2 == 0) back(); else homeArrow();
            assertFalse("back " + i, visible(screens[i]));
            assertTrue("back " + i, visible(MainActivity.dashboardLayout));
            // Leaving a screen must not be taken as Back on the dashboard itself, which would
            // raise the exit question.
            assertFalse("back " + i, MainActivity.exitDialog.isShowing());
        }
    }

    @Test
    public void backFromSettingsPagesReturnsToSettings() {
        // A menu group is needed so the category manager list has a row at position 0 for the
        // later clickItem.
        db().execSQL("insert into menu_group (id, name_group) values (7, 'Cafe')");
        login("admin", "admin");
        click(dash(), R.id.ll_Setup_);
        AdapterView<?> menu = MainActivity.setupLayout.findViewById(R.id.lv_menu_caidat);
        // Indexed by settings menu position; positions 0 and 4 are null, so for those only the
        // menu's hiding and return are checked.
        LinearLayout[] pages = {null, MainActivity.categoryManagerLayout, MainActivity.tableAreaManagerLayout,
                MainActivity.noteLayout, null, MainActivity.createUserLayout, MainActivity.backupLayout};
        for (int pos = 0; pos < pages.length; pos++) {
            clickItem(menu, pos);
            assertFalse("page " + pos, menu.isShown());
            if (pages[pos] != null) assertTrue("page " + pos, visible(pages[pos]));
            back();
            assertTrue("back " + pos, visible(MainActivity.setupLayout));
            assertTrue("back " + pos, menu.isShown());
            if (pages[pos] != null) assertFalse("back " + pos, visible(pages[pos]));
        }
        // groups -> a group's dishes -> new dish, then Back step by step
        clickItem(menu, 1);
        // Opening the first group 'Cafe' leads to its dishes; from there Back steps dish → dishes,
        // the arrow steps to groups, and two more Backs reach settings and then the dashboard.
        clickItem((AdapterView<?>) MainActivity.categoryManagerLayout.findViewById(R.id.lv_Ten_nhom_chinh_manager), 0);
        assertTrue(visible(MainActivity.subCategoryManagerLayout));
        shadowOf(activity).clickMenuItem(R.id.menu_cong_new_mon);
        idle();
        assertTrue(visible(MainActivity.createDishLayout));
        back();
        assertTrue(visible(MainActivity.subCategoryManagerLayout));
        assertFalse(visible(MainActivity.createDishLayout));
        homeArrow();
        assertTrue(visible(MainActivity.categoryManagerLayout));
        back();
        assertTrue(visible(menu));
        back();
        assertTrue(visible(MainActivity.dashboardLayout));
        assertFalse(visible(MainActivity.setupLayout));
    }

    @Test
    public void backFromTheOrderScreensReturnsTheWayItCame() {
        // Only table 2 gets an order row, so grid position 0 is an empty table and position 1 a
        // served one.
        db().execSQL("insert into areas (code, name) values (1, 'Tang 1')");
        db().execSQL("insert into tables (code, name, area_code) values (1, 'B1', 1), (2, 'B2', 1)");
        db().execSQL("insert into orderitems (table_code, menuitem_code, price, offprice, count, service, new)"
                + " values (2, 'CF', 20000, 0, 1, 1, 0)");
        loginLicensed();
        click(dash(), R.id.ll_orders_list_);
        // The area container's child 1 is the table grid; child 0 is the area's title.
        AdapterView<?> grid = (AdapterView<?>) ((LinearLayout) MainActivity.tableAreaLayout
                .findViewById(R.id.Layout_table_khuvuc)).getChildAt(1);
        clickItem(grid, 0);                                    // empty table -> menu
        assertTrue(visible(MainActivity.menuOrderLayout));
        back();
        assertTrue(visible(MainActivity.tableAreaLayout));
        assertFalse(visible(MainActivity.menuOrderLayout));
        clickItem(grid, 1);                                    // served table -> order detail
        assertTrue(visible(MainActivity.orderDetailLayout));
        // The payment button opens the preview, and Back from it must return to the order detail,
        // not to the tables.
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        assertTrue(visible(MainActivity.previewLayout));
        back();
        assertTrue(visible(MainActivity.orderDetailLayout));
        assertFalse(visible(MainActivity.previewLayout));
        homeArrow();
        assertTrue(visible(MainActivity.tableAreaLayout));
        assertFalse(visible(MainActivity.orderDetailLayout));
        back();
        assertTrue(visible(MainActivity.dashboardLayout));
    }

    @Test
    public void tilesRefuseWithoutPermissionOrLicence() {
        login("admin", "admin");                               // all permissions, no licence
        for (int tile : new int[]{R.id.ll_orders_list_, R.id.ll_inday_bill_list_, R.id.ll_report_,
                R.id.ll_payhis_, R.id.ll_thuchi_}) {
            // Reset before each click so toast() reports this tile's message and not the previous
            // one.
            ShadowToast.reset();
            click(dash(), tile);
            assertEquals(NO_LICENCE, toast());
            assertTrue(visible(MainActivity.dashboardLayout));
        }
        click(dash(), R.id.ll_Setup_);                         // settings needs no licence
        assertTrue(visible(MainActivity.setupLayout));
        assertTrue(visible(MainActivity.setupLayout.findViewById(R.id.lv_menu_caidat)));

        // Users of type '6' and type '0'; startApp brings back the login screen so each of them
        // can log in.
        db().execSQL("insert into users (code, user, pass, name, type, areas) values (2, 'thu', '1', 'Thu', '6', '')");
        db().execSQL("insert into users (code, user, pass, name, type, areas) values (3, 'ban', '1', 'Ban', '0', '')");
        startApp();
        login("thu", "1");
        // Licence checks are forced to pass, so any refusal below comes from permissions alone.
        LicenseUtil.hasLicense = true;
        for (int tile : new int[]{R.id.ll_orders_list_, R.id.ll_inday_bill_list_, R.id.ll_report_, R.id.ll_payhis_}) {
            ShadowToast.reset();
            click(dash(), tile);
            assertEquals(NO_RIGHT, toast());
            assertTrue(visible(MainActivity.dashboardLayout));
        }
        click(dash(), R.id.ll_Setup_);                         // 6 without 5: the printer page only
        assertTrue(visible(MainActivity.setupLayout));
        assertFalse(visible(MainActivity.setupLayout.findViewById(R.id.lv_menu_caidat)));
        assertTrue(visible(MainActivity.setupLayout.findViewById(R.id.Layout_printerSetup)));
        back();
        assertTrue(visible(MainActivity.dashboardLayout));

        startApp();
        // A user of type '0' is refused even the settings tile, and the settings screen stays
        // hidden.
        login("ban", "1");
        ShadowToast.reset();
        click(dash(), R.id.ll_Setup_);
        assertEquals(NO_RIGHT, toast());
        assertFalse(visible(MainActivity.setupLayout));
    }

    @Test
    public void storedLicenceIsValidFromItsStartUntilDaysAfterItsDate() {
        // {start, licence date, days, opens}
        String[][] cases = {
                {day(-5), day(-5), "30", "yes"},      // within the days
                {day(-60), day(-60), "30", "no"},     // the days are over
                {day(2), day(0), "30", "no"},         // not started yet
                {day(-5), "31-02-2020", "30", "no"},  // a date that doesn't parse
        };
        // Each case stores its licence, then restarts so the app reads the new row. Example: a
        // start and date of five days ago with 30 days is within its term, so the tables screen
        // opens. A date of sixty days ago with 30 days is past the term, and a start two days
        // ahead has not begun.
        for (String[] c : cases) {
            storeLicence(c[0], c[1], c[2]);
            startApp();
            login("admin", "admin");
            ShadowToast.reset();
            click(dash(), R.id.ll_orders_list_);
            String what = c[0] + " " + c[1];
            if (c[3].equals("yes")) {
                assertTrue(what, visible(MainActivity.tableAreaLayout));
            } else {
                assertEquals(what, NO_LICENCE, toast());
                assertTrue(what, visible(MainActivity.dashboardLayout));
            }
        }
    }

    @Test
    public void infoTileShowsPrintersUserAndLicenceAndBackClosesIt() {
        // A printer row whose name fills the kitchen and bill printer fields shown on the info
        // panel.
        db().execSQL("insert into printer values ('Quay', '127.0.0.1', 0, 'Quay', 'Quay', 0, 0)");
        // Started yesterday for 365 days, so the licence is valid and its date and term show up in
        // the info text.
        storeLicence(day(-1), day(-1), "365");
        login("admin", "admin");
        click(dash(), R.id.ll_guide_);
        View info = dash().findViewById(R.id.ln_tt_thongtinnguoidung);
        assertTrue(visible(info));
        assertFalse(visible(dash().findViewById(R.id.table_dashboard)));
        assertTrue(text(info, R.id.tv_tt_tenmaybep).contains("Quay"));
        assertTrue(text(info, R.id.tv_tt_diachimaybill).contains("127.0.0.1"));
        // The expected text uses a combining acute accent after O, so a precomposed accented
        // letter would not match.
        assertEquals("CO\u0301", text(info, R.id.tv_tt_mayinbill_using_status));
        assertTrue(text(info, R.id.tv_tennguoidangnhap).endsWith("admin"));
        String licence = text(info, R.id.thongtin_banquyen_nguoidung);
        assertTrue(licence, licence.contains("Quan Mot") && licence.contains("12 Pho Hue")
                && licence.contains("Ngày đăng ký " + day(-1)) && licence.contains("Thời hạn sử dụng 365 ngày"));

        // Back closes the info panel and brings the tile table back, without raising the exit
        // question.
        back();
        assertFalse(visible(info));
        assertTrue(visible(dash().findViewById(R.id.table_dashboard)));
        assertFalse(MainActivity.exitDialog.isShowing());
    }
}
