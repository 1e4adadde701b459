/*
 * Lets the user pick a start and end date, lists the bills paid in that range with their count and
 * total, opens a tapped bill in the preview screen, and can switch the list to per-item sales
 * totals. Loading, item parsing and aggregation are all handed to MainActivity.billTodayFragment,
 * so that fragment must exist before this one is used. Either showToday or the two date pickers
 * fill the ISO dates used in queries and the display dates shown on screen. The OK button reads
 * both pairs, so one of these must run before OK is pressed.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.DatePickerDialog;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.BillAdapter;
import com.example.nhat64.bigbuy2009017.adapter.MenuOrderPreviewAdapter;
import com.example.nhat64.bigbuy2009017.model.BillItem;
import com.example.nhat64.bigbuy2009017.model.MenuItem2;

import java.util.ArrayList;
import java.util.Calendar;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_bill_selectDays_code extends Fragment {
    Button ok;
    TextView thoigian;
    TextView tvngaydau_select,tvngaycuoi_select;
    LinearLayout layout_select;
    /**
     * Start and end calendars. Each tap on a date label replaces its calendar with
     * Calendar.getInstance(), so the dialog always opens on the current date rather than on the
     * last choice.
     */
    Calendar ctruoc,csau;
    /**
     * The db pair holds dates in MainActivity.isoDateFormat for SQL, and the vn pair holds them in
     * MainActivity.dateFormat for the labels. A picker or showToday always sets each pair
     * together.
     */
    String dbDateBefore,dbDateAfter,vnDateBefore,vnDateAfter;
    ListView list,listhh_sp;
    MenuOrderPreviewAdapter adapterhh;TextView tvsoluong,tvsum;
    BillAdapter adapter;
    static TextView tv_table,tv_user,tv_stt,tv_timeout;
    static String table,user,stt,timeout;
    static TextView tv_code,tv_count,tv_price,tv_rawmoney,
            tv_ofmoney,tv_finalmoney;
    static String rawmoney,finalmoney,ofmoney;
    /**
     * Static lists shared by every instance. access holds the bills last loaded for the list and
     * the totals, and accessHH_SP holds either the items of the tapped bill or the aggregated
     * sales rows.
     */
    static ArrayList<MenuItem2> access = new ArrayList<MenuItem2>();
    static ArrayList<BillItem> accessHH_SP = new ArrayList<BillItem>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bill_select_days, container, false);
        ok = (Button) rootView.findViewById(R.id.btn_ok_selectDay);
        thoigian = (TextView) rootView.findViewById(R.id.tv_select_time);
        layout_select = (LinearLayout) rootView.findViewById(R.id.layout_thoigian_baocaoban);
        tvngaydau_select = (TextView) rootView.findViewById(R.id.tv_baocao_thoigian1);
        tvngaycuoi_select = (TextView) rootView.findViewById(R.id.tv_baocao_thoigian2);
        thoigian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the time label shows or hides the panel with the two date fields.
                if(layout_select.getVisibility()==View.VISIBLE){
                    layout_select.setVisibility(View.GONE);
                } else {
                    layout_select.setVisibility(View.VISIBLE);
                }
            }
        });
        tvngaydau_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctruoc = Calendar.getInstance();
                DatePickerDialog select = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based like Calendar's, so the values pass
                        // straight to set; picking 5 March gives monthOfYear 2.
                        ctruoc.set(year,monthOfYear,dayOfMonth);
                        dbDateBefore = MainActivity.isoDateFormat.format(ctruoc.getTime());
                        vnDateBefore = MainActivity.dateFormat.format(ctruoc.getTime());
                        tvngaydau_select.setText(vnDateBefore);
                    }
                },ctruoc.get(Calendar.YEAR), ctruoc.get(Calendar.MONTH), ctruoc.get(Calendar.DAY_OF_MONTH));
                select.show();
            }
        });
        tvngaycuoi_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                csau = Calendar.getInstance();
                DatePickerDialog select = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Works like the start picker, but fills the end-date pair.
                        csau.set(year,monthOfYear,dayOfMonth);
                        dbDateAfter = MainActivity.isoDateFormat.format(csau.getTime());
                        vnDateAfter = MainActivity.dateFormat.format(csau.getTime());
                        tvngaycuoi_select.setText(vnDateAfter);
                    }
                },csau.get(Calendar.YEAR), csau.get(Calendar.MONTH), csau.get(Calendar.DAY_OF_MONTH));
                select.show();
            }
        });
        list = (ListView) rootView.findViewById(R.id.lv_listbill_selectDay);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accessHH_SP.clear();
                // Bill fields are read back from the tapped row's views, so they carry whatever
                // text BillAdapter put there rather than values from access. Only stt and timeout
                // are trimmed.
                tv_table = (TextView) view.findViewById(R.id.tv_table_bill);
                table = tv_table.getText().toString();
                tv_user = (TextView) view.findViewById(R.id.tv_user_bill);
                user = tv_user.getText().toString();
                tv_stt = (TextView) view.findViewById(R.id.tv_stt_bill);
                stt = tv_stt.getText().toString().trim();
                tv_timeout = (TextView) view.findViewById(R.id.tv_timeout_bill);
                timeout = tv_timeout.getText().toString().trim();
                tv_code = (TextView) view.findViewById(R.id.tv_code_bill);
                tv_count = (TextView) view.findViewById(R.id.tv_count_bill);
                tv_price = (TextView) view.findViewById(R.id.tv_price_bill);
                tv_rawmoney = (TextView) view.findViewById(R.id.tv_rawmoney_bill);
                tv_ofmoney = (TextView) view.findViewById(R.id.tv_ofmoney_bill);
                tv_finalmoney = (TextView) view.findViewById(R.id.tv_finalmoney_bill);
                rawmoney = tv_rawmoney.getText().toString();
                finalmoney = tv_finalmoney.getText().toString();
                ofmoney = tv_ofmoney.getText().toString();
                // The code, count and price views hold parallel comma-separated lists. The parser
                // lives in the today fragment, so billTodayFragment must exist before a row is tapped.
                accessHH_SP = MainActivity.billTodayFragment.parseItems(tv_code.getText().toString().trim(),
                        tv_count.getText().toString().trim()
                        ,tv_price.getText().toString().trim());
                // Swaps this screen for the preview layout and hides the menu items, leaving only
                // the print item for old bills. Then it hands the parsed items and totals to the
                // preview.
                MainActivity.billSelectDayLayout.setVisibility(View.GONE);
                MainActivity.previewLayout.setVisibility(View.VISIBLE);
                MainActivity.actionBar.setTitle("Xem phiếu cũ");
                MainActivity.hideMenuItems();
                MainActivity.printSelectDayItem.setVisible(true);
                MainActivity.previewFragment.showBill(accessHH_SP,table,user,stt,timeout,rawmoney,ofmoney,finalmoney);
                MainActivity.previewFragment.screenMode = "billSelectday";
            }
        });
        listhh_sp = (ListView) rootView.findViewById(R.id.lv_doanhso_selectDay);
        listhh_sp.setVisibility(View.GONE);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SQLite compares the text of date(time), which is YYYY-MM-DD, so isoDateFormat
                // must produce that same form. Between includes both ends, and a start after the
                // end matches no rows.
                loadBillsBetween(dbDateBefore,dbDateAfter);
                layout_select.setVisibility(View.GONE);
                list.setVisibility(View.VISIBLE);listhh_sp.setVisibility(View.GONE);
                // A one-day range is labelled with a single date, otherwise both ends are shown;
                // vnDateBefore must be non-null here.
                if(vnDateBefore.equals(vnDateAfter)){
                    thoigian.setText("Ngày: "+vnDateBefore);
                } else thoigian.setText("Trong khoảng: "+vnDateBefore+" và "+vnDateAfter);
            }
        });
        tvsoluong = (TextView) rootView.findViewById(R.id.tv_soluongbill_selectday);
        tvsum = (TextView) rootView.findViewById(R.id.tv_sumtienbill_selectday);
        return rootView;
    }

    /**
     * Runs loadBills with a between clause on date(time), binds the result to a new adapter and
     * refreshes the count and total.
     */
    private void loadBillsBetween(String dateFrom, String dateTo){
        access = MainActivity.billTodayFragment.loadBills("date(time) between '" + dateFrom + "' and '" + dateTo + "'");
        adapter = new BillAdapter(getActivity(), access);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        sumTien();
    }

    /**
     * Returns to the dashboard by hiding the action bar and this screen's layout.
     */
    public void showHome(){
        MainActivity.actionBar.hide();
        MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
        MainActivity.billSelectDayLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the number of loaded bills and the integer sum of their cost fields. With bills
     * costing 50000 and 70000 the labels read 2 and 120000, and an empty list gives 0 and 0.
     */
    void sumTien(){ //để tính số bill với tổng tiền
        tvsum.setText("0");
        tvsoluong.setText("0");
        int n = access.size();
        tvsoluong.setText(n + "");
        int sum = 0;
        for (int i = 0; i < n; i++) {
            sum += access.get(i).cost;
        }
        tvsum.setText(sum + "");
    }

    /**
     * Resets both date pairs and labels to today and collapses the picker panel. It then loads the
     * bills whose date(time) equals today's ISO date and shows the bill list instead of the sales
     * list.
     */
    public void showToday(){
        vnDateAfter = vnDateBefore = MainActivity.formatDateDmy();
        tvngaycuoi_select.setText(vnDateAfter); tvngaydau_select.setText(vnDateAfter);
        dbDateAfter = dbDateBefore = MainActivity.formatDateIso();
        thoigian.setText(getResources().getString(R.string.db_baocao_chonngay));
        layout_select.setVisibility(View.GONE);
        access = MainActivity.billTodayFragment.loadBills("date(time)='" + dbDateBefore + "'");
        adapter = new BillAdapter(getActivity(), access);
        list.setAdapter(adapter);
        listhh_sp.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
        sumTien();
    }

    /**
     * Toggles between the bill list and the per-item sales list. The sales rows are rebuilt from
     * the current access list each time the sales view opens, so they follow the last date range
     * loaded.
     */
    public void showDoanhSoThuNgan(){
        if(list.getVisibility()==View.VISIBLE){
            accessHH_SP = MainActivity.billTodayFragment.aggregateItems(access);
            list.setVisibility(View.GONE);
            listhh_sp.setVisibility(View.VISIBLE);
            adapterhh = new MenuOrderPreviewAdapter(getActivity(),accessHH_SP);
            listhh_sp .setAdapter(adapterhh);
            adapterhh.notifyDataSetChanged();
        } else {
            listhh_sp.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        }
    }
}
