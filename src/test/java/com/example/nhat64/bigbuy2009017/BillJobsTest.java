/*
 * Robolectric tests that drive the bill screens through MainActivity's static layouts. Each test
 * seeds the SQLite database with raw SQL, logs in with loginLicensed, opens a dashboard tile and
 * then checks view text, or reads rows back with queryString. Every test that seeds data does so
 * before logging in. The helpers build two fixtures, an open order on table B7 and three paid
 * bills, and walk the usual path: dashboard, table grid, order detail, then the preview, where a
 * discount can be given. Rows are read by asking the list adapter for a fresh view, so no layout
 * pass is needed.
 */
package com.example.nhat64.bigbuy2009017;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/** Bills: preview, discount, pay, today's and chosen days' lists, sales by item, past bills. */
public class BillJobsTest extends AppTestBase {

    /** Table B7 (code 7) holds 3 coffees at 20000 in two lines, 1 at 25000 and 1 tea at 15000. */
    private void tableWithOrder() {
        // Table B7 points at area 1, so the area row is inserted first.
        db().execSQL("insert into areas values (1,'Sân',0)");
        db().execSQL("insert into tables (code,name,area_code) values (7,'B7',1)");
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values"
                + " ('CF','Cà phê','ly',20000,0),('TR','Trà','ly',15000,0)");
        // The two 20000 coffee lines differ only in their service and new flags. The preview test
        // expects them merged into one line, "3 Cà phê", while the 25000 coffee stays a separate
        // line. The order total is 3×20000 + 25000 + 15000 = 100000.
        db().execSQL("insert into orderitems (table_code,menuitem_code,price,count,service,new) values"
                + " (7,'CF',20000,1,1,0),(7,'CF',20000,2,0,2),(7,'CF',25000,1,1,0),(7,'TR',15000,1,1,0)");
    }

    /** From the dashboard: Orders tile, tap table B7. */
    private void tapTable() {
        click(MainActivity.dashboardLayout, R.id.ll_orders_list_);
        GridView grid = find(MainActivity.tableAreaLayout, GridView.class);
        // B7 is the only table seeded, so it sits at grid position 0. The click is given a freshly
        // built cell view, and idle() then runs whatever work the click posted.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
    }

    private void openPreview() {
        tapTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        // Asserting the preview is visible here makes any caller fail at navigation, not at a
        // later text check.
        assertTrue(visible(MainActivity.previewLayout));
    }

    /**
     * The tests read the entered value as a percentage when it is under 100 and as an amount
     * otherwise; giving a discount again replaces the earlier one.
     */
    private void giveDiscount(String value) {
        click(MainActivity.previewLayout, R.id.btn_giamgia_thanhtoan);
        ((EditText) MainActivity.previewLayout.findViewById(R.id.edt_giamgia_number_xacnhan)).setText(value);
        click(MainActivity.previewLayout, R.id.btn_giamgia_ok);
    }

    /** Bills 1 and 2 today (the second on a table that no longer exists), bill 3 yesterday. */
    private void threeBills() {
        db().execSQL("insert into tables (code,name,area_code) values (7,'B7',1)");
        db().execSQL("insert into menuitems (code,name,unit,price1,del) values"
                + " ('CF','Cà phê','ly',20000,0),('TR','Trà','ly',15000,0)");
        // Item codes, counts and prices are stored as comma-framed lists whose positions match.
        // Bill 2 has rawmoney 20000 with 10% off, giving money 18000, and uses table 99, which
        // does not exist. Today's money is 55000 + 18000 = 73000; adding yesterday's bill 3 gives
        // 113000.
        db().execSQL("insert into pays (pay_id,time,user_code,rawmoney,offprice,money,table_code,item_codes,"
                + "item_counts,item_prices,del) values"
                + " (1,datetime('now','localtime'),'admin',55000,0,55000,7,',CF,TR,',',2,1,',',20000.0,15000.0,',0),"
                + " (2,datetime('now','localtime'),'thu',20000,10,18000,99,',CF,',',1,',',20000.0,',0),"
                + " (3,datetime('now','localtime','-1 day'),'admin',40000,0,40000,7,',CF,',',2,',',20000.0,',0)");
    }

    /** An amount as shown, with or without grouping. */
    private double amount(View root, int id) {
        // Only commas are removed, so "100,000" and "100000" both parse to 100000.0; other
        // grouping marks would make parseDouble throw.
        return Double.parseDouble(text(root, id).replace(",", ""));
    }

    /**
     * Depth-first, pre-order search that checks root itself first and returns the first match, or
     * null when no view of that type is in the tree.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(ListView list, int position) {
        // Passing a null convertView makes the adapter inflate a new row, so the text comes
        // straight from adapter data even if the list was never laid out.
        return list.getAdapter().getView(position, null, list);
    }

    private void tapRow(ListView list, int position) {
        // The position is passed as the item id as well.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    /** "qty name" of each line of a bill or sales list. */
    private static String lines(ListView list) {
        // Builds text such as "3 Cà phê;1 Trà;". A row with an empty name yields "1 ;".
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = row(list, i);
            s.append(((TextView) r.findViewById(R.id.txtSoluong_pre)).getText()).append(' ')
                    .append(((TextView) r.findViewById(R.id.txtTenmon_pre)).getText()).append(';');
        }
        return s.toString();
    }

    @Test
    public void previewMergesLinesAndShowsTotalsUserTableShopAndFooters() {
        // The pipe-separated licence record supplies the shop name, address and phone that the
        // bill header is expected to show.
        db().execSQL("insert into configs values ('banquyen',0,"
                + "'DDK|Quán Gió|x|12 Phố Huế|0901234567|x|01-01-2020|01-01-2099|36500|1')");
        tableWithOrder();
        loginLicensed();
        openPreview();
        View p = MainActivity.previewLayout;
        // The two 20000 coffee lines merge into 3, giving 100000 with no discount.
        assertEquals("3 Cà phê;1 Cà phê;1 Trà;", lines((ListView) p.findViewById(R.id.lv_cthd_pre)));
        assertEquals(100000, amount(p, R.id.tv_tongtien_pre), 0);
        assertEquals("0", text(p, R.id.tv_giamgia_number_pre));
        assertEquals(100000, amount(p, R.id.tv_tongtienfinal_pre), 0);
        assertEquals("admin", text(p, R.id.tv_bill_user_name));
        assertEquals("B7", text(p, R.id.tv_bill_table_name));
        // The first ten characters of the bill time are expected to be today's date as
        // formatDateDmy renders it.
        assertEquals(MainActivity.formatDateDmy(), text(p, R.id.tv_bill_timeout).substring(0, 10));
        assertEquals("Quán Gió", text(p, R.id.edt_tenquan_hoadon));
        assertEquals("12 Phố Huế", text(p, R.id.tv_diachi_hoadon));
        assertEquals("0901234567", text(p, R.id.tv_sdt_hoadon));
        assertEquals("Cảm ơn quý khách!", text(p, R.id.tv_footer1));
        assertEquals("Hẹn gặp lại!", text(p, R.id.tv_footer2));
    }

    @Test
    public void theBillTimeOfAnAfternoonReadsOnTheTwentyFourHourClock() {
        // the bill's clock runs in a time zone where it is now 15 o'clock
        int offset = (15 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 24) % 24;
        // The offset picks a zone where the hour is 15. At 09 UTC, (15−9+24)%24 = 6 gives GMT+6.
        // At 20 UTC the offset is 19, which is over 12, so GMT−5 is used instead (20−5 = 15),
        // which keeps the ID within ±12 hours.
        TimeZone afternoon = TimeZone.getTimeZone("GMT" + (offset > 12 ? "-" + (24 - offset) : "+" + offset));
        SimpleDateFormat hour = new SimpleDateFormat("HH");
        hour.setTimeZone(afternoon);
        tableWithOrder();
        loginLicensed();
        // dateTimeFormat is a shared static field. The zone is set only around opening the
        // preview, and the finally block restores the default so later tests are not affected.
        MainActivity.dateTimeFormat.setTimeZone(afternoon);
        try {
            openPreview();
        } finally {
            MainActivity.dateTimeFormat.setTimeZone(TimeZone.getDefault());
        }
        // Characters 10 to 13 are the space after the date, the two-digit hour and its colon, so a
        // 12-hour clock would show 03 instead of 15.
        assertEquals(" " + hour.format(new Date()) + ":", text(MainActivity.previewLayout, R.id.tv_bill_timeout).substring(10, 14));
    }

    @Test
    public void discountUnderHundredIsPercentFromHundredAnAmountAndTheTableKeepsIt() {
        tableWithOrder();
        loginLicensed();
        openPreview();
        View p = MainActivity.previewLayout;
        giveDiscount("10");
        assertEquals("%", text(p, R.id.tv_giamgia_unit_pre));
        assertEquals(90000, amount(p, R.id.tv_tongtienfinal_pre), 0);
        giveDiscount("5000");
        assertEquals("", text(p, R.id.tv_giamgia_unit_pre));
        assertEquals(95000, amount(p, R.id.tv_tongtienfinal_pre), 0);
        assertEquals("5000", queryString("select offprice from tables where code=7"));
        // Three back presses leave the preview path, so tapTable can start again from the
        // dashboard Orders tile.
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        tapTable();
        click(MainActivity.orderDetailLayout, R.id.btn_thanh_toan);
        assertEquals(95000, amount(p, R.id.tv_tongtienfinal_pre), 0);
    }

    @Test
    public void discountPanelRefusesAnEmptyValue() {
        tableWithOrder();
        loginLicensed();
        openPreview();
        click(MainActivity.previewLayout, R.id.btn_giamgia_thanhtoan);
        assertFalse(MainActivity.previewLayout.findViewById(R.id.btn_giamgia_ok).isEnabled());
        click(MainActivity.previewLayout, R.id.btn_giamgia_cancel);
        assertTrue(visible(MainActivity.previewLayout.findViewById(R.id.linear_xacnhan_thanhtoan)));
    }

    @Test
    public void payingSavesTheBillClearsTheTableAndLowersStock() {
        tableWithOrder();
        // Bill 4 is live and bill 9 is deleted, so the new bill is expected to get id 5. The
        // query's del=0 filter keeps row 9 out of the result.
        db().execSQL("insert into pays (pay_id,time,del) values (4,datetime('now','-3 days'),0),(9,datetime('now','-3 days'),1)");
        // The coffee stock row is two days old: it has 10 on hand. The tea row is from today: 6 at
        // the start, 1 sold, 5 on hand.
        db().execSQL("insert into storetrans (code,time,slast,ssell,shave) values"
                + " ('CF',datetime('now','-2 days'),0,0,10),('TR',datetime('now'),6,1,5)");
        loginLicensed();
        openPreview();
        giveDiscount("10");
        click(MainActivity.previewLayout, R.id.btn_thanhtoan);
        // The saved lists keep the merged lines (counts 3, 1, 1). rawmoney is 100000, offprice
        // holds the percentage 10, and money is 90000.
        assertEquals("5|admin|7|100000.0|10.0|90000.0|,CF,CF,TR,|,3,1,1,|,20000.0,25000.0,15000.0,|0|"
                        + MainActivity.formatDateIso(),
                queryString("select pay_id||'|'||user_code||'|'||table_code||'|'||rawmoney||'|'||offprice||'|'"
                        + "||money||'|'||item_codes||'|'||item_counts||'|'||item_prices||'|'||del||'|'||date(time)"
                        + " from pays where pay_id>4 and del=0"));
        assertNull(queryString("select code from orderitems"));
        assertEquals("0", queryString("select offprice from tables where code=7"));
        // an earlier day's stock row gets a new row after it, today's row is updated
        assertEquals("4|6", queryString("select sum(ssell)||'|'||min(shave) from storetrans where code='CF' and id>1"));
        // Today's tea row is updated in place: slast stays 6, ssell goes from 1 to 2 and shave
        // from 5 to 4. Coffee sold 3 + 1 = 4, leaving 10 − 4 = 6 in a new row.
        assertEquals("6|2|4", queryString("select slast||'|'||ssell||'|'||shave from storetrans where code='TR' order by id desc"));
        assertEquals("6", queryString("select SL_tonkho from menuitems where code='CF'"));
        assertEquals("4", queryString("select SL_tonkho from menuitems where code='TR'"));
        assertTrue(visible(MainActivity.tableAreaLayout));
        GridView grid = find(MainActivity.tableAreaLayout, GridView.class);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        idle();
        // Once paid, the emptied table opens the menu for a new order instead of the order detail.
        assertTrue(visible(MainActivity.menuOrderLayout));
    }

    @Test
    public void todaysBillsListTodaysBillsWithCountAndSum() {
        threeBills();
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        View b = MainActivity.billTodayLayout;
        ListView list = b.findViewById(R.id.lv_Bill_today);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("B7", ((TextView) row(list, 0).findViewById(R.id.tv_table_bill)).getText().toString());
        assertEquals("unknown", ((TextView) row(list, 1).findViewById(R.id.tv_table_bill)).getText().toString());
        assertEquals("2", text(b, R.id.tv_soluongbill_today));
        assertEquals("73000", text(b, R.id.tv_sumtienbill_today));
    }

    @Test
    public void chosenDaysStartWithTodayAndAPickedRangeRefreshesListCountAndSum() {
        threeBills();
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_report_);
        View s = MainActivity.billSelectDayLayout;
        ListView list = s.findViewById(R.id.lv_listbill_selectDay);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2", text(s, R.id.tv_soluongbill_selectday));
        click(s, R.id.tv_select_time);
        assertTrue(visible(s.findViewById(R.id.layout_thoigian_baocaoban)));
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        click(s, R.id.tv_baocao_thoigian1);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is driven through the latest dialog Robolectric recorded; the positive button
        // commits the date.
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH),
                yesterday.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(s, R.id.btn_ok_selectDay);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("3", text(s, R.id.tv_soluongbill_selectday));
        assertEquals("113000", text(s, R.id.tv_sumtienbill_selectday));
        assertEquals("Trong khoảng: " + MainActivity.dateFormat.format(yesterday.getTime()) + " và "
                + MainActivity.formatDateDmy(), text(s, R.id.tv_select_time));
    }

    @Test
    public void salesByItemSumsEachDishOverTheListedBillsAndSwitchesBack() {
        threeBills();
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        ListView bills = MainActivity.billTodayLayout.findViewById(R.id.lv_Bill_today);
        ListView sales = MainActivity.billTodayLayout.findViewById(R.id.lv_Doanhso_today);
        shadowOf(activity).clickMenuItem(R.id.menu_switch_to_day);
        assertTrue(visible(sales));
        assertFalse(visible(bills));
        assertEquals("3 Cà phê;1 Trà;", lines(sales));
        shadowOf(activity).clickMenuItem(R.id.menu_switch_to_day);
        assertTrue(visible(bills));
        activity.onBackPressed();
        click(MainActivity.dashboardLayout, R.id.ll_report_);
        sales = MainActivity.billSelectDayLayout.findViewById(R.id.lv_doanhso_selectDay);
        shadowOf(activity).clickMenuItem(R.id.menu_switch_select_day);
        assertTrue(visible(sales));
        assertEquals("3 Cà phê;1 Trà;", lines(sales));
        shadowOf(activity).clickMenuItem(R.id.menu_switch_select_day);
        assertTrue(visible(MainActivity.billSelectDayLayout.findViewById(R.id.lv_listbill_selectDay)));
    }

    @Test
    public void salesByItemStillSumsTodaysBillsAfterAReportIsBuilt() {
        threeBills();
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        // The sales list is checked after buildReportPayload runs, to show that building a payload
        // leaves the totals unchanged.
        MainActivity.billTodayFragment.buildReportPayload(); // as a payment or the online sync does
        shadowOf(activity).clickMenuItem(R.id.menu_switch_to_day);
        ListView sales = MainActivity.billTodayLayout.findViewById(R.id.lv_Doanhso_today);
        assertEquals("3 Cà phê;1 Trà;", lines(sales));
    }

    @Test
    public void aBillWithADishGoneFromTheMenuOpensAndCountsInSalesWithoutAName() {
        threeBills();
        db().execSQL("delete from menuitems where code='TR'");
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        shadowOf(activity).clickMenuItem(R.id.menu_switch_to_day);
        ListView sales = MainActivity.billTodayLayout.findViewById(R.id.lv_Doanhso_today);
        assertEquals("3 Cà phê;1 ;", lines(sales));
        shadowOf(activity).clickMenuItem(R.id.menu_switch_to_day);
        tapRow((ListView) MainActivity.billTodayLayout.findViewById(R.id.lv_Bill_today), 0);
        assertEquals("2 Cà phê;1 ;", lines((ListView) MainActivity.previewLayout.findViewById(R.id.lv_cthd_pre)));
    }

    @Test
    public void aPastBillOpensWithTheReprintMarkAndItsPrintItemReturnsToTheList() {
        threeBills();
        loginLicensed();
        click(MainActivity.dashboardLayout, R.id.ll_inday_bill_list_);
        tapRow((ListView) MainActivity.billTodayLayout.findViewById(R.id.lv_Bill_today), 0);
        View p = MainActivity.previewLayout;
        assertTrue(visible(p));
        assertTrue(visible(p.findViewById(R.id.hienthi_inlai)));
        assertEquals("2 Cà phê;1 Trà;", lines((ListView) p.findViewById(R.id.lv_cthd_pre)));
        assertEquals("B7", text(p, R.id.tv_bill_table_name));
        assertEquals(55000, amount(p, R.id.tv_tongtienfinal_pre), 0);
        assertTrue(MainActivity.printTodayItem.isVisible());
        shadowOf(activity).clickMenuItem(R.id.menu_print_to_day);
        assertFalse(visible(p));
        assertTrue(visible(MainActivity.billTodayLayout));
        activity.onBackPressed();
        click(MainActivity.dashboardLayout, R.id.ll_report_);
        tapRow((ListView) MainActivity.billSelectDayLayout.findViewById(R.id.lv_listbill_selectDay), 1);
        assertTrue(visible(p.findViewById(R.id.hienthi_inlai)));
        assertEquals(18000, amount(p, R.id.tv_tongtienfinal_pre), 0);
        shadowOf(activity).clickMenuItem(R.id.menu_print_select_day);
        assertTrue(visible(MainActivity.billSelectDayLayout));
    }
}
