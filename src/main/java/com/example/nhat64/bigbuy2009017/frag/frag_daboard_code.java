/*
 * Builds the dashboard screen: it binds the tiles and an info panel from the layout, then wires
 * each tile to hide the dashboard and show one of MainActivity's screens.
 * MainActivity.authenticated acts as a shared gate: every tile handler returns early unless it is
 * true and sets it to false once it navigates, and closeUserInfo sets it back to true. The orders,
 * today-bill, stock and report tiles need both a permission code in UserSession.permissions and
 * LicenseUtil.hasLicense, and show a toast instead of navigating when either is missing. The setup
 * tile checks permissions only, and the cash-flow tile checks only the license. refreshDeviceInfo
 * copies printer settings from frag_setup_code's static fields into the info panel, and several
 * handlers call it after MainActivity.setupFragment.loadPrinters.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.UserSession;
import com.example.nhat64.bigbuy2009017.LicenseUtil;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_daboard_code extends Fragment {

    /**
     * Tile views; every one must be bound before onCreateView or setupClickListeners attaches its
     * handler.
     */
    LinearLayout ordersListLayout, setupLayout, reportLayout, inDayBillListLayout,
            guideLayout, payHistoryLayout, thuChiLayout;
    TextView infoText, supplierText;
    TableLayout dashboardTable;
    /**
     * Shown by the guide tile and hidden by closeUserInfo; dashboardTable is gone while it is
     * visible.
     */
    public LinearLayout userInfoLayout;


    TextView posNameText, posAddressText, kitchenPrinterStatusText, kitchenPrinterTypeText;
    TextView billPrinterNameText, billPrinterTypeText, billPrinterAddressText;
    TextView loggedUserText, billPrinterStatusText;

    // Permission codes checked against the logged-in user's permissions
    String ordersPerm = "1";
    String inDayBillPerm = "2";
    String reportPerm = "3";
    String payHistoryPerm = "4";
    String setupPerm = "5";
    /**
     * A user holding this code but not setupPerm is sent straight to setup menu entry 4 instead of
     * the full settings screen.
     */
    String managePerm = "6";

    // Returns true if the user info panel was open and has been closed
    public boolean closeUserInfo() {
        // Acts only while the panel is visible and undoes the guide tile's steps: it restores the
        // table, hides the action bar and sets authenticated back to true so the tiles respond
        // again. A false return tells the caller there was nothing to close.
        if (userInfoLayout.getVisibility() == View.VISIBLE) {
            dashboardTable.setVisibility(View.VISIBLE);
            MainActivity.authenticated = true;
            MainActivity.actionBar.hide();
            userInfoLayout.setVisibility(View.GONE);
            return true;
        } else return false;
    }
    /**
     * Must run after every tile field is bound, which is why onCreateView calls it last. Each
     * handler keeps the same order: authenticated gate, permission check, license check, then
     * clearing authenticated so no other tile opens until it is restored, then the layout swap and
     * a refresh of the target screen.
     */
    public void setupClickListeners() {
        inDayBillListLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v){
            if (!MainActivity.authenticated) return;
            if (!UserSession.permissions.contains(inDayBillPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.authenticated = false;
            MainActivity.actionBar.show(); MainActivity.hideMenuItems();
            MainActivity.switchTodayItem.setVisible(true);
            MainActivity.actionBar.setTitle("Hóa đơn hôm nay"); MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.billTodayLayout.setVisibility(View.VISIBLE);
            // refreshDeviceInfo runs after loadPrinters, so it reads the static printer fields
            // once they have been reloaded.
            MainActivity.billTodayFragment.refreshBills();MainActivity.setupFragment.loadPrinters();refreshDeviceInfo();}});

        ordersListLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) {
            if (!MainActivity.authenticated) return;
            if (!UserSession.permissions.contains(ordersPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.authenticated = false;
            MainActivity.actionBar.show(); MainActivity.hideMenuItems();
            MainActivity.actionBar.setTitle(getResources().getString(R.string.TenPhanMem));MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.tableAreaLayout.setVisibility(View.VISIBLE);
            // The result of loadAreas goes straight into showAreas, so the area list is read again
            // on every entry.
            MainActivity.tableAreaFragment.showAreas(MainActivity.tableAreaFragment.loadAreas());
            MainActivity.setupFragment.loadPrinters();
            // receiptCopies is reloaded from the shared preference key solienin and falls back to
            // 0 when the key is absent.
            frag_setup_code.receiptCopies = MainActivity.prefs.getInt("solienin", 0);}});

        setupLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        if (!MainActivity.authenticated) return;
        // Index of the setup menu entry opened for users who hold only managePerm.
        int pos = 4;
        // The branches are tested in order. With setupPerm the full settings screen opens with its
        // title. Otherwise managePerm opens settings and jumps to entry 4 without retitling or
        // hiding menu items. A user with neither code gets the permission toast. This tile never
        // checks the license.
        if (UserSession.permissions.contains(setupPerm)) {
                MainActivity.authenticated = false;MainActivity.actionBar.show(); MainActivity.hideMenuItems();
                MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat));MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.setupLayout.setVisibility(View.VISIBLE);}
        else
            if (UserSession.permissions.contains(managePerm) && !UserSession.permissions.contains(setupPerm))
                {MainActivity.authenticated = false;MainActivity.actionBar.show(); MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.setupLayout.setVisibility(View.VISIBLE); MainActivity.setupFragment.onSetupMenuSelected(pos);}
            else
                if (UserSession.permissions.contains(managePerm)  && UserSession.permissions.contains(setupPerm)) return;
                else Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show();} });

        // This tile leads to inventoryLayout, titled with db_khohang, and loads viewMainTon on the
        // inventory fragment; it needs payHistoryPerm and a license.
        payHistoryLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) {
            if (!MainActivity.authenticated) return;
            if (!UserSession.permissions.contains(payHistoryPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.authenticated = false;
            MainActivity.actionBar.show(); MainActivity.hideMenuItems();
            MainActivity.actionBar.setTitle(getResources().getString(R.string.db_khohang)); MainActivity.hideMenuItems();
            MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.inventoryLayout.setVisibility(View.VISIBLE);
            MainActivity.inventoryFragment.viewMainTon();} });

        // Opens the select-day bill screen, turns on switchSelectDayItem and starts at today's
        // bills through showToday.
        reportLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        if (!MainActivity.authenticated) return;
        if (!UserSession.permissions.contains(reportPerm)) {
            Toast.makeText(getActivity(), "Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show();return;}
        if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
        MainActivity.authenticated = false;
        MainActivity.actionBar.show(); MainActivity.hideMenuItems();
        MainActivity.switchSelectDayItem.setVisible(true); MainActivity.actionBar.setTitle(getResources().getString(R.string.db_baocao_thongkebanhang)); MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.billSelectDayLayout.setVisibility(View.VISIBLE);
        MainActivity.billSelectDayFragment.showToday(); MainActivity.setupFragment.loadPrinters(); refreshDeviceInfo(); } });

    }
    /**
     * Rewrites every info-panel text from frag_setup_code's static printer settings and
     * MainActivity.savedUser. Types 0 to 3 map to IP, Bluetooth, 5501 and Sunmi, and any other
     * value leaves the type text as it was: billPrinterType 1 shows the Bluetooth label, while 7
     * changes nothing.
     */
    public void refreshDeviceInfo() {
        loggedUserText.setText(getResources().getString(R.string.db_info_taikhoandangnhap) + MainActivity.savedUser);
        if (frag_setup_code.billPrinterType == 0) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: IP");
        if (frag_setup_code.billPrinterType == 1) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Bluetooth");
        if (frag_setup_code.billPrinterType == 2) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: 5501");
        if (frag_setup_code.billPrinterType == 3) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Sunmi");
        if (frag_setup_code.kitchenPrinterType == 0) kitchenPrinterTypeText.setText("  Loa\u0323i ma\u0301y: IP");
        if (frag_setup_code.kitchenPrinterType == 1) kitchenPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Bluetooth");
        if (frag_setup_code.kitchenPrinterType == 2) kitchenPrinterTypeText.setText("  Loa\u0323i ma\u0301y: 5501");
        if (frag_setup_code.kitchenPrinterType == 3) kitchenPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Sunmi");
        // posAddressText and posNameText show the kitchen printer's address and name; the
        // billPrinter texts show the bill printer's.
        posAddressText.setText("  \u0110i\u0323a chi\u0309 ma\u0301y: " + frag_setup_code.kitchenPrinterAddress);
        billPrinterAddressText.setText("  \u0110i\u0323a chi\u0309 ma\u0301y: " + frag_setup_code.billPrinterAddress);
        posNameText.setText("  Tên ma\u0301y: " + frag_setup_code.kitchenPrinterName);
        billPrinterNameText.setText("  Tên ma\u0301y: " + frag_setup_code.billPrinterName);
        // Each enabled flag is shown as a yes or no word on its status text.
        if (frag_setup_code.billPrinterEnabled) billPrinterStatusText.setText("CO\u0301"); else billPrinterStatusText.setText("KHÔNG");
        if (frag_setup_code.kitchenPrinterEnabled) kitchenPrinterStatusText.setText("CO\u0301"); else kitchenPrinterStatusText.setText("KHÔNG");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         View d = inflater.inflate(R.layout.frag_dasboard, container, false);
         ordersListLayout = (LinearLayout) d.findViewById(R.id.ll_orders_list_);
         setupLayout = (LinearLayout) d.findViewById(R.id.ll_Setup_);
         reportLayout = (LinearLayout) d.findViewById(R.id.ll_report_);
         inDayBillListLayout = (LinearLayout) d.findViewById(R.id.ll_inday_bill_list_);
         guideLayout = (LinearLayout) d.findViewById(R.id.ll_guide_);
         supplierText = (TextView) d.findViewById(R.id.nhacungcap);
         thuChiLayout = (LinearLayout) d.findViewById(R.id.ll_thuchi_);
         userInfoLayout = (LinearLayout) d.findViewById(R.id.ln_tt_thongtinnguoidung);
         dashboardTable = (TableLayout)  d.findViewById(R.id.table_dashboard);
         infoText = (TextView) d.findViewById(R.id.thongtin_banquyen_nguoidung);
         kitchenPrinterStatusText = (TextView) d.findViewById(R.id.tv_tt_mayinbep_using_status);
         loggedUserText = (TextView) d.findViewById(R.id.tv_tennguoidangnhap);
         billPrinterStatusText = (TextView) d.findViewById(R.id.tv_tt_mayinbill_using_status);
         posNameText =  (TextView) d.findViewById(R.id.tv_tt_tenmaybep);
         kitchenPrinterTypeText =  (TextView) d.findViewById(R.id.tv_tt_loaimaybep);
         posAddressText =  (TextView) d.findViewById(R.id.tv_tt_diachimaybep);
         billPrinterNameText = (TextView) d.findViewById(R.id.tv_tt_tenmaybill);
         billPrinterTypeText = (TextView) d.findViewById(R.id.tv_tt_loaimaybill);
         billPrinterAddressText = (TextView) d.findViewById(R.id.tv_tt_diachimaybill);
         // The cash-flow tile checks the license before the authenticated gate, needs no
         // permission code and resets its screen to today.
         thuChiLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}    
         if (!MainActivity.authenticated) return;
         MainActivity.authenticated = false; 
         MainActivity.actionBar.show(); MainActivity.hideMenuItems(); MainActivity.actionBar.setTitle(getResources().getString(R.string.db_thuchi)); 
         MainActivity.dashboardLayout.setVisibility(View.GONE); MainActivity.cashFlowLayout.setVisibility(View.VISIBLE); 
         MainActivity.cashFlowFragment.resetToToday(); refreshDeviceInfo(); } });
         // A long press on the supplier text resets the admin user in the database, but only for
         // holders of setupPerm; it ignores authenticated and the license. Returning false reports
         // the long press as not consumed.
         supplierText.setOnLongClickListener(new View.OnLongClickListener() {
         @Override public boolean onLongClick(View v) { 
         if (!UserSession.permissions.contains(setupPerm))
             {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return false;}
         DatabaseHelper.resetAdminUser(); Toast.makeText(getActivity(),"??", Toast.LENGTH_SHORT).show(); return false; } });
         // Opens the info panel in place rather than another screen: it hides dashboardTable,
         // shows userInfoLayout and puts the device code in the title. closeUserInfo reverses
         // these steps.
         guideLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         if (!MainActivity.authenticated) return;
         MainActivity.setupFragment.loadPrinters(); refreshDeviceInfo(); MainActivity.authenticated = false; dashboardTable.setVisibility(View.GONE);
         MainActivity.actionBar.show(); MainActivity.hideMenuItems(); MainActivity.actionBar.setTitle(MainActivity.setupFragment.getDeviceCode());
         // The panel lists licenseNumber, licenseTime, expiryDate under the registration-date
         // label, and licenseDays as the number of usable days.
         userInfoLayout.setVisibility(View.VISIBLE); String infoText1 = "";
         infoText1 = "  " + LicenseUtil.licenseNumber + "\n"
                    + "  " + LicenseUtil.licenseTime + "\n" + "  Ngày đăng ký " + LicenseUtil.expiryDate + "\n Thời hạn sử dụng " + LicenseUtil.licenseDays + " ngày kể từ ngày đăng ký. ";
         infoText.setText(infoText1); } });
        // Bound after the other handlers, but it must come before setupClickListeners, which
        // attaches a listener to it.
        payHistoryLayout = (LinearLayout) d.findViewById(R.id.ll_payhis_);
        setupClickListeners();
        return d; }
}
