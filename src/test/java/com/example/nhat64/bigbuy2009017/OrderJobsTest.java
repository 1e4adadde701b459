package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Issue 13: taking orders at tables (jobs 7 to 16). */
public class OrderJobsTest extends AppTestBase {

    @Override
    public void startApp() {
        super.startApp();
        db().execSQL("insert into areas (code,name) values (1,'Tầng trệt')");
        db().execSQL("insert into tables (code,name,area_code) values (1,'B1',1),(2,'B2',1),(3,'B3',1)");
        db().execSQL("insert into menu_group (id,name_group) values (1,'Cà phê'),(2,'Trà')");
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag,word,del) values"
                + " ('CF1','Cà phê đen','ly',20000,1,'Nóng','CF1|ca phe den',0),"
                + " ('CF2','Cà phê sữa','ly',25000,1,'Đá','CF2|ca phe sua',0),"
                + " ('CF9','Cà phê cũ','ly',15000,1,'Đá','CF9|ca phe cu',1),"
                + " ('T1','Trà đào','ly',30000,2,'','T1|tra dao',0)");
        db().execSQL("update configs set string='Ít đá|Thêm sữa' where key='MenuItemExtra'");
        loginLicensed();
    }

    private void order(int table, String dish, int served, int fresh) {
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new,"
                + "accept,time) values (?,?,'',20000,0,?,?,?,0,datetime())",
                new Object[]{table, dish, served + fresh, served, fresh});
    }

    private void layout() {
        idle();
    }

    private void openTables() {
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        layout();
    }

    private AdapterView<?> tableGrid() {
        return (AdapterView<?>) ((LinearLayout) MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc))
                .getChildAt(1);
    }

    /** The row at pos of the grid that follows the title with that text in the menu list. */
    private View dish(String tag, int pos) {
        layout();
        LinearLayout list = MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu);
        for (int i = 0; i < list.getChildCount(); i += 2) {
            if (tag == null || ((android.widget.TextView) list.getChildAt(i)).getText().toString().equals(tag)) {
                return ((AdapterView<?>) list.getChildAt(i + 1)).getChildAt(pos);
            }
        }
        return null;
    }

    private void tap(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        grid.performItemClick(cell, grid.indexOfChild(cell), 0);
        if (cell.findViewById(R.id.txtSL_oder) != null) System.out.println("DBG1 " + text(cell, R.id.txtSL_oder));
        idle();
        if (cell.findViewById(R.id.txtSL_oder) != null) System.out.println("DBG2 " + text(cell, R.id.txtSL_oder));
        layout();
        if (cell.findViewById(R.id.txtSL_oder) != null) System.out.println("DBG3 " + text(cell, R.id.txtSL_oder));
    }

    private boolean press(View cell) {
        AdapterView<?> grid = (AdapterView<?>) cell.getParent();
        boolean used = grid.getOnItemLongClickListener().onItemLongClick(grid, cell, grid.indexOfChild(cell), 0);
        idle();
        return used;
    }

    private View table(int pos) {
        return tableGrid().getChildAt(pos);
    }

    private View line(int pos) {
        layout();
        return ((ListView) MainActivity.orderDetailLayout.findViewById(R.id.lv_ct_oder)).getChildAt(pos);
    }

    private String status(int pos) {
        return text(table(pos), R.id.txtTrangthai);
    }

    @Test
    public void tablesShowByAreaColouredByTheirOrders() {
        order(2, "CF1", 1, 0);
        order(3, "CF2", 1, 2);
        openTables();
        assertTrue(visible(MainActivity.tableAreaLayout));
        LinearLayout areas = MainActivity.tableAreaLayout.findViewById(R.id.Layout_table_khuvuc);
        assertEquals("Tầng trệt", text(areas.getChildAt(0), R.id.radio_ten_khuvuc));
        assertEquals(3, tableGrid().getChildCount());
        assertEquals("B1", text(table(0), R.id.txtTableName));
        assertEquals("white", status(0));
        assertEquals("green", status(1));
        assertEquals("red", status(2));
    }

    @Test
    public void freeTableOpensTheMenuWithGroupsSubGroupsNoteDialogAndPreview() {
        openTables();
        tap(table(0));
        assertTrue(visible(MainActivity.menuOrderLayout));
        assertTrue(MainActivity.saveDraftItem.isVisible());
        ListView groups = MainActivity.menuOrderLayout.findViewById(R.id.lv_DS_nhomchinh_menu);
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals("Cà phê đen", text(dish("Nóng", 0), R.id.txtTen));
        assertEquals("Cà phê sữa", text(dish("Đá", 0), R.id.txtTen));
        assertNull(dish("Đá", 1)); // a deleted dish is not offered

        View d0 = dish("Nóng", 0);
        tap(d0);
        System.out.println("DBG " + (d0 == dish("Nóng", 0)) + " [" + text(d0, R.id.txtSL_oder) + "] [" + text(dish("Nóng", 0), R.id.txtSL_oder) + "] " + queryString("select sl_oder from menuitems where code='CF1'"));
        tap(dish("Nóng", 0));
        assertEquals("2", queryString("select sl_oder from menuitems where code='CF1'"));

        press(dish("Nóng", 0));
        Dialog note = ShadowDialog.getLatestDialog();
        assertTrue(note.isShowing());
        assertEquals("Ít đá", text(note.getWindow().getDecorView(), R.id.btn_it));
        assertEquals("Thêm sữa", text(note.getWindow().getDecorView(), R.id.btn_da));
        note.findViewById(R.id.btn_it).performClick();
        note.findViewById(R.id.btn_num_inc).performClick();
        note.findViewById(R.id.im_ghichu_ok).performClick();
        idle();
        assertEquals("3", queryString("select sl_oder from menuitems where code='CF1'"));
        assertEquals("Ít đá ", queryString("select gh_chu from menuitems where code='CF1'"));

        groups.performItemClick(groups.getAdapter().getView(1, null, groups), 1, 0);
        idle();
        assertEquals("Trà đào", text(dish("chưa xác định", 0), R.id.txtTen));
        click(MainActivity.menuOrderLayout, R.id.btn_preview_oder);
        assertEquals("3", text(dish("Các món đang Oder", 0), R.id.txtSL_oder));
    }
}
