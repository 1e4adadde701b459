package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class SettingsJobsTest extends AppTestBase {

    private void openSetup() {
        login("admin", "admin");
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
    }

    private void page(int pos) {
        ((ListView) MainActivity.setupLayout.findViewById(R.id.lv_menu_caidat)).performItemClick(null, pos, pos);
        idle();
    }

    private void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private View dlg() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    private View cell(AdapterView<?> av, int pos) {
        return av.getAdapter().getView(pos, null, av);
    }

    private void tap(AdapterView<?> av, int pos) {
        av.performItemClick(cell(av, pos), pos, pos);
        idle();
    }

    private void hold(AdapterView<?> av, int pos) {
        av.getOnItemLongClickListener().onItemLongClick(av, cell(av, pos), pos, pos);
        idle();
    }

    private int count(String sql, String... args) {
        return Integer.parseInt(queryString("select count(*) " + sql, args));
    }

    private static AdapterView<?> grid(View root) {
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                AdapterView<?> g = grid(((ViewGroup) root).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }

    private static byte[] png(int color) {
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** One area with one table, one group with one dish; the order screens need these. */
    private void seedMenu() {
        db().execSQL("insert into areas values (1,'Tầng 1',0)");
        db().execSQL("insert into tables (code,name,area_code) values (1,'B1',1)");
        db().execSQL("insert into menu_group values (1,'Cafe')");
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag,image) values ('CF','Đen','ly',20000,1,'Nóng',?)",
                new Object[]{png(0xff00ff00)});
    }

    /** From the setup menu back to the dashboard, then the orders tile and the first table. */
    private void openTable() {
        activity.onBackPressed();
        idle();
        LicenseUtil.hasLicense = true;
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        tap(grid(MainActivity.tableAreaLayout), 0);
    }

    @Test
    public void settingsListOpensEachPageAndBackReturns() {
        openSetup();
        View setup = MainActivity.setupLayout;
        View list = setup.findViewById(R.id.lv_menu_caidat);
        assertTrue(list.isShown());
        View[] pages = {setup.findViewById(R.id.Layout_dangky), MainActivity.categoryManagerLayout,
                MainActivity.tableAreaManagerLayout, MainActivity.noteLayout,
                setup.findViewById(R.id.Layout_printerSetup), MainActivity.createUserLayout,
                MainActivity.backupLayout, setup.findViewById(R.id.ln_thongdiep_incuoihoadon)};
        for (int i = 0; i < pages.length; i++) {
            page(i);
            assertTrue("page " + i, pages[i].isShown());
            assertFalse("page " + i, list.isShown());
            activity.onBackPressed();
            idle();
            assertFalse("back " + i, pages[i].isShown());
            assertTrue("back " + i, list.isShown());
        }
        activity.onBackPressed();
        idle();
        assertTrue(visible(MainActivity.dashboardLayout));
        assertFalse(visible(MainActivity.setupLayout));
    }

    @Test
    public void groupsAreAddedRenamedAndOnlyEmptyOnesDeleted() {
        openSetup();
        page(1);
        ListView groups = (ListView) MainActivity.categoryManagerLayout.findViewById(R.id.lv_Ten_nhom_chinh_manager);
        for (String name : new String[]{"Cafe", "Trà", "  "}) {
            menu(R.id.menu_cong_new_nhom_mon);
            type(dlg(), R.id.edt_add_category, name);
            click(dlg(), R.id.btn_save_add_category);
        }
        assertEquals("Tên Table không hop lệ", toast());
        assertEquals(2, groups.getAdapter().getCount());
        assertEquals(2, count("from menu_group"));

        hold(groups, 1);
        click(dlg(), R.id.radio_changenameMain);
        assertEquals("Trà", ((EditText) dlg().findViewById(R.id.edt_sua_category)).getText().toString());
        type(dlg(), R.id.edt_sua_category, "Trà sữa");
        click(dlg(), R.id.btn_save_update_category);
        assertEquals("Trà sữa", queryString("select name_group from menu_group where id=2"));
        assertEquals("Trà sữa", ((TextView) cell(groups, 1).findViewById(R.id.tv_ten_Category_oder)).getText().toString());

        db().execSQL("insert into menuitems (code,name,price1,category,tag,del) values ('CF','Đen',20000,1,'',1)");
        hold(groups, 0);
        click(dlg(), R.id.radio_deleteMain);
        click(dlg(), R.id.btn_save_delete_category);
        assertEquals("Xóa các món trong nhóm này trước!", text(dlg(), R.id.edt_xoa_category));
        assertEquals(1, count("from menu_group where id=1"));

        click(dlg(), R.id.btn_huy_xoa_category);
        hold(groups, 1);
        click(dlg(), R.id.radio_deleteMain);
        click(dlg(), R.id.btn_save_delete_category);
        assertEquals(0, count("from menu_group where id=2"));
        assertEquals(1, groups.getAdapter().getCount());
    }
    @Test
    public void areasAndTablesKeepUniqueNamesAndAnAreaGoesOnlyWhenEmpty() {
        openSetup();
        page(2);
        ViewGroup areas = (ViewGroup) MainActivity.tableAreaManagerLayout.findViewById(R.id.Layout_DS_Khuvuc_manager);
        AdapterView<?> tables = (AdapterView<?>) MainActivity.tableAreaManagerLayout.findViewById(R.id.Gird_table_of_KV);
        for (String name : new String[]{"Tầng 1", "Tầng 1"}) {
            menu(R.id.menu_cong_khuvuc_ban);
            click(dlg(), R.id.radio_themkhux);
            type(dlg(), R.id.edt_tenTableAreax_them, name);
            click(dlg(), R.id.btn_save_them_TableAreax);
        }
        assertEquals("Không thêm đuoc", toast());
        assertEquals(1, areas.getChildCount());
        assertEquals(1, count("from areas where name='Tầng 1'"));

        areas.getChildAt(0).performClick();
        idle();
        for (String name : new String[]{"Bàn 1", "Bàn 1", "Bàn 2"}) {
            menu(R.id.menu_cong_khuvuc_ban);
            click(dlg(), R.id.radio_themTablex);
            type(dlg(), R.id.edt_tenTableAreax_them, name);
            click(dlg(), R.id.btn_save_them_TableAreax);
        }
        assertEquals(2, tables.getAdapter().getCount());
        assertEquals(1, count("from tables where name='Bàn 1' and area_code=1"));

        tap(tables, 0);
        click(dlg(), R.id.radio_suaTableAreax);
        type(dlg(), R.id.edt_tenTableAreax_sua, "Bàn 2");
        click(dlg(), R.id.btn_save_update_TableAreax);
        assertEquals("Tên bàn đã có", toast());
        type(dlg(), R.id.edt_tenTableAreax_sua, "Bàn 9");
        click(dlg(), R.id.btn_save_update_TableAreax);
        assertEquals(1, count("from tables where name='Bàn 9'"));

        areas.getChildAt(0).performLongClick();
        idle();
        click(dlg(), R.id.radio_suaTableAreax);
        type(dlg(), R.id.edt_tenTableAreax_sua, "Sân");
        click(dlg(), R.id.btn_save_update_TableAreax);
        assertEquals("Sân", ((TextView) areas.getChildAt(0)).getText().toString());
        assertEquals(1, count("from areas where name='Sân'"));

        areas.getChildAt(0).performLongClick();
        idle();
        click(dlg(), R.id.radio_xoaTableAreax);
        click(dlg(), R.id.btn_save_xoa_TableAreax);
        assertEquals("Xóa các bàn trong khu vuc truoc", toast());
        assertEquals(1, count("from areas"));

        for (int i = 0; i < 2; i++) {
            tap(tables, 0);
            click(dlg(), R.id.radio_xoaTableAreax);
            click(dlg(), R.id.btn_save_xoa_TableAreax);
        }
        assertEquals(0, count("from tables"));
        areas.getChildAt(0).performLongClick();
        idle();
        click(dlg(), R.id.radio_xoaTableAreax);
        click(dlg(), R.id.btn_save_xoa_TableAreax);
        assertEquals(0, count("from areas"));
        assertEquals(0, areas.getChildCount());
    }

    @Test
    public void notePresetsAreSavedAndShowInTheOrderNoteDialogs() {
        seedMenu();
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new)"
                + " values (1,'CF','',20000,0,1,0,1)");
        openSetup();
        page(3);
        int[] ids = {R.id.tv_A, R.id.tv_B, R.id.tv_C, R.id.tv_D, R.id.tv_E, R.id.tv_F, R.id.tv_G, R.id.tv_H,
                R.id.tv_I, R.id.tv_J, R.id.tv_K, R.id.tv_L};
        assertEquals("Ít", text(MainActivity.noteLayout, R.id.tv_A));
        for (int i = 0; i < 12; i++) type(MainActivity.noteLayout, ids[i], i == 7 ? "" : "N" + i);
        click(MainActivity.noteLayout, R.id.btn_save_new_ghichu);
        assertTrue(MainActivity.setupLayout.isShown());
        assertEquals("N0|N1|N2|N3|N4|N5|N6|Null|N8|N9|N10|N11",
                queryString("select string from configs where key='MenuItemExtra'"));

        openTable();
        ListView order = (ListView) MainActivity.orderDetailLayout.findViewById(R.id.lv_ct_oder);
        cell(order, 0).findViewById(R.id.item_cthd_detail).performLongClick();
        idle();
        assertEquals("N0", text(dlg(), R.id.btn_it));
        assertEquals("N11", text(dlg(), R.id.btn_chua));
        ShadowDialog.getLatestDialog().dismiss();

        menu(R.id.menu_cong_new_order);
        tap(grid(MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu)), 0);
        click(MainActivity.menuOrderLayout, R.id.btn_preview_oder);
        hold(grid(MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu)), 0);
        assertEquals("N0", text(dlg(), R.id.btn_it));
        assertEquals("Null", text(dlg(), R.id.btn_duong));
    }

    @Test
    public void anAddedUserLogsInWithThePermissionsGiven() {
        openSetup();
        page(5);
        ListView users = (ListView) MainActivity.createUserLayout.findViewById(R.id.lv_users);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("admin", text(cell(users, 0), R.id.txt_username));
        String[][] forms = {{"Thu ngân", "thu", "123", "2"}, {"X", "thu", "456", "1"}, {"Y", "", "1", "1"}};
        for (String[] f : forms) {
            menu(R.id.menu_cong_user);
            View form = dlg();
            type(form, R.id.edt_user_fullname, f[0]);
            type(form, R.id.edt_user_username, f[1]);
            type(form, R.id.edt_user_password, f[2]);
            type(form, R.id.edt_user_type, f[3]);
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("Tên / mật khẩu không hợp lệ", toast());
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("thu", text(cell(users, 1), R.id.txt_username));
        assertEquals(1, count("from users where user='thu'"));

        MainActivity.loggedIn = false;
        activity = org.robolectric.Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        login("thu", "123");
        assertTrue(visible(MainActivity.dashboardLayout));
        assertEquals("2", UserSession.permissions);
        click(MainActivity.dashboardLayout, R.id.ll_Setup_);
        assertEquals("Không được quyền truy cập chức năng này", toast());
        assertFalse(visible(MainActivity.setupLayout));
    }

    @Test
    public void printerShopLinkOpensTheBrowser() {
        openSetup();
        page(4);
        click(MainActivity.setupLayout, R.id.btn_link_printer);
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://printer-shop.example"), browse.getData());
    }

    @Test
    public void billFooterMessagesAreSavedAndShownOnTheBillPreview() {
        seedMenu();
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new)"
                + " values (1,'CF','',20000,0,1,1,0)");
        openSetup();
        page(7);
        View setup = MainActivity.setupLayout;
        assertEquals("Cảm ơn quý khách!", text(setup, R.id.edt_thongdiep1_incuoihoadon));
        type(setup, R.id.edt_thongdiep1_incuoihoadon, "Wifi: cafe123");
        type(setup, R.id.edt_thongdiep2_incuoihoadon, "Hẹn gặp lại");
        click(setup, R.id.btn_xacnhan_thongdiep_incuoihoadon);
        assertEquals("Wifi: cafe123", queryString("select string from configs where key='footer1'"));
        activity.onBackPressed();
        idle();

        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        assertTrue(visible(MainActivity.previewLayout));
        assertEquals("Wifi: cafe123", text(MainActivity.previewLayout, R.id.tv_footer1));
        assertEquals("Hẹn gặp lại", text(MainActivity.previewLayout, R.id.tv_footer2));
    }

    @Test
    public void deletingSalesAndStockDataEmptiesPaysAndStoretransAndZeroesStock() {
        seedMenu();
        db().execSQL("update menuitems set SL_tonkho=5");
        db().execSQL("insert into pays (pay_id,item_codes,del) values (1,',CF,',0)");
        db().execSQL("insert into storetrans (code,shave) values ('CF',5)");
        openSetup();
        page(6);
        ListView options = (ListView) MainActivity.backupLayout.findViewById(R.id.lv_backup_data);
        options.performItemClick(null, 1, 1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count("from pays"));
        options.performItemClick(null, 1, 1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("Đã xóa", text(MainActivity.backupLayout, R.id.hienthiketqua_RestoreMon));
        assertEquals(0, count("from pays"));
        assertEquals(0, count("from storetrans"));
        assertEquals("0", queryString("select SL_tonkho from menuitems where code='CF'"));
        assertEquals(1, count("from menuitems"));
    }
}
