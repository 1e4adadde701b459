/*
 * Robolectric tests for taking orders at tables, each run on the fixture that startApp seeds
 * before a licensed login. Pending picks on the menu screen are read from the menuitems columns
 * sl_oder (quantity) and gh_chu (note). Saved orders live in orderitems, where count is split into
 * served (service) and unsent (new). Helpers reach table cells, dish rows and order-detail lines
 * through the layout's child structure. They idle before reading, so the grids and lists have been
 * rebuilt after each tap, long press or menu action.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Taking orders at tables. */
public class OrderJobsTest extends AppTestBase {

    /**
     * Every test gets the same fixture: one area, three tables, two groups and four dishes,
     * inserted after the base start and before login.
     */
    @Override
    public void startApp() {
        super.startApp();
        db().execSQL("insert into areas (code,name) values (1,'Tầng trệt')");
        db().execSQL("insert into tables (code,name,area_code) values (1,'B1',1),(2,'B2',1),(3,'B3',1)");
        db().execSQL("insert into menu_group (id,name_group) values (1,'Cà phê'),(2,'Trà')");
        // The word column joins a dish's code and its unaccented name with '|', which the search
        // test matches against. The tag becomes the sub-group title, CF9 has del=1, and T1's empty
        // tag places it under a default title.
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag,word,del) values"
                + " ('CF1','Cà phê đen','ly',20000,1,'Nóng','CF1|ca phe den',0),"
                + " ('CF2','Cà phê sữa','ly',25000,1,'Đá','CF2|ca phe sua',0),"
                + " ('CF9','Cà phê cũ','ly',15000,1,'Đá','CF9|ca phe cu',1),"
                + " ('T1','Trà đào','ly',30000,2,'','T1|tra dao',0)");
        // The preset string is split on '|' into the two note buttons, btn_it and btn_da.
        db().execSQL("update configs set string='Ít đá|Thêm sữa' where key='MenuItemExtra'");
        loginLicensed();
    }

    /**
     * count is stored as served + fresh. For example, order(3, "CF2", 1, 2) writes count 3,
     * service 1 and new 2. Price is always 20000.
     */
    private void order(int table, String dish, int served, int fresh) {
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,"
                + "accept,time) values (?,?,'',20000,0,?,?,?,0,datetime())",
                new Object[]{table, dish, served + fresh, served, fresh});
    }

    /**
     * getChildAt returns null past the last laid-out cell, which tests use to prove that a cell is
     * absent.
     */
    private View tableCell(int pos) {
        idle();
        LinearLayout areas = MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc);
        return ((AdapterView<?>) areas.getChildAt(1)).getChildAt(pos);
    }

    /**
     * Robolectric records the resource a drawable was built from, which identifies the table's
     * status colour.
     */
    private int icon(int pos) {
        return shadowOf(((ImageView) tableCell(pos).findViewById(R.id.image_Table_status_menu)).getDrawable())
                .getCreatedFromResId();
    }

    private LinearLayout menuList() {
        return MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu);
    }

    private View row(int child, int pos) {
        idle();
        // The dish list alternates a title TextView and a grid; child is the index of the grid and
        // pos the row inside it.
        return ((AdapterView<?>) menuList().getChildAt(child)).getChildAt(pos);
    }

    /** Row pos of the dish grid under the sub-group title tag. */
    private View dish(String tag, int pos) {
        // Steps over the titles only (even indices); the grid for a title sits at i + 1. An
        // unknown tag fails the test instead of returning null.
        for (int i = 0; i < menuList().getChildCount(); i += 2) {
            if (((TextView) menuList().getChildAt(i)).getText().toString().equals(tag)) {
                return row(i + 1, pos);
            }
        }
        throw new AssertionError("no sub-group " + tag);
    }

    private void tap(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // Uses the cell's own grid and its index there, with id 0, so any grid in the layout can
        // be tapped.
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        idle();
    }

    private boolean press(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        // Calls the listener directly to get its return value; false means the long press was not
        // consumed.
        boolean used = grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.indexOfChild(cell), 0);
        idle();
        return used;
    }

    private View line(int pos) {
        idle();
        // Sees only rows the ListView has laid out, unlike lines(), which counts everything in the
        // adapter.
        return ((ListView) MainActivity.orderDetailLayout.findViewById(R.id.lv_ct_oder)).getChildAt(pos);
    }

    private int lines() {
        idle();
        return ((ListView) MainActivity.orderDetailLayout.findViewById(R.id.lv_ct_oder)).getAdapter().getCount();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private boolean showing() {
        // Checks for null first, because no dialog may have been created yet.
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    private String dishSql(String column, String code) {
        // The column name is concatenated into the SQL and the code is bound as a parameter.
        return queryString("select " + column + " from menuitems where code=?", code);
    }

    private void openTables() {
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
    }

    @Test
    public void tablesShowByAreaColouredByTheirOrders() {
        // Table 2 has everything served and table 3 has two unsent, so the expected icons are
        // white, green and red for tables 1, 2 and 3.
        order(2, "CF1", 1, 0);
        order(3, "CF2", 1, 2);
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        assertTrue(visible(MainActivity.tableAreaLayout));
        LinearLayout areas = MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc);
        assertEquals("Tầng trệt", text(areas.getChildAt(0), R.id.radio_ten_khuvuc));
        assertEquals(3, ((AdapterView<?>) areas.getChildAt(1)).getChildCount());
        assertEquals("B1", text(tableCell(0), R.id.txtTableName));
        assertEquals(R.drawable.table_white, icon(0));
        assertEquals(R.drawable.table_green, icon(1));
        assertEquals(R.drawable.table_red, icon(2));
    }

    @Test
    public void freeTableOpensTheMenuWithGroupsSubGroupsNoteDialogAndPreview() {
        openTables();
        tap(tableCell(0));
        assertTrue(visible(MainActivity.menuOrderLayout));
        assertTrue(MainActivity.saveDraftItem.isVisible());
        ListView groups = MainActivity.menuOrderLayout.findViewById(R.id.lv_DS_nhomchinh_menu);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Cà phê đen", text(dish("Nóng", 0), R.id.txtTen));
        assertEquals("Cà phê sữa", text(dish("Đá", 0), R.id.txtTen));
        assertNull(dish("Đá", 1)); // the deleted dish is not offered

        // Two taps on the same dish give a pick quantity of 2.
        tap(dish("Nóng", 0));
        tap(dish("Nóng", 0));
        assertEquals("2", dishSql("sl_oder", "CF1"));

        // The long press opens the note dialog. The preset plus one increment give quantity 3, and
        // the note is stored with a trailing space.
        press(dish("Nóng", 0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ít đá", text(dialogView(), R.id.btn_it)); // the configured labels
        assertEquals("Thêm sữa", text(dialogView(), R.id.btn_da));
        click(dialogView(), R.id.btn_it);
        click(dialogView(), R.id.btn_num_inc);
        click(dialogView(), R.id.im_ghichu_ok);
        assertEquals("3", dishSql("sl_oder", "CF1"));
        assertEquals("Ít đá ", dishSql("gh_chu", "CF1"));

        // Choosing the second group shows T1 under the default title used for an empty tag.
        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 0);
        assertEquals("Trà đào", text(dish("chưa xác định", 0), R.id.txtTen));
        // The preview lists only picked dishes: one row with quantity 3, and nothing at position
        // 1.
        click(MainActivity.menuOrderLayout, R.id.btn_preview_oder);
        assertEquals("3", text(dish("Các món đang Oder", 0), R.id.txtSL_oder));
        assertNull(row(1, 1));
    }

    @Test
    public void menuIgnoresLongPressWithoutPickAndZeroRemovesThePick() {
        openTables();
        tap(tableCell(0));
        // Without a pick, the long press opens no dialog.
        press(dish("Nóng", 0));
        assertFalse(showing());
        tap(dish("Nóng", 0));
        press(dish("Nóng", 0));
        click(dialogView(), R.id.btn_it);
        click(dialogView(), R.id.btn_sw_ghichu); // clears the note
        // Going from 1 down to 0 and confirming removes the pick entirely: sl_oder becomes null
        // and the note empty.
        click(dialogView(), R.id.btn_num_dec);
        click(dialogView(), R.id.im_ghichu_ok);
        assertNull(dishSql("sl_oder", "CF1"));
        assertEquals("", dishSql("gh_chu", "CF1"));
        activity.onBackPressed(); // nothing pending: no question, back to the tables
        idle();
        assertFalse(showing());
        assertTrue(visible(MainActivity.tableAreaLayout));
    }

    @Test
    public void searchListsDishesByCodeOrUnaccentedName() {
        order(2, "CF1", 1, 0);
        openTables();
        tap(tableCell(1));
        // On an open order's detail, this menu action opens the menu screen with the search item
        // showing.
        menu(R.id.menu_cong_new_order);
        assertTrue(MainActivity.searchItem.isVisible());
        MainActivity.searchView.setQuery("phe", false);
        idle();
        // Search results come back as a single grid, and the deleted CF9 is not among them.
        assertEquals(1, menuList().getChildCount());
        assertEquals("Cà phê đen", text(row(0, 0), R.id.txtTen));
        assertEquals("Cà phê sữa", text(row(0, 1), R.id.txtTen));
        assertNull(row(0, 2)); // not the deleted one
        // The lower-case query 't1' still finds the dish whose code is T1.
        MainActivity.searchView.setQuery("t1", false);
        assertEquals("Trà đào", text(row(0, 0), R.id.txtTen));
        tap(row(0, 0));
        assertEquals("1", dishSql("sl_oder", "T1"));
    }

    @Test
    public void savedPicksBecomeTheTablesOrderAndTheTableTurnsRed() {
        openTables();
        tap(tableCell(0));
        tap(dish("Nóng", 0));
        tap(dish("Nóng", 0));
        // Saving the draft moves the picks into orderitems as unsent 2 at price 20000, clears
        // sl_oder and stays on the menu.
        menu(R.id.menu_luucong);
        assertEquals("2", queryString("select new from orderitems where table_code=1 and menuitem_code='CF1'"));
        assertEquals("20000", queryString("select cast(price as int) from orderitems where menuitem_code='CF1'"));
        assertNull(dishSql("sl_oder", "CF1"));
        assertTrue(visible(MainActivity.menuOrderLayout));
        tap(dish("Đá", 0));
        // Finishing saves the new pick too and switches to the order detail, which shows both
        // dishes; the table then shows red because units are unsent.
        menu(R.id.menu_hoantat);
        assertFalse(visible(MainActivity.menuOrderLayout));
        assertTrue(visible(MainActivity.orderDetailLayout));
        assertEquals(2, lines());
        activity.onBackPressed();
        idle();
        assertTrue(visible(MainActivity.tableAreaLayout));
        assertEquals(R.drawable.table_red, icon(0));
    }

    @Test
    public void backOnTheMenuWithPicksAsksAndYesClearsThem() {
        openTables();
        tap(tableCell(0));
        tap(dish("Nóng", 0));
        activity.onBackPressed();
        idle();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hủy món đang order", shadowOf(ask).getMessage().toString());
        // The negative button is the choice that drops the picks; nothing was saved, so orderitems
        // stays empty.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(dishSql("sl_oder", "CF1"));
        assertEquals("0", queryString("select count(*) from orderitems"));
        assertFalse(visible(MainActivity.menuOrderLayout));
        assertTrue(visible(MainActivity.tableAreaLayout));
    }

    @Test
    public void orderDetailPlusMinusChangeUnsentAndMinusToNothingRemovesTheLine() {
        // CF1 has 1 served and 1 unsent, and CF2 has 1 unsent only.
        order(3, "CF1", 1, 1);
        order(3, "CF2", 0, 1);
        openTables();
        tap(tableCell(2));
        assertTrue(visible(MainActivity.orderDetailLayout));
        assertEquals("Cà phê đen", text(line(0), R.id.txtTenmon));
        assertEquals("1", text(line(0), R.id.txtSoluong_da_phucvu));
        click(line(0), R.id.btn_oder_cong);
        assertEquals("2", text(line(0), R.id.txtSoluong_chua_phucvu));
        // Plus takes CF1's unsent count to 2 and two minuses take it to 0; the line stays because
        // one unit is served. One minus on CF2 deletes its row.
        click(line(0), R.id.btn_oder_tru);
        click(line(0), R.id.btn_oder_tru);
        assertEquals("0", queryString("select new from orderitems where menuitem_code='CF1'")); // served stays
        click(line(1), R.id.btn_oder_tru);
        assertEquals(1, lines());
        assertEquals("0", queryString("select count(*) from orderitems where menuitem_code='CF2'"));
    }

    @Test
    public void editLineSavesNoteAndPriceWithTheConfiguredPresets() {
        order(2, "CF1", 1, 0);
        openTables();
        tap(tableCell(1));
        // The long press on the line's detail opens the edit dialog with the same configured
        // presets. Here the saved note carries no trailing space.
        line(0).findViewById(R.id.item_cthd_detail).performLongClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Ít đá", text(dialogView(), R.id.btn_it));
        click(dialogView(), R.id.btn_it);
        click(dialogView(), R.id.im_ghichu_ok);
        assertEquals("Ít đá", queryString("select extrainfo from orderitems"));
        assertEquals("20000", queryString("select cast(price as int) from orderitems")); // a note alone keeps the price
        assertEquals("Ít đá", text(line(0), R.id.txtGhiChu));

        line(0).findViewById(R.id.item_cthd_detail).performLongClick();
        // Shows the price keypad; the keys 1, 2 and 000 give 12000, which replaces the price.
        click(dialogView(), R.id.btn_sw_giaban_show);
        click(dialogView(), R.id.btn_1);
        click(dialogView(), R.id.btn_2);
        click(dialogView(), R.id.btn_000);
        click(dialogView(), R.id.im_ghichu_ok);
        assertEquals("12000", queryString("select cast(price as int) from orderitems"));
    }

    @Test
    public void sendToKitchenServesNewQuantitiesAndTheTableTurnsGreen() {
        order(3, "CF2", 1, 2);
        openTables();
        tap(tableCell(2));
        // Sending moves the unsent units into served, 1 + 2 = 3 with new 0, and returns to the
        // tables, where table 3 now shows green.
        click(MainActivity.orderDetailLayout, R.id.btn_tamtinh);
        assertEquals("3", queryString("select service from orderitems"));
        assertEquals("0", queryString("select new from orderitems"));
        assertTrue(visible(MainActivity.tableAreaLayout));
        assertFalse(visible(MainActivity.orderDetailLayout));
        assertEquals(R.drawable.table_green, icon(2));
    }

    @Test
    public void addDishesToAnOpenOrder() {
        order(2, "CF1", 1, 0);
        openTables();
        tap(tableCell(1));
        // Adding from an open order appends a second line holding the new dish, with one unsent
        // unit.
        assertTrue(MainActivity.newOdderItem.isVisible());
        menu(R.id.menu_cong_new_order);
        assertTrue(visible(MainActivity.menuOrderLayout));
        tap(dish("Đá", 0));
        menu(R.id.menu_hoantat);
        assertTrue(visible(MainActivity.orderDetailLayout));
        assertEquals(2, lines());
        assertEquals("Cà phê sữa", text(line(1), R.id.txtTenmon));
        assertEquals("1", text(line(1), R.id.txtSoluong_chua_phucvu));
    }

    @Test
    public void moveMergesTheOrderIntoAnotherTable() {
        order(2, "CF1", 1, 0);
        order(3, "CF2", 0, 1);
        openTables();
        // The long press on an occupied table is consumed and asks about the move; the negative
        // button arms it. The next long press on table 3 merges both rows there, leaving table 2
        // white and table 3 red because of CF2's unsent unit.
        assertTrue(press(tableCell(1)));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Chuyển / nhập bàn", shadowOf(ask).getTitle().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        press(tableCell(2));
        assertEquals("2", queryString("select count(*) from orderitems where table_code=3"));
        assertEquals(R.drawable.table_white, icon(1));
        assertEquals(R.drawable.table_red, icon(2));
    }

    @Test
    public void moveNeedsAnOrderAndIsCancelledByHuyOrTheSameTable() {
        order(2, "CF1", 1, 0);
        openTables();
        // A free table has no order, so the long press is not consumed and no dialog appears.
        assertFalse(press(tableCell(0))); // a free table has nothing to move
        assertFalse(showing());
        press(tableCell(1));
        // The positive button drops the move without arming it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        press(tableCell(0)); // not armed: nothing moves
        press(tableCell(1));
        // After arming again, a long press on the source table itself cancels with a toast, and
        // the order stays on table 2 with its green icon.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        press(tableCell(1));
        assertEquals("Đã hủy thao tác chuyển/nhập bàn vì trùng vị trí", toast());
        press(tableCell(0)); // the move was dropped
        assertEquals("1", queryString("select count(*) from orderitems where table_code=2"));
        assertEquals(R.drawable.table_green, icon(1));
    }
}
