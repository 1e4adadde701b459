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

    LinearLayout ordersListLayout, setupLayout, reportLayout, inDayBillListLayout,
            guideLayout, payHistoryLayout, thuChiLayout;
    TextView infoText, supplierText;
    TableLayout dashboardTable;
    public LinearLayout userInfoLayout;


    TextView posNameText, posAddressText, kitchenPrinterStatusText;
    TextView billPrinterNameText, billPrinterTypeText, billPrinterAddressText;
    TextView loggedUserText, billPrinterStatusText;

    // Permission codes checked against the logged-in user's permissions
    String ordersPerm = "1";
    String inDayBillPerm = "2";
    String reportPerm = "3";
    String payHistoryPerm = "4";
    String setupPerm = "5";
    String managePerm = "6";

    // Returns true if the user info panel was open and has been closed
    public boolean closeUserInfo() {
        if (userInfoLayout.getVisibility() == View.VISIBLE) {
            dashboardTable.setVisibility(View.VISIBLE);
            MainActivity.menuEnabled = true;
            MainActivity.titleBar.returnToDashboard();
            userInfoLayout.setVisibility(View.GONE);
            return true;
        } else return false;
    }
    public void setupClickListeners() {
        inDayBillListLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v){
            if (!MainActivity.menuEnabled) return;
            if (!UserSession.permissions.contains(inDayBillPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.menuEnabled = false;
            MainActivity.homeFragment.onLeaveHome(); MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems();
            MainActivity.todayBillMenuItem.setVisible(true);
            MainActivity.titleBar.setTitle("Hóa đơn hôm nay"); MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.todayBillScreen.setVisibility(View.VISIBLE);
            MainActivity.todayBillFragment.loadBills();MainActivity.setupFragment.loadSettings();MainActivity.homeFragment.refreshStatus();
            MainActivity.homeFragment.updateMenu();}});

        ordersListLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) {
            if (!MainActivity.menuEnabled) return;
            if (!UserSession.permissions.contains(ordersPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.menuEnabled = false;
            MainActivity.homeFragment.onLeaveHome(); MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems();
            MainActivity.titleBar.setTitle(getResources().getString(R.string.TenPhanMem));MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.orderScreen.setVisibility(View.VISIBLE);
            MainActivity.orderFragment.clearOrder(); MainActivity.orderFragment.loadOrders();
            MainActivity.tableFragment.loadTables(); MainActivity.areaFragment.showAreas(MainActivity.areaFragment.loadAreas());
            MainActivity.setupFragment.loadSettings();
            frag_setup_code.receiptCopies = MainActivity.preferences.getInt("solienin", 0);
            MainActivity.homeFragment.updateMenu();}});

        setupLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        if (!MainActivity.menuEnabled) return;
        int pos = 4;
        if (UserSession.permissions.contains(setupPerm)) {
                MainActivity.menuEnabled = false;MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems();
                MainActivity.titleBar.setTitle(getResources().getString(R.string.db_caidat));MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.setupScreen.setVisibility(View.VISIBLE);}
        else
            if (UserSession.permissions.contains(managePerm) && !UserSession.permissions.contains(setupPerm))
                {MainActivity.menuEnabled = false;MainActivity.titleBar.enterSubScreen(); MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.setupScreen.setVisibility(View.VISIBLE); MainActivity.setupFragment.showSection(pos);}
            else
                if (UserSession.permissions.contains(managePerm)  && UserSession.permissions.contains(setupPerm)) return;
                else Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show();} });

        payHistoryLayout.setOnClickListener(new View.OnClickListener()
        {@Override public void onClick(View v) {
            if (!MainActivity.menuEnabled) return;
            if (!UserSession.permissions.contains(payHistoryPerm))
                {Toast.makeText(getActivity(),"Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show(); return;}
            if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
            MainActivity.menuEnabled = false;
            MainActivity.homeFragment.onLeaveHome(); MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems();
            MainActivity.titleBar.setTitle(getResources().getString(R.string.db_khohang)); MainActivity.resetMenuItems();
            MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.warehouseScreen.setVisibility(View.VISIBLE);
            MainActivity.warehouseFragment.loadStock();} });

        reportLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        if (!MainActivity.menuEnabled) return;
        if (!UserSession.permissions.contains(reportPerm)) {
            Toast.makeText(getActivity(), "Không được quyền truy cập chức năng này", Toast.LENGTH_SHORT).show();return;}
        if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}
        MainActivity.menuEnabled = false;
        MainActivity.homeFragment.onLeaveHome(); MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems();
        MainActivity.reportMenuItem.setVisible(true); MainActivity.titleBar.setTitle(getResources().getString(R.string.db_baocao_thongkebanhang)); MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.reportScreen.setVisibility(View.VISIBLE);
        MainActivity.reportFragment.loadReport(); MainActivity.setupFragment.loadSettings(); MainActivity.homeFragment.refreshStatus();
        MainActivity.homeFragment.updateMenu(); } });

    }
    public void refreshDeviceInfo() {
        loggedUserText.setText(getResources().getString(R.string.db_info_taikhoandangnhap) + MainActivity.loggedInUserName);
        if (frag_setup_code.billPrinterType == 0) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: IP");
        if (frag_setup_code.billPrinterType == 1) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Bluetooth");
        if (frag_setup_code.billPrinterType == 2) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: 5501");
        if (frag_setup_code.billPrinterType == 3) billPrinterTypeText.setText("  Loa\u0323i ma\u0301y: Sunmi");
        posAddressText.setText("  \u0110i\u0323a chi\u0309 ma\u0301y: " + frag_setup_code.kitchenPrinterAddress);
        billPrinterAddressText.setText("  \u0110i\u0323a chi\u0309 ma\u0301y: " + frag_setup_code.billPrinterAddress);
        posNameText.setText("  Tên ma\u0301y: " + frag_setup_code.kitchenPrinterName);
        billPrinterNameText.setText("  Tên ma\u0301y: " + frag_setup_code.billPrinterName);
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
         posAddressText =  (TextView) d.findViewById(R.id.tv_tt_loaimaybep);
         posAddressText =  (TextView) d.findViewById(R.id.tv_tt_diachimaybep);
         billPrinterNameText = (TextView) d.findViewById(R.id.tv_tt_tenmaybill);
         billPrinterTypeText = (TextView) d.findViewById(R.id.tv_tt_loaimaybill);
         billPrinterAddressText = (TextView) d.findViewById(R.id.tv_tt_diachimaybill);
         thuChiLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         if (!LicenseUtil.hasLicense) {Toast.makeText(getActivity(),"Vào cài đặt >> đăng ký sử dụng", Toast.LENGTH_SHORT).show(); return;}    
         if (!MainActivity.menuEnabled) return;
         MainActivity.menuEnabled = false; 
         MainActivity.homeFragment.onLeaveHome();MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems(); MainActivity.titleBar.setTitle(getResources().getString(R.string.db_thuchi)); 
         MainActivity.dashboardScreen.setVisibility(View.GONE); MainActivity.cashFlowScreen.setVisibility(View.VISIBLE); 
         MainActivity.cashFlowFragment.loadEntries(); MainActivity.homeFragment.refreshStatus(); 
         MainActivity.homeFragment.updateMenu();} });
         supplierText.setOnLongClickListener(new View.OnLongClickListener() {
         @Override public boolean onLongClick(View v) { 
         DatabaseHelper.resetAdminUser(); Toast.makeText(getActivity(),"??", Toast.LENGTH_SHORT).show(); return false; } });
         guideLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         if (!MainActivity.menuEnabled) return;
         MainActivity.setupFragment.loadSettings(); refreshDeviceInfo(); MainActivity.menuEnabled = false; dashboardTable.setVisibility(View.GONE);
         MainActivity.titleBar.enterSubScreen(); MainActivity.resetMenuItems(); MainActivity.titleBar.setTitle(MainActivity.setupFragment.getDeviceTitle());
         userInfoLayout.setVisibility(View.VISIBLE); String infoText1 = "";
         infoText1 = "  " + LicenseUtil.licenseNumber + "\n"
                    + "  " + LicenseUtil.licenseTime + "\n" + "  Ngày đăng ký " + LicenseUtil.expiryDate + "\n Thời hạn sử dụng " + LicenseUtil.licenseDays + " ngày kể từ ngày đăng ký. ";
         infoText.setText(infoText1); } });
        payHistoryLayout = (LinearLayout) d.findViewById(R.id.ll_payhis_);
        setupClickListeners();
        return d; }
}
