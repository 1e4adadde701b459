/*
 * Shows the money taken in and paid out on one day, with running totals. loadDay gets the rows
 * from loadItems: one summary income row built from the day's bills, then each matching moneys
 * row. It attaches them to the list and calls updateStatus to compute the totals. Picking a row
 * runs bindItemButtons, which shows edit and delete buttons on that row and copies its fields into
 * static TextView references. openConfig reads those fields to start ThuchiConfigActivity, and
 * onActivityResult reloads when it returns OK. The static date holds the day being shown;
 * resetToToday and the two date pickers set it, and reloads reuse it.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.ThuchiConfigActivity;
import com.example.nhat64.bigbuy2009017.adapter.CashFlowAdapter;
import com.example.nhat64.bigbuy2009017.model.CashFlowItem;
import com.example.nhat64.bigbuy2009017.model.MenuItem2;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_thuchi_code extends Fragment {


    static TextView tv_lich;
    static TextView tv_thuchi_tongthu, tv_thuchi_tongchi, tv_thuchi_tondauky;
    static ListView lv_ngay;
    static CashFlowAdapter thuchiAdapter;
    /**
     * Rows currently shown; replaced on every loadDay and read by updateStatus.
     */
    static ArrayList<CashFlowItem> data = new ArrayList<CashFlowItem>();

    /**
     * Day passed to loadDay and reused when an edit or delete returns.
     */
    public static String date = "";

    /**
     * Form of the day shown in tv_lich, also used as the time label of the sales summary row.
     */
    public static String dateDisplay = "";

    /**
     * Totals recomputed from scratch by each updateStatus call.
     */
    static int tongThu = 0;
    static int tongChi = 0;
    static int conLai = 0;
    Calendar cal;
    /**
     * Request code for adding an entry; onActivityResult treats it apart from xoa and sua.
     */
    int newCode = 90;
    static ImageButton btn_xoa;
    static ImageButton btn_sua;
    static ImageButton btn_them;
    static ImageButton btn_calendar;
    static TextView tv_thuchi_code_item, tv_thuchi_comment_item, tv_thuchi_typeChar_item, tv_thuchi_typeNum_item, tv_thuchi_money_hiden_item;
    int xoa = 91;
    int sua = 92;
    /**
     * Row whose edit and delete buttons are visible, so they can be hidden when another row is
     * picked.
     */
    View lastItem = null;

    /**
     * dateIn is a WHERE-clause fragment, not a bare date. It is passed to loadBills and added to
     * the moneys query unchanged.
     */
    private ArrayList<CashFlowItem> loadItems(String dateIn) {
        ArrayList<CashFlowItem> items = new ArrayList<CashFlowItem>();

        // bills of the day, summed into one income row
        ArrayList<MenuItem2> danhsach = MainActivity.billTodayFragment.loadBills(dateIn);
        int soluongCount = danhsach.size();
        if (soluongCount > 0) {
            int sum = 0;
            for (int i = 0; i < soluongCount; i++) {
                sum += danhsach.get(i).cost;
            }

            // The summary row gets id 9999 and type 1, so it counts as income. Bills costing 50000
            // and 30000 give one row of 80000 with a count of 2.
            CashFlowItem item = new CashFlowItem(9999, 1, sum, "Thu bán hàng(" + soluongCount + " hóa đơn)", dateDisplay);
            items.add(item);
        }
        // strftime keeps only the time of day for the row's label.
        String SQL = "SELECT id,type,money, strftime('%H:%M:%S',time)as time,comment FROM moneys where " + dateIn;
        Cursor c = frag_login_code.database.rawQuery(SQL, null);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            int cashFlowId = c.getInt(0);
            int type = c.getInt(1);
            int money = c.getInt(2);
            String time = c.getString(3);
            String comment = c.getString(4);
            CashFlowItem item = new CashFlowItem(cashFlowId, type, money, comment, time);
            items.add(item);
        }
        c.close();

        return items;
    }

    /**
     * Type 1 rows add to income and type 0 rows to spending; other types count toward neither. For
     * example, summary 80000, a manual income of 20000 and a spending of 15000 give 100000 in,
     * 15000 out and 85000 remaining.
     */
    private void updateStatus() {
        tongThu = conLai = tongChi = 0;
        for (int i = 0; i < data.size(); i++) {
            CashFlowItem item = data.get(i);
            if (item.type == 1) tongThu += item.money;
            if (item.type == 0) tongChi += item.money;
        }
        conLai = tongThu - tongChi;
        // Formats with the grouping separators of the default locale.
        NumberFormat formatter = NumberFormat.getIntegerInstance();

        tv_thuchi_tondauky.setText(formatter.format(conLai));
        tv_thuchi_tongthu.setText(formatter.format(tongThu));
        tv_thuchi_tongchi.setText(formatter.format(tongChi));
    }

    public void showThuchiView() {

        MainActivity.actionBar.hide();
        MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
        MainActivity.cashFlowLayout.setVisibility(View.GONE);
    }

    /**
     * Points the static field references at the picked row's views for openConfig. The first pick
     * only shows the buttons; later picks hide those on lastItem and show them on the new row.
     */
    void bindItemButtons(View view) {
        tv_thuchi_code_item = (TextView) view.findViewById(R.id.tv_thuchi_code_item);
        tv_thuchi_comment_item = (TextView) view.findViewById(R.id.tv_thuchi_comment_item);
        tv_thuchi_typeChar_item = (TextView) view.findViewById(R.id.tv_thuchi_typeChar_item);
        tv_thuchi_money_hiden_item = (TextView) view.findViewById(R.id.tv_thuchi_money_hiden_item);
        tv_thuchi_typeNum_item = (TextView) view.findViewById(R.id.tv_thuchi_typeNum_item);
        if (lastItem == null) {

            btn_xoa = (ImageButton) view.findViewById(R.id.btn_xoaGD);
            btn_xoa.setVisibility(View.VISIBLE);


            btn_sua = (ImageButton) view.findViewById(R.id.btn_suaGD);
            btn_sua.setVisibility(View.VISIBLE);
            lastItem = view;
        } else {
            btn_xoa = (ImageButton) lastItem.findViewById(R.id.btn_xoaGD);

            btn_xoa.setVisibility(View.GONE);
            btn_xoa = (ImageButton) view.findViewById(R.id.btn_xoaGD);
            btn_xoa.setVisibility(View.VISIBLE);


            btn_sua = (ImageButton) lastItem.findViewById(R.id.btn_suaGD);
            btn_sua.setVisibility(View.GONE);

            btn_sua = (ImageButton) view.findViewById(R.id.btn_suaGD);
            btn_sua.setVisibility(View.VISIBLE);
        }

        // 9999 is the daily sales summary row, which cannot be edited or deleted
        if (Integer.parseInt(tv_thuchi_code_item.getText().toString()) == 9999) {
            btn_sua.setVisibility(View.GONE);
            btn_xoa.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the day in a same-day BETWEEN condition on date(time), then rebuilds the adapter and
     * the click listener on every call.
     */
    public void loadDay(String dateIn) {
        // load database
        data = loadItems("date(time) between '" + dateIn + "' and '" + dateIn + "'");
        thuchiAdapter = new CashFlowAdapter(getActivity(), data);
        lv_ngay.setAdapter(thuchiAdapter);
        thuchiAdapter.notifyDataSetChanged();
        lv_ngay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindItemButtons(view);
                // Listeners go on the buttons bindItemButtons just found, so they act on the row
                // that was picked.
                btn_sua.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConfig("sua", sua);
                    }
                });

                btn_xoa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openConfig("xoa", xoa);
                    }
                });

                // bindItemButtons sets lastItem only on the first pick, so this keeps it on the
                // current row for the next hide.
                lastItem = view;
            }
        });
        updateStatus();
    }

    /**
     * Sends the last picked row's fields as extras, so a row must have been picked first. code is
     * the request code onActivityResult receives back.
     */
    void openConfig(String action, int code) {
        Intent intent = new Intent(getActivity(), ThuchiConfigActivity.class);

        intent.putExtra("key_comment", tv_thuchi_comment_item.getText());
        intent.putExtra("key_typeNum", tv_thuchi_typeNum_item.getText());
        intent.putExtra("key_typeChar", tv_thuchi_typeChar_item.getText());
        intent.putExtra("key_itemCode", tv_thuchi_code_item.getText());

        // Money comes from the hidden view, trimmed of surrounding spaces.
        intent.putExtra("key_itemMoney", tv_thuchi_money_hiden_item.getText().toString().trim());
        intent.putExtra("key_action", action);
        startActivityForResult(intent, code);
    }

    /**
     * Sets both date fields to the current day and reloads it.
     */
    public void resetToToday() {
        cal = Calendar.getInstance();
        date = MainActivity.formatDateIso();
        dateDisplay = MainActivity.dateFormat.format(cal.getTime());
        tv_lich.setText(dateDisplay);
        loadDay(date);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == newCode) {
                resetToToday();
            } else {
                loadDay(date);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_thuchi, container, false);
        cal = Calendar.getInstance();

        btn_them = (ImageButton) view.findViewById(R.id.btn_newThuchi);
        btn_them.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ThuchiConfigActivity.class);
                intent.putExtra("key_action", "them");
                startActivityForResult(intent, newCode);
            }
        });
        btn_calendar = (ImageButton) view.findViewById(R.id.btn_thuchi_lich);
        // This picker keeps the shared cal, so it opens on the last picked day.
        btn_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // DatePicker months start at 0, as Calendar months do, so month is passed
                        // through unchanged.
                        cal.set(year, month, dayOfMonth);
                        date = MainActivity.isoDateFormat.format(cal.getTime());
                        dateDisplay = MainActivity.dateFormat.format(cal.getTime());
                        tv_lich.setText(dateDisplay);
                        loadDay(date);
                    }
                },
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });

        tv_thuchi_tongchi = (TextView) view.findViewById(R.id.tv_MoneyOut);
        tv_thuchi_tongthu = (TextView) view.findViewById(R.id.tv_MoneyIn);
        tv_thuchi_tondauky = (TextView) view.findViewById(R.id.tv_MoneyRemain);
        tv_lich = (TextView) view.findViewById(R.id.tv_thuchi_lich);
        tv_lich.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the button, tapping the date text resets cal first, so this picker opens
                // on today.
                cal = Calendar.getInstance();
                DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        cal.set(year, month, dayOfMonth);
                        date = MainActivity.isoDateFormat.format(cal.getTime());
                        dateDisplay = MainActivity.dateFormat.format(cal.getTime());
                        tv_lich.setText(dateDisplay);
                        loadDay(date);
                    }
                },
                        cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                        cal.get(Calendar.DAY_OF_MONTH));
                dpd.show();
            }
        });


        lv_ngay = (ListView) view.findViewById(R.id.lv_thuchi_selectDay);

        LinearLayout layout_sua = (LinearLayout) view.findViewById(R.id.layout_sua_thuchi);
        LinearLayout layout_xoa = (LinearLayout) view.findViewById(R.id.layout_xoa_thuchi);
        LinearLayout layout_them = (LinearLayout) view.findViewById(R.id.layout_them_thuchi);
        LinearLayout layout_them_exposure = (LinearLayout) view.findViewById(R.id.layout_view_thuchi);

        return view;
    }
}
