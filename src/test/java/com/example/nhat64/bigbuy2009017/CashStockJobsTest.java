/*
 * Robolectric tests for the cash-flow screen and the stock screen. Cash entries are added, changed
 * and deleted in ThuchiConfigActivity, which the cash screen starts for a result. The test takes
 * the recorded intent, builds that activity itself, presses a button, and hands the result code
 * and intent back to the main activity, then idles so the list reloads. Stock tests open a dish's
 * history by tapping it and add stock by long-pressing it, entering a quantity and answering an
 * alert dialog. Checks read view text and database rows.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.NumberFormat;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Cash in/out and stock. */
public class CashStockJobsTest extends AppTestBase {

    private static String money(int n) {
        // Formats with the default locale's integer grouping, so the expected strings match the
        // screen in any locale; for example, 130000 becomes "130,000" under an English default.
        return NumberFormat.getIntegerInstance().format(n);
    }

    private View cash() {
        return MainActivity.cashFlowLayout;
    }

    private View stock() {
        return MainActivity.inventoryLayout;
    }

    private void openTile(int id) {
        loginLicensed();
        click(MainActivity.dashboardLayout, id);
    }

    /** The row the list shows at a position, laid out as the user sees it. */
    private View row(ListView lv, int i) {
        // idle() lets the list lay out first. getChildAt then returns the on-screen child, so the
        // index matches the adapter position only while the list is scrolled to the top. Reading
        // the real child lets a test see per-row buttons that a tap has shown or hidden.
        idle();
        return lv.getChildAt(i);
    }

    private void tap(ListView lv, int i) {
        // The item id is passed as 0.
        lv.performItemClick(row(lv, i), i, 0);
        idle();
    }

    private ListView cashList() {
        return (ListView) cash().findViewById(R.id.lv_thuchi_selectDay);
    }

    private ListView stockList() {
        return (ListView) stock().findViewById(R.id.lv_pays_hismain);
    }

    /** Starts ThuchiConfigActivity with the intent the cash screen asked for. */
    private ThuchiConfigActivity config(Intent started) {
        // setup() takes the activity through create, start and resume, using the intent the cash
        // screen started with, which carries extras such as key_action.
        return Robolectric.buildActivity(ThuchiConfigActivity.class, started).setup().get();
    }

    /** Presses a button in the config screen and hands its result back as the framework would. */
    private void finishConfig(Intent started, ThuchiConfigActivity cfg, int button) {
        cfg.findViewById(button).performClick();
        // A button that finishes the screen must have done so, which keeps a refused input from
        // being fed back as a result.
        assertTrue(cfg.isFinishing());
        // Passing the original intent ties the result to the request the cash screen made.
        shadowOf(activity).receiveResult(started, shadowOf(cfg).getResultCode(), shadowOf(cfg).getResultIntent());
        idle();
    }

    private Intent nextStarted() {
        // Each call takes the next recorded start, so it is called once after each click that
        // opens the config screen.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private void put(ThuchiConfigActivity cfg, int id, String text) {
        ((EditText) cfg.findViewById(id)).setText(text);
    }

    @Test
    public void cashDayShowsSalesRowTotalsAndAnotherDay() {
        // Type 1 rows count as money in and type 0 as money out. Today: in = 80000 sales + 50000 =
        // 130000, out = 20000, remaining 110000. The sales row comes first and shows the bill
        // count.
        db().execSQL("insert into pays (pay_id,time,money,table_code,del) values (1,datetime('now','localtime'),80000,1,0)");
        db().execSQL("insert into moneys (type,subtype,money,comment,time) values (1,0,50000,'Góp vốn',datetime('now','localtime'))");
        db().execSQL("insert into moneys (type,subtype,money,comment,time) values (0,0,20000,'Mua đá',datetime('now','localtime'))");
        db().execSQL("insert into moneys (type,subtype,money,comment,time) values (0,0,7000,'Ga','2020-01-15 10:00:00')");
        openTile(R.id.ll_thuchi_);
        assertTrue(visible(cash()));
        assertEquals(3, cashList().getAdapter().getCount());
        View first = row(cashList(), 0);
        assertEquals("Thu bán hàng(1 hóa đơn)", text(first, R.id.tv_thuchi_comment_item));
        assertEquals(money(80000), text(first, R.id.tv_thuchi_money_show_item));
        assertEquals(money(130000), text(cash(), R.id.tv_MoneyIn));
        assertEquals(money(20000), text(cash(), R.id.tv_MoneyOut));
        assertEquals(money(110000), text(cash(), R.id.tv_MoneyRemain));
        // the sales row can be neither changed nor deleted
        tap(cashList(), 0);
        assertFalse(visible(row(cashList(), 0).findViewById(R.id.btn_suaGD)));
        assertFalse(visible(row(cashList(), 0).findViewById(R.id.btn_xoaGD)));

        // Picking 15-01-2020 leaves only the 7000 expense, so in is 0 and the remainder is 0 −
        // 7000 = −7000.
        click(cash(), R.id.tv_thuchi_lich);
        DatePickerDialog dpd = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dpd.updateDate(2020, 0, 15);
        dpd.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15-01-2020", text(cash(), R.id.tv_thuchi_lich));
        assertEquals(1, cashList().getAdapter().getCount());
        assertEquals("Ga", text(row(cashList(), 0), R.id.tv_thuchi_comment_item));
        assertEquals(money(0), text(cash(), R.id.tv_MoneyIn));
        assertEquals(money(-7000), text(cash(), R.id.tv_MoneyRemain));
    }

