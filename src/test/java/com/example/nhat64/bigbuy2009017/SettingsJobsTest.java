/*
 * Robolectric tests walk the Setup pages and check what each one writes to the database and shows
 * elsewhere. The pages cover menu groups and dishes, areas and tables, note presets, users, the
 * printer shop link, bill footers and clearing sales data. Tests seed rows through db(), open
 * Setup by logging in as admin, and pick a page by its list position. They then fill in the
 * dialogs or forms and press their buttons, each step followed by idling the main looper. Results
 * are checked in the database, in the page's lists through views freshly built from the adapters,
 * and in the screens the settings feed, such as the order note dialogs or the bill preview.
 * Because the layouts are static on MainActivity, the helpers read whichever instance the current
 * activity set up.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.handler.BitmapUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class SettingsJobsTest extends AppTestBase {
    /**
     * Opaque ARGB colours used to fill test bitmaps.
     */
    private static final int RED = 0xffff0000, BLUE = 0xff0000ff;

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

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private View dlg() {
        // The decor view of the latest dialog lets fields and buttons be found by id inside it.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private void alertButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private void type(View root, int id, String s) {
        ((EditText) root.findViewById(id)).setText(s);
    }

    /** In the latest dialog: pick an option (0: none), type a name (null: none), press a button. */
    private void choose(int option, int field, String name, int button) {
        // Option 0 and a null name skip those steps, so one helper covers add, rename and delete
        // dialogs.
        if (option != 0) click(dlg(), option);
        if (name != null) type(dlg(), field, name);
        click(dlg(), button);
    }

    private View cell(AdapterView<?> av, int pos) {
        // Builds a new row from the adapter instead of reading the on-screen child. This reflects
        // the adapter's data even when the list has not been laid out.
        return av.getAdapter().getView(pos, null, av);
    }

    private void tap(AdapterView<?> av, int pos) {
        av.performItemClick(cell(av, pos), pos, pos);
        idle();
    }

    private void hold(AdapterView<?> av, int pos) {
        // Calls the long-click listener directly, with a built cell, rather than simulating a
        // touch.
        av.getOnItemLongClickListener().onItemLongClick(av, cell(av, pos), pos, pos);
        idle();
    }

    private int count(String sql) {
        return Integer.parseInt(queryString("select count(*) " + sql));
    }

    private static AdapterView<?> grid(View root) {
        // Depth-first search that returns the first AdapterView, the root itself included, or null
        // when there is none.
        if (root instanceof AdapterView) return (AdapterView<?>) root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            AdapterView<?> g = grid(((ViewGroup) root).getChildAt(i));
            if (g != null) return g;
        }
        return null;
    }

    private static Bitmap bitmap(int color, int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static byte[] png(int color, int size) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect and equal colours and sizes give
        // equal bytes.
        bitmap(color, size).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private byte[] image(String code) {
        try (Cursor c = db().rawQuery("select image from menuitems where code=?", new String[]{code})) {
            // Returns null when no dish has that code.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    /** What the app stores for a shown picture: scaled to 170 x 170, as PNG. */
    private static byte[] stored(Bitmap shown) {
        // Uses the app's own BitmapUtils, so the expected bytes match what it stores exactly.
        return BitmapUtils.toByteArray(BitmapUtils.scaleBitmap(shown, 170, 170));
    }

    /** One area with one table, one group with one dish in sub-group "Nóng". */
    private void seedMenu() {
        db().execSQL("insert into areas values (1,'Tầng 1',0)");
        db().execSQL("insert into tables (code,name,area_code) values (1,'B1',1)");
        db().execSQL("insert into menu_group values (1,'Cafe')");
        // The seed dish carries an 8 x 8 blue PNG, so a replaced picture can be told apart by its
        // bytes.
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag,image) values"
                + " ('CF','Đen','ly',20000,1,'Nóng',?)", new Object[]{png(BLUE, 8)});
    }

    private void seedOrder(int service, int fresh) {
        db().execSQL("insert into orderitems (table_code,menuitem_code,extrainfo,price,offprice,count,service,new)"
                + " values (1,'CF','',20000,0,1,?,?)", new Object[]{service, fresh});
    }

    /** From the setup menu back to the dashboard, then the orders tile and the first table. */
    private void openTable() {
        back();
        // Set before the orders tile, since openSetup logs in with login rather than
        // loginLicensed.
        LicenseUtil.hasLicense = true;
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        // Tile 0 of the first grid found is table B1, the only seeded table.
        tap(grid(MainActivity.tableAreaLayout), 0);
    }

    private void openGroup() {
        openSetup();
        page(1);
        tap((ListView) MainActivity.categoryManagerLayout.findViewById(R.id.lv_Ten_nhom_chinh_manager), 0);
    }

    /** The dish grid under the group's n-th sub-group header. */
    private AdapterView<?> dishes(int n) {
        // Under Layout_Monan_setup, headers and grids alternate, so the n-th grid is child 2n+1:
        // child 1 for the first sub-group, child 3 for the second.
        return (AdapterView<?>) ((ViewGroup) MainActivity.subCategoryManagerLayout
                .findViewById(R.id.Layout_Monan_setup)).getChildAt(2 * n + 1);
    }

    private void newDish(String name, String code, String price) {
        View f = MainActivity.createDishLayout;
        type(f, R.id.edt_ten_mon_themmoi, name);
        type(f, R.id.edt_mamon_moi, code);
        type(f, R.id.edt_donvi_themmoi, "ly");
        type(f, R.id.edt_price, price);
        click(f, R.id.btn_save_new_mon);
    }

    @Test
    public void settingsListOpensEachPageAndBackReturns() {
        openSetup();
        View setup = MainActivity.setupLayout;
        View list = setup.findViewById(R.id.lv_menu_caidat);
        // Array index matches the settings list position, so page(i) must show pages[i] and hide
        // the list.
        View[] pages = {setup.findViewById(R.id.Layout_dangky), MainActivity.categoryManagerLayout,
                MainActivity.tableAreaManagerLayout, MainActivity.noteLayout,
                setup.findViewById(R.id.Layout_printerSetup), MainActivity.createUserLayout,
                MainActivity.backupLayout, setup.findViewById(R.id.ln_thongdiep_incuoihoadon)};
        for (int i = 0; i < pages.length; i++) {
            assertTrue("menu " + i, list.isShown());
            page(i);
            assertTrue("page " + i, pages[i].isShown() && !list.isShown());
            back();
            // Back from each page returns to the list, and one more Back leaves Setup.
            assertFalse("back " + i, pages[i].isShown());
        }
        back();
        assertTrue(visible(MainActivity.dashboardLayout) && !visible(setup));
    }

    @Test
    public void groupsAreAddedRenamedAndOnlyEmptyOnesDeleted() {
        openSetup();
        page(1);
        ListView groups = (ListView) MainActivity.categoryManagerLayout.findViewById(R.id.lv_Ten_nhom_chinh_manager);
        for (String name : new String[]{"Cafe", "Trà", "  "}) {
            menu(R.id.menu_cong_new_nhom_mon);
            // A name of only spaces is refused with a toast, leaving two groups.
            choose(0, R.id.edt_add_category, name, R.id.btn_save_add_category);
        }
        assertEquals("Tên Table không hop lệ", toast());
        assertEquals(2, groups.getAdapter().getCount());

        hold(groups, 1);
        // The rename dialog starts with the current name filled in.
        click(dlg(), R.id.radio_changenameMain);
        assertEquals("Trà", text(dlg(), R.id.edt_sua_category));
        choose(0, R.id.edt_sua_category, "Trà sữa", R.id.btn_save_update_category);
        assertEquals("Trà sữa", queryString("select name_group from menu_group where id=2"));
        assertEquals("Trà sữa", text(cell(groups, 1), R.id.tv_ten_Category_oder));

        // a deleted dish still holds its group
        db().execSQL("insert into menuitems (code,name,price1,category,tag,del) values ('CF','Đen',20000,1,'',1)");
        hold(groups, 0);
        choose(R.id.radio_deleteMain, 0, null, R.id.btn_save_delete_category);
        // The group still holds dish CF, even with del set to 1, so the dialog shows the error and
        // the group stays.
        assertEquals("Xóa các món trong nhóm này trước!", text(dlg(), R.id.edt_xoa_category));
        assertEquals(1, count("from menu_group where id=1"));
        click(dlg(), R.id.btn_huy_xoa_category);
        hold(groups, 1);
        // Group 2 holds no dishes at all, so it is deleted and the list drops to one row.
        choose(R.id.radio_deleteMain, 0, null, R.id.btn_save_delete_category);
        assertEquals(0, count("from menu_group where id=2"));
        assertEquals(1, groups.getAdapter().getCount());
    }

    @Test
    public void aGroupsDishesShowBySubGroupAndANewDishWithAPhotoJoinsThem() {
        seedMenu();
        openGroup();
        // The first sub-group header is the seed dish's tag, and its grid shows the seed dish.
        assertEquals("Nóng", text(MainActivity.subCategoryManagerLayout, R.id.radio_ten_khuvuc));
        assertEquals("Đen", text(cell(dishes(0), 0), R.id.txtTen));

        menu(R.id.menu_cong_new_mon);
        View f = MainActivity.createDishLayout;
        assertEquals("Cafe", text(f, R.id.edt_readonly_tennhomchinh));
        click(f, R.id.btn_show_subCate);
        // Picking the first sub-group button copies its name into the form's sub-group field.
        click(((ViewGroup) f.findViewById(R.id.Layout_sub_cate)).getChildAt(0), R.id.layout_button_subCategory);
        assertEquals("Nóng", text(f, R.id.edt_nhomcon));

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
        // Registering an app for the capture intent makes it resolvable; the photo comes back as
        // the "data" extra of the result.
        camera.activityInfo.name = camera.activityInfo.packageName = camera.activityInfo.applicationInfo.packageName = "cam";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(f, R.id.btn_open_camera);
        Bitmap photo = bitmap(RED, 40);
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        idle();

        newDish("Sữa đá", "sd1", "25000");
        assertEquals("Thêm thành công.", message());
        // The code is stored upper-cased (sd1 becomes SD1) with the dish in group 1 and tag Nóng.
        // The word column holds the form shown in the expected string.
        assertEquals("Sữa đá|ly|25000|1|Nóng|SD1|Sua đa", queryString("select name||'|'||unit||'|'||price1||'|'"
                + "||category||'|'||tag||'|'||word from menuitems where code='SD1'"));
        // The 40 x 40 photo is stored as the app's 170 x 170 PNG of it, not as the raw bitmap.
        assertArrayEquals(stored(photo), image("SD1"));
        assertEquals(2, dishes(0).getAdapter().getCount());

        back();
        back();
        back();
        openTable();
        // Back thrice reaches the dashboard; the new dish then also appears in the order menu
        // grid.
        assertEquals(2, grid(MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu)).getAdapter().getCount());
    }

    @Test
    public void aNewDishNeedsAPriceAndAFreshNameAndCode() {
        seedMenu();
        openGroup();
        menu(R.id.menu_cong_new_mon);
        type(MainActivity.createDishLayout, R.id.edt_nhomcon, "Nóng");
        // A price of 0 is refused before the name and code checks.
        newDish("Nâu", "N1", "0");
        assertEquals("Kiểm tra lại giá bán", message());
        newDish("Đen", "N1", "20000");
        assertEquals("Tên này đã tồn tại", message());
        // "cf" is checked as CF, so the existing code is caught even when typed in lower case.
        newDish("Nâu", "cf", "20000");
        assertEquals("Mã món CF đã được dùng cho Đen.", message());
        // None of the three refused forms added a row.
        assertEquals(1, count("from menuitems"));
    }

    @Test
    public void editingADishSavesItAndDeletingOneRemovesOnlyThatDish() {
        seedMenu();
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag,image) values"
                + " ('TR','Trà','ly',15000,1,'Nóng',?),('BX','Bạc xỉu','ly',25000,1,'Nóng',?)",
                new Object[]{png(BLUE, 8), png(BLUE, 8)});
        // BX appears in a pay's item list, which is what later blocks deleting it.
        db().execSQL("insert into pays (pay_id,item_codes,del) values (1,',BX,',0)");
        openGroup();
        tap(dishes(0), 0);
        click(dlg(), R.id.radio_suaMon);
        View f = MainActivity.editDishLayout;
        assertEquals("Đen", text(f, R.id.edt_ten_mon_sua));
        assertEquals("CF", text(f, R.id.edt_mamon_sua));
        type(f, R.id.edt_ten_mon_sua, "Đen đá");
        type(f, R.id.edt_price_sua, "22000");
        type(f, R.id.edt_subCate_sua, "Lạnh");
        click(f, R.id.btn_open_galery_sua);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png(RED, 16)));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        idle();
        click(f, R.id.btn_save_sua_mon);
        assertEquals("Cập nhật thành công món", message());
        assertEquals("Đen đá|22000|Lạnh", queryString("select name||'|'||price1||'|'||tag from menuitems where code='CF'"));
        Bitmap shown = ((BitmapDrawable) ((ImageView) f.findViewById(R.id.img_menu_mon_sua)).getDrawable()).getBitmap();
        // The picked 16 x 16 image is shown at its own size, while the stored copy is scaled.
        assertEquals(16, shown.getWidth());
        assertArrayEquals(stored(shown), image("CF"));
        back();
        assertTrue(visible(MainActivity.subCategoryManagerLayout));
        // Changing CF's tag to Lạnh makes Lạnh the first sub-group, so Nóng with TR and BX moves
        // to dishes(1).
        assertEquals("Lạnh", text(MainActivity.subCategoryManagerLayout, R.id.radio_ten_khuvuc));

        AdapterView<?> hot = dishes(1);
        // In the Nóng grid, TR is cell 0 and BX cell 1.
        assertEquals("BX", text(cell(hot, 1), R.id.txtMaMon));
        tap(hot, 1);
        choose(R.id.radio_xoaMon, 0, null, R.id.btn_save_xoa_Mon);
        // BX is used by a pay, so deleting it is refused with a toast.
        assertEquals("Không xóa được!", toast());
        tap(hot, 0);
        choose(R.id.radio_xoaMon, 0, null, R.id.btn_save_xoa_Mon);
        assertEquals(0, count("from menuitems where code='TR'"));
        // Deleting TR leaves CF and BX, and the Nóng grid keeps one dish.
        assertEquals(2, count("from menuitems"));
        assertEquals(1, dishes(1).getAdapter().getCount());
    }

    @Test
    public void anEditedDishWithAPriceOrCodeItCannotTakeIsNotSaved() {
        seedMenu();
        openGroup();
        tap(dishes(0), 0);
        click(dlg(), R.id.radio_suaMon);
        View f = MainActivity.editDishLayout;
        // A comma decimal is not a valid price, so the stored price stays 20000.
        type(f, R.id.edt_price_sua, "12,5");
        click(f, R.id.btn_save_sua_mon);
        assertEquals("Kiểm tra lại giá bán", message());
        assertEquals("20000", queryString("select price1 from menuitems where code='CF'"));
        // a code no dish has updates nothing and is not reported saved
        type(f, R.id.edt_price_sua, "25000");
        type(f, R.id.edt_mamon_sua, "XX");
        click(f, R.id.btn_save_sua_mon);
        assertEquals("Có lỗi trong quá trình cập nhật", message());
        // A failed update leaves the menu version counter at "0", as no save happened.
        assertEquals("0", queryString("select number from configs where key='menuversion'"));
        // another dish's code leaves that dish as it was
        db().execSQL("insert into menuitems (code,name,unit,price1,category,tag) values ('TR','Trà','ly',15000,1,'Nóng')");
        type(f, R.id.edt_mamon_sua, "TR");
        click(f, R.id.btn_save_sua_mon);
        // The message names both the edited code CF and the taken code TR, and the dish TR keeps
        // its name.
        assertEquals("Mã này đã tồn tại/CF/TR.", message());
        assertEquals("Trà", queryString("select name from menuitems where code='TR'"));
    }

    @Test
    public void areasAndTablesKeepUniqueNamesAndAnAreaGoesOnlyWhenEmpty() {
        openSetup();
        page(2);
        ViewGroup areas = (ViewGroup) MainActivity.tableAreaManagerLayout.findViewById(R.id.Layout_DS_Khuvuc_manager);
        AdapterView<?> tables = (AdapterView<?>) MainActivity.tableAreaManagerLayout.findViewById(R.id.Gird_table_of_KV);
        // The add dialog uses the same name field for areas and tables; the edit dialog has its
        // own.
        int name = R.id.edt_tenTableAreax_them, rename = R.id.edt_tenTableAreax_sua;
        for (String area : new String[]{"Tầng 1", "Tầng 1"}) {
            menu(R.id.menu_cong_khuvuc_ban);
            choose(R.id.radio_themkhux, name, area, R.id.btn_save_them_TableAreax);
        }
        // A second area with the same name is refused with a toast, so only one row exists.
        assertEquals("Không thêm đuoc", toast());
        assertEquals(1, count("from areas"));

        View area = areas.getChildAt(0);
        // Clicking the area makes it the chosen one, which is where new tables go.
        area.performClick();
        for (String table : new String[]{"Bàn 1", "Bàn 1"}) {
            menu(R.id.menu_cong_khuvuc_ban);
            choose(R.id.radio_themTablex, name, table, R.id.btn_save_them_TableAreax);
        }
        // Adding the same table name twice still leaves one table in area 1.
        assertEquals(1, tables.getAdapter().getCount());
        assertEquals(1, count("from tables where name='Bàn 1' and area_code=1"));
        tap(tables, 0);
        choose(R.id.radio_suaTableAreax, rename, "Bàn 9", R.id.btn_save_update_TableAreax);
        assertEquals(1, count("from tables where name='Bàn 9'"));

        area.performLongClick();
        choose(R.id.radio_suaTableAreax, rename, "Sân", R.id.btn_save_update_TableAreax);
        // The area chip is a TextView, so its text shows the rename at once.
        assertEquals("Sân", ((TextView) area).getText().toString());
        assertEquals(1, count("from areas where name='Sân'"));

        area.performLongClick();
        choose(R.id.radio_xoaTableAreax, 0, null, R.id.btn_save_xoa_TableAreax);
        // An area still holding a table is refused with a toast. Deleting the table first lets the
        // area go and removes its chip.
        assertEquals("Xóa các bàn trong khu vuc truoc", toast());
        assertEquals(1, count("from areas"));
        tap(tables, 0);
        choose(R.id.radio_xoaTableAreax, 0, null, R.id.btn_save_xoa_TableAreax);
        assertEquals(0, count("from tables"));
        area.performLongClick();
        choose(R.id.radio_xoaTableAreax, 0, null, R.id.btn_save_xoa_TableAreax);
        assertEquals(0, count("from areas"));
        assertEquals(0, areas.getChildCount());
    }

    @Test
    public void theChosenAreaStaysChosenWhenAnotherAreaIsAddedAndNoneOnceItIsDeleted() {
        db().execSQL("insert into areas (code, name) values (1, 'Tầng 1'), (2, 'Tầng 2')");
        openSetup();
        page(2);
        ViewGroup areas = (ViewGroup) MainActivity.tableAreaManagerLayout.findViewById(R.id.Layout_DS_Khuvuc_manager);
        int name = R.id.edt_tenTableAreax_them;
        // Area 1 is chosen before a third area, Sân, is added.
        areas.getChildAt(0).performClick();
        menu(R.id.menu_cong_khuvuc_ban);
        choose(R.id.radio_themkhux, name, "Sân", R.id.btn_save_them_TableAreax);
        menu(R.id.menu_cong_khuvuc_ban);
        choose(R.id.radio_themTablex, name, "Bàn 1", R.id.btn_save_them_TableAreax);
        // The new table still goes to area 1, so adding an area does not change the chosen one.
        assertEquals(1, count("from tables where name='Bàn 1' and area_code=1"));

        // Child 2 is Sân, the third chip. Deleting it leaves no area chosen, so adding a table
        // shows the toast.
        areas.getChildAt(2).performLongClick();
        choose(R.id.radio_xoaTableAreax, 0, null, R.id.btn_save_xoa_TableAreax);
        menu(R.id.menu_cong_khuvuc_ban);
        click(dlg(), R.id.radio_themTablex);
        assertEquals("Chưa xác đjnh khu vực", toast());
    }

    @Test
    public void notePresetsAreSavedAndShowInTheOrderNoteDialogs() {
        seedMenu();
        seedOrder(0, 1);
        openSetup();
        page(3);
        View notes = MainActivity.noteLayout;
        int[] ids = {R.id.tv_A, R.id.tv_B, R.id.tv_C, R.id.tv_D, R.id.tv_E, R.id.tv_F, R.id.tv_G, R.id.tv_H,
                R.id.tv_I, R.id.tv_J, R.id.tv_K, R.id.tv_L};
        assertEquals("Ít", text(notes, R.id.tv_A));
        // The eighth field is left empty; the rest become N0 to N11 by index.
        for (int i = 0; i < 12; i++) type(notes, ids[i], i == 7 ? "" : "N" + i);
        click(notes, R.id.btn_save_new_ghichu);
        assertTrue(MainActivity.setupLayout.isShown());
        // The twelve presets are saved joined by "|", with the empty one stored as "Null".
        assertEquals("N0|N1|N2|N3|N4|N5|N6|Null|N8|N9|N10|N11",
                queryString("select string from configs where key='MenuItemExtra'"));

        openTable();
        ListView order = (ListView) MainActivity.orderDetailLayout.findViewById(R.id.lv_ct_oder);
        // Long-pressing an order line opens the note dialog, whose buttons carry the saved
        // presets.
        cell(order, 0).findViewById(R.id.item_cthd_detail).performLongClick();
        assertEquals("N0", text(dlg(), R.id.btn_it));
        assertEquals("N11", text(dlg(), R.id.btn_chua));
        ShadowDialog.getLatestDialog().dismiss();

        menu(R.id.menu_cong_new_order);
        View dishList = MainActivity.menuOrderLayout.findViewById(R.id.Layout_Monan_menu);
        tap(grid(dishList), 0);
        // The dish's note dialog from the order menu shows the same presets, "Null" included.
        hold(grid(dishList), 0);
        assertEquals("N0", text(dlg(), R.id.btn_it));
        assertEquals("Null", text(dlg(), R.id.btn_duong));
    }

    @Test
    public void anAddedUserLogsInWithThePermissionsGiven() {
        openSetup();
        page(5);
        ListView users = (ListView) MainActivity.createUserLayout.findViewById(R.id.lv_users);
        assertEquals("admin", text(cell(users, 0), R.id.txt_username));
        // Fields are full name, username, password and type. The second form reuses username "thu"
        // and the third has an empty one.
        String[][] forms = {{"Thu ngân", "thu", "123", "2"}, {"X", "thu", "456", "1"}, {"Y", "", "1", "1"}};
        for (String[] f : forms) {
            menu(R.id.menu_cong_user);
            int[] ids = {R.id.edt_user_fullname, R.id.edt_user_username, R.id.edt_user_password, R.id.edt_user_type};
            for (int i = 0; i < 4; i++) type(dlg(), ids[i], f[i]);
            alertButton(DialogInterface.BUTTON_POSITIVE);
        }
        // The empty username gives the toast, and the duplicate "thu" adds no user, so the list
        // shows admin and thu.
        assertEquals("Tên / mật khẩu không hợp lệ", toast());
        assertEquals(2, users.getAdapter().getCount());
        assertEquals("thu", text(cell(users, 1), R.id.txt_username));
        // The password column does not show the typed password.
        assertFalse(text(cell(users, 1), R.id.txt_matkhau).contains("123"));
        assertEquals(1, count("from users where user='thu'"));

        // the app started again, as a fresh process would
        MainActivity.loggedIn = false;
        // These statics carry over between activities, so they are set to what a new start sees
        // before the activity is built.
        MainActivity.authenticated = true;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        login("thu", "123");
        // Logging in as thu loads the type given, "2", as the session's permissions. With it, the
        // Setup tile is refused and Setup stays hidden.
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
        // The link is opened as an ACTION_VIEW intent rather than inside the app.
        Intent browse = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse("https://printer-shop.example"), browse.getData());
    }

    @Test
    public void billFooterMessagesAreSavedAndShownOnTheBillPreview() {
        seedMenu();
        // One served dish with nothing new, so the table can go straight to the bill preview.
        seedOrder(1, 0);
        openSetup();
        page(7);
        View setup = MainActivity.setupLayout;
        // The first footer has a default message before anything is saved.
        assertEquals("Cảm ơn quý khách!", text(setup, R.id.edt_thongdiep1_incuoihoadon));
        type(setup, R.id.edt_thongdiep1_incuoihoadon, "Wifi: cafe123");
        type(setup, R.id.edt_thongdiep2_incuoihoadon, "Hẹn gặp lại");
        click(setup, R.id.btn_xacnhan_thongdiep_incuoihoadon);
        assertEquals("Wifi: cafe123", queryString("select string from configs where key='footer1'"));
        back();

        openTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        assertEquals("Wifi: cafe123", text(MainActivity.previewLayout, R.id.tv_footer1));
        assertEquals("Hẹn gặp lại", text(MainActivity.previewLayout, R.id.tv_footer2));
    }

    @Test
    public void deletingSalesAndStockDataEmptiesPaysAndStoretransAndZeroesStock() {
        seedMenu();
        // Stock of 5 on CF lets the test show it is set to 0 while the dish itself stays.
        db().execSQL("update menuitems set SL_tonkho=5");
        db().execSQL("insert into pays (pay_id,item_codes,del) values (1,',CF,',0)");
        db().execSQL("insert into storetrans (code,shave) values ('CF',5)");
        openSetup();
        page(6);
        ListView options = (ListView) MainActivity.backupLayout.findViewById(R.id.lv_backup_data);
        // Item 1 of the backup list asks before deleting sales and stock data.
        options.performItemClick(null, 1, 1);
        // The positive button leaves the data in place; the negative button is the one that
        // deletes it.
        alertButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("from pays"));
        options.performItemClick(null, 1, 1);
        alertButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Đã xóa", text(MainActivity.backupLayout, R.id.hienthiketqua_RestoreMon));
        assertEquals(0, count("from pays"));
        assertEquals(0, count("from storetrans"));
        assertEquals("0", queryString("select SL_tonkho from menuitems where code='CF'"));
        assertEquals(1, count("from menuitems"));
    }
}