    @Test
    public void cashEntryIsAddedChangedAndDeleted() {
        openTile(R.id.ll_thuchi_);
        click(cash(), R.id.btn_newThuchi);
        Intent started = nextStarted();
        assertEquals("them", started.getStringExtra("key_action"));
        ThuchiConfigActivity cfg = config(started);
        ((Spinner) cfg.findViewById(R.id.sp_loai_gd_them)).setSelection(1);
        put(cfg, R.id.edt_sotien_gd_them, "50000");
        put(cfg, R.id.edt_new_gd_content, "Góp vốn ");
        finishConfig(started, cfg, R.id.bnt_ok_luu_new_gd);
        assertEquals(Activity.RESULT_OK, shadowOf(cfg).getResultCode());
        assertEquals("1|50000|Góp vốn", queryString("select type||'|'||money||'|'||comment from moneys"));
        assertEquals(1, cashList().getAdapter().getCount());
        assertEquals(money(50000), text(cash(), R.id.tv_MoneyIn));

        tap(cashList(), 0);
        click(row(cashList(), 0), R.id.btn_suaGD);
        started = nextStarted();
        cfg = config(started);
        assertEquals("50000", ((EditText) cfg.findViewById(R.id.edt_sotien_gd_sua)).getText().toString());
        assertEquals("Góp vốn", ((EditText) cfg.findViewById(R.id.edt_sua_gd_content)).getText().toString());
        ((Spinner) cfg.findViewById(R.id.sp_loai_gd_sua)).setSelection(0);
        put(cfg, R.id.edt_sotien_gd_sua, "60000");
        put(cfg, R.id.edt_sua_gd_content, "Mua đá");
        finishConfig(started, cfg, R.id.bnt_ok_luu_sua_gd);
        assertEquals("0|60000|Mua đá", queryString("select type||'|'||money||'|'||comment from moneys"));
        assertEquals(money(0), text(cash(), R.id.tv_MoneyIn));
        assertEquals(money(60000), text(cash(), R.id.tv_MoneyOut));
        assertEquals("Mua đá", text(row(cashList(), 0), R.id.tv_thuchi_comment_item));

        tap(cashList(), 0);
        click(row(cashList(), 0), R.id.btn_xoaGD);
        started = nextStarted();
        cfg = config(started);
        // The delete screen shows the entry's comment before the delete is confirmed.
        assertEquals("Mua đá", text(cfg.findViewById(android.R.id.content), R.id.tv_content_gd_xoa));
        finishConfig(started, cfg, R.id.bnt_ok_xoa_gd);
        assertEquals("0", queryString("select count(*) from moneys"));
        assertEquals(0, cashList().getAdapter().getCount());
        assertEquals(money(0), text(cash(), R.id.tv_MoneyOut));
    }

    @Test
    public void notANumberAmountIsRefusedAndCancelSavesNothing() {
        db().execSQL("insert into moneys (type,subtype,money,comment,time) values (1,0,50000,'Góp vốn',datetime('now','localtime'))");
        openTile(R.id.ll_thuchi_);
        click(cash(), R.id.btn_newThuchi);
        Intent started = nextStarted();
        ThuchiConfigActivity cfg = config(started);
        // "50k" is not a number, so a toast is shown, the screen stays open and no row is added.
        put(cfg, R.id.edt_sotien_gd_them, "50k");
        cfg.findViewById(R.id.bnt_ok_luu_new_gd).performClick();
        assertEquals("Số tiền không phù hợp", toast());
        assertFalse(cfg.isFinishing());
        assertEquals("1", queryString("select count(*) from moneys"));

        tap(cashList(), 0);
        click(row(cashList(), 0), R.id.btn_suaGD);
        started = nextStarted();
        cfg = config(started);
        put(cfg, R.id.edt_sotien_gd_sua, "");
        cfg.findViewById(R.id.bnt_ok_luu_sua_gd).performClick();
        assertEquals("Số tiền không phù hợp", toast());
        assertFalse(cfg.isFinishing());
        put(cfg, R.id.edt_sotien_gd_sua, "1");
        // Even with a valid "1" typed, cancelling returns RESULT_CANCELED and the stored 50000
        // stays.
        finishConfig(started, cfg, R.id.btn_huy_luu_sua_gd);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cfg).getResultCode());
        assertEquals("50000", queryString("select money from moneys"));
        assertEquals(money(50000), text(cash(), R.id.tv_MoneyIn));
    }

    private void twoDishes() {
        // Coffee has 7 on hand, matching its one history row: 0 + 10 in − 1 out − 2 sold = 7. Tea
        // has none and no history row.
        db().execSQL("insert into menuitems (code,name,price1,SL_tonkho) values ('CF','Cà phê',20000,7),('TR','Trà',15000,0)");
        db().execSQL("insert into storetrans (code,time,slast,sin,sout,ssell,shave) values ('CF','2020-01-15 10:00:00',0,10,1,2,7)");
    }

    @Test
    public void stockListAndDishHistory() {
        twoDishes();
        openTile(R.id.ll_payhis_);
        assertTrue(visible(stock()));
        View first = row(stockList(), 0);
        assertEquals("CF", text(first, R.id.tv_payhis_menuCode));
        assertEquals("Cà phê", text(first, R.id.tv_payhis_menuName));
        assertEquals("7", text(first, R.id.tv_payhis_remain));
        assertEquals("Trà", text(row(stockList(), 1), R.id.tv_payhis_menuName));

        tap(stockList(), 0);
        // Tapping a dish swaps the stock list for its in/out history; a back press swaps it back.
        assertTrue(visible(stock().findViewById(R.id.layout_thongke_nhapxuat)));
        ListView his = (ListView) stock().findViewById(R.id.lv_pays_hisdetail);
        assertEquals(1, his.getAdapter().getCount());
        View h = row(his, 0);
        assertEquals("15-01-2020 10:00:00", text(h, R.id.tv_payhis_time));
        assertEquals("0", text(h, R.id.tv_payhis_first));
        assertEquals("10", text(h, R.id.tv_payhis_in));
        assertEquals("1", text(h, R.id.tv_payhis_out));
        assertEquals("2", text(h, R.id.tv_payhis_sale));
        assertEquals("7", text(h, R.id.tv_payhis_remain));

        activity.onBackPressed();
        idle();
        assertTrue(visible(stock().findViewById(R.id.layout_thongke_tonkho)));
        assertFalse(visible(stock().findViewById(R.id.layout_thongke_nhapxuat)));
    }

    private void longPress(ListView lv, int i) {
        // The long-click listener is called directly with the laid-out row.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, i), i, 0);
        idle();
    }

    private AlertDialog addQuantity(String n) {
        ((EditText) stock().findViewById(R.id.edt_soluong_nhaphang)).setText(n);
        click(stock(), R.id.btn_khohang_them_ok);
        // Returns null when no alert dialog has been shown in this test, which the empty-quantity
        // check relies on.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void stockInByLongPress() {
        twoDishes();
        openTile(R.id.ll_payhis_);
        longPress(stockList(), 0);
        assertTrue(visible(stock().findViewById(R.id.ln_nhapkho)));
        assertEquals("Cà phê", text(stock(), R.id.tv_tenhang_nhaphang));
        AlertDialog dialog = addQuantity("5");
        assertEquals("Thêm 5 Cà phê ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("7|5|12", queryString("select slast||'|'||sin||'|'||shave from storetrans order by id desc"));
        assertEquals("12", queryString("select SL_tonkho from menuitems where code='CF'"));
        activity.onBackPressed();
        idle();
        assertEquals("12", text(row(stockList(), 0), R.id.tv_payhis_remain));
    }

    @Test
    public void stockInFromNothingAndRefusedOrCancelledEntries() {
        twoDishes();
        openTile(R.id.ll_payhis_);
        // Tea at index 1 has no stock row yet.
        longPress(stockList(), 1);
        // an empty quantity opens no dialog
        assertNull(addQuantity(""));
        assertEquals("Chưa nhập số lượng", toast());
        // "Hủy" in the dialog adds nothing
        addQuantity("4").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("0", queryString("select count(*) from storetrans where code='TR'"));
        // a dish with no stock entry yet starts from zero
        addQuantity("3").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("0|3|3", queryString("select slast||'|'||sin||'|'||shave from storetrans where code='TR'"));
        assertEquals("3", queryString("select SL_tonkho from menuitems where code='TR'"));
    }
}
