/*
 * Shows the order lines for the currently selected table and keeps them in sync with the
 * orderitems table in the shared database at frag_login_code.database. initData queries the lines,
 * sums a total, binds the main list, and rebuilds a second list holding only lines with a pending
 * quantity. OrderDetailAdapter calls back into increaseQuantity, decreaseQuantity and
 * onItemLongClick; each change runs SQL and then reloads through initData with
 * frag_table_khuvuc_code.tableCode. A long-press opens a dialog where preset buttons build a note
 * and a keypad builds a price, and OK writes both back. onCreateView must run before initData,
 * because it creates the lists and the dialog that initData and the callbacks use.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.Library.NonScrollListView;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.KitchenOrderAdapter;
import com.example.nhat64.bigbuy2009017.adapter.OrderDetailAdapter;
import com.example.nhat64.bigbuy2009017.model.BillItem2;
import com.example.nhat64.bigbuy2009017.model.OrderDetailItem;

import java.text.NumberFormat;
import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * Registered as the adapter's listener in initData, so row buttons and long-presses on the list
 * land in the callback methods below.
 */
public class frag_ct_oder_code extends Fragment implements OrderDetailAdapter.OrderActionListener {
    private ListView lv;
    private NonScrollListView lv_kitchen;
    private LinearLayout layout_oderInbep;
    Button btn_thanh_toan, btn_tamtinh;
    /**
     * Static fields are shared by all instances of this fragment, and each call to onCreateView or
     * onItemLongClick overwrites them.
     */
    static TextView tv_bill_table_name, tv_bill_timeout;
    static String listExtras[];
    AlertDialog alert;
    View dialogView;
    String bufferString;
    TextView tv_soluong_ghChu;
    Button im_ghichu_ok, im_ghichu_close;
    Button btn_sw_ghichu, btn_sw_giaban_hide, btn_sw_giaban_show;
    static Button btn_it, btn_da, btn_nong, btn_nhieu;
    static Button btn_sua, btn_lanh, btn_khong, btn_duong, btn_ngot, btn_co, btn_gung, btn_chua, btn_0, btn_000, btn_1, btn_2, btn_3;
    static Button btn_4, btn_5, btn_6, btn_7, btn_8, btn_9;
    static TextView tv_ghichu, tv_tenmon, tv_dongia_tamtinh;
    static TextView tv_ma_order;
    LinearLayout layout_ghichu, layout_gia, layout_soluong;
    /**
     * Code of the order line last long-pressed; saveNoteAndPrice uses it to pick the row to
     * update.
     */
    static String mcode;
    /**
     * Replaced by a fresh list on every initData and then used as the source for the kitchen list.
     */
    static public ArrayList<OrderDetailItem> listOder;
    OrderDetailAdapter adapterOder;
    KitchenOrderAdapter adapterBill;
    /**
     * getListInBep clears and refills this list in place and returns it, so the same list object
     * stays bound to the kitchen adapter.
     */
    static public ArrayList<BillItem2> listInBep = new ArrayList<>();
    TableRow tbr_sl;
    TextView tv_tenmon_ghichu;
    /**
     * Recomputed from zero on every initData as the sum of price times (served + pending) over all
     * lines.
     */
    double tongtien = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_ct_oder, container, false);

        //Lấy ra layout ghi chú
        dialogView = inflater.inflate(R.layout.dialog_ghichu, container, false);
        Mappingviews();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // Not cancelable, so the back key and outside touches do not close it; only the OK and
        // close buttons dismiss it.
        builder.setCancelable(false);
        alert = builder.create();

        tv_bill_table_name = (TextView) rootView.findViewById(R.id.tv_bill_table_name_inbep);
        tv_bill_timeout = (TextView) rootView.findViewById(R.id.tv_bill_timeout_inbep);

        btn_thanh_toan = (Button) rootView.findViewById(R.id.btn_thanh_toan);
        btn_tamtinh = (Button) rootView.findViewById(R.id.btn_tamtinh);
        btn_thanh_toan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPayment();
            }
        });
        btn_tamtinh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves pending counts and sends the kitchen list before leaving, so fn_main shows
                // the table screen with updated status.
                prepareTempBill();
                fn_main();
            }
        });

        //Khởi tạo
        lv = (ListView) rootView.findViewById(R.id.lv_ct_oder);
        lv_kitchen = (NonScrollListView) rootView.findViewById(R.id.lv_ct_oder_inbep);
        layout_oderInbep = (LinearLayout) rootView.findViewById(R.id.layout_oder_inbep);

        return rootView;
    }

    //Nạp danh sách oder từ câu truy vấn
    private ArrayList<OrderDetailItem> displaylistofit(String sql) {
        ArrayList<OrderDetailItem> list = new ArrayList<>();

        Cursor cursor = frag_login_code.database.rawQuery(sql, null);
        // Walks the cursor by absolute position; an empty result gives an empty list.
        for (int i = 0; i < cursor.getCount(); i++) {

            cursor.moveToPosition(i);

            String oederid = cursor.getString(0);
            String mcode = cursor.getString(1);
            String mname = cursor.getString(2);
            String mdvt = cursor.getString(3);

            //Lấy giá bán trong bảng oder
            Float mprice = cursor.getFloat(8);

            String extras = cursor.getString(7);
            // service is taken as the quantity already sent, and new as the quantity still
            // pending.
            int so_luong_old = cursor.getInt(11);
            int so_luong_new = cursor.getInt(12);
            list.add(new OrderDetailItem(oederid, mcode, mname, mdvt, mprice.floatValue(), extras, so_luong_old, so_luong_new));
        }
        cursor.close();
        return list;
    }

    //Cập nhập ghi chú và giá bán trong bảng oder
    private boolean UpdateOderItems(String oderCode, String extras, String gia_ban) {
        // The note and the line code are bound as parameters, while the price text is placed
        // directly into the SQL. A blank price becomes 0, so "25000" gives price=25000 and ""
        // gives price=0.
        String sql = "update orderitems " + " set extrainfo=?" + ", price=" +
        (gia_ban.trim().length()==0?"0":gia_ban)+
                " where  code=?";
        frag_login_code.database.execSQL(sql, new Object[]{extras, oderCode});
        // Returns true whenever execSQL returns; if execSQL throws, the exception goes to the
        // caller.
        return true;
    }

    //Giảm số lượng sản phẩm
    private boolean decrease(String oderCode, int so_luong_new, int so_luong_old) {
        String sql;
        // Deletes the row when removing one unit would leave no served and no pending quantity.
        // For example, old 0 and new 1 gives 0, so the row is deleted; old 0 and new 3 gives
        // new=2.
        if ((so_luong_old + so_luong_new - 1) == 0) {
            sql = "delete from orderitems " +
                    " where code=" + "'" + oderCode + "'";
        } else
            sql = "update orderitems " +
                    " set new=" + (so_luong_new - 1) +
                    " where code=" + "'" + oderCode + "'";
        // A failed statement returns false, so decreaseQuantity skips the reload.
        try {
            frag_login_code.database.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //Tăng số lượng sản phẩm
    private boolean increase(String oderCode, int so_luong_new, int so_luong_old) {
        // The new count is the caller's value plus one, not a fresh read of the row, so it relies
        // on the adapter passing the count it currently shows.
        String sql = "update orderitems " +
                " set new=" + (so_luong_new + 1) +
                " where code=" + "'" + oderCode + "'";
        try {
            frag_login_code.database.execSQL(sql);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Binds the note and price dialog and wires its buttons. The twelve preset buttons all go to
     * noteInput, and the eleven keypad buttons all go to moneyInput.
     */
    void Mappingviews() {
        tv_soluong_ghChu = (TextView) dialogView.findViewById(R.id.tv_soluong_ghChu);
        im_ghichu_ok = (Button) dialogView.findViewById(R.id.im_ghichu_ok);
        im_ghichu_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves first and then dismisses, so the list is already reloaded when the dialog
                // closes.
                saveNoteAndPrice();
                alert.dismiss();
            }
        });
        layout_ghichu = (LinearLayout) dialogView.findViewById(R.id.layout_ghichu);

        //Nút đóng
        im_ghichu_close = (Button) dialogView.findViewById(R.id.image_ghichu_cancel);
        im_ghichu_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
            }
        });

        //Đổi lớp layout
        btn_sw_ghichu = (Button) dialogView.findViewById(R.id.btn_sw_ghichu);
        btn_sw_giaban_hide = (Button) dialogView.findViewById(R.id.btn_sw_giaban_hide);

        //Giá bán
        layout_gia = (LinearLayout) dialogView.findViewById(R.id.layout_giaban);
        btn_sw_giaban_show = (Button) dialogView.findViewById(R.id.btn_sw_giaban_show);
        btn_sw_giaban_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the price panel and resets both price labels to "0", so the next
                // keypad press starts a new number instead of appending to the old one.
                layout_gia.setVisibility(View.VISIBLE);
                layout_ghichu.setVisibility(View.GONE);
                btn_sw_giaban_hide.setText("0");
                btn_sw_giaban_show.setText("0");
            }
        });
        //Ẩn số lượng
        layout_soluong = (LinearLayout) dialogView.findViewById(R.id.layout_soluong);
        // The quantity panel, quantity row and quantity label are hidden, so this dialog edits
        // only the note and the price.
        layout_soluong.setVisibility(View.GONE);

        tv_tenmon_ghichu = (TextView) dialogView.findViewById(R.id.tv_tenmon_ghchu);
        btn_it = (Button) dialogView.findViewById(R.id.btn_it);
        btn_da = (Button) dialogView.findViewById(R.id.btn_da);
        btn_nong = (Button) dialogView.findViewById(R.id.btn_nong);
        btn_nhieu = (Button) dialogView.findViewById(R.id.btn_nhieu);
        btn_sua = (Button) dialogView.findViewById(R.id.btn_sua);
        btn_lanh = (Button) dialogView.findViewById(R.id.btn_lanh);
        btn_khong = (Button) dialogView.findViewById(R.id.btn_khong);
        btn_duong = (Button) dialogView.findViewById(R.id.btn_duong);
        btn_ngot = (Button) dialogView.findViewById(R.id.btn_ngot);
        btn_co = (Button) dialogView.findViewById(R.id.btn_co);
        btn_gung = (Button) dialogView.findViewById(R.id.btn_gung);
        btn_chua = (Button) dialogView.findViewById(R.id.btn_chua);
        btn_0 = (Button) dialogView.findViewById(R.id.btn_0);
        btn_000 = (Button) dialogView.findViewById(R.id.btn_000);
        btn_1 = (Button) dialogView.findViewById(R.id.btn_1);
        btn_2 = (Button) dialogView.findViewById(R.id.btn_2);
        btn_3 = (Button) dialogView.findViewById(R.id.btn_3);
        btn_4 = (Button) dialogView.findViewById(R.id.btn_4);
        btn_5 = (Button) dialogView.findViewById(R.id.btn_5);
        btn_6 = (Button) dialogView.findViewById(R.id.btn_6);
        btn_7 = (Button) dialogView.findViewById(R.id.btn_7);
        btn_8 = (Button) dialogView.findViewById(R.id.btn_8);
        btn_9 = (Button) dialogView.findViewById(R.id.btn_9);

        tbr_sl = (TableRow) dialogView.findViewById(R.id.tbr_soluong);
        tbr_sl.setVisibility(View.GONE);
        tv_soluong_ghChu.setVisibility(View.GONE);

        btn_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_da.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_nong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_nhieu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_sua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_lanh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_khong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_duong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_ngot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_co.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_gung.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_chua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                noteInput(view);
            }
        });

        btn_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });

        btn_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moneyInput(view);
            }
        });


        btn_sw_ghichu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the note label clears the current note and shows the note panel in place
                // of the price panel.
                bufferString = "";
                btn_sw_ghichu.setText("");
                layout_ghichu.setVisibility(View.VISIBLE);
                layout_gia.setVisibility(View.GONE);
            }
        });

    }

    //Cập nhật lại danh sách oder
    public void initData(String tableCode) {
        // The total is reset before summing so repeated reloads do not accumulate.
        tongtien = 0;
        // tableCode is joined into the WHERE clause without quotes, so it must be text the SQL
        // engine accepts as a literal value.
        listOder = displaylistofit("SELECT o.code,menuitem_code,name,unit,kind,category,store,extrainfo,price,offprice,count,service,new,accept,time " +
                "FROM orderitems o INNER JOIN menuitems m ON o.menuitem_code = m.code WHERE o.table_code = " + tableCode);
        for (int i = 0; i < listOder.size(); i++) {
            // For example, a price of 20000 with 2 served and 1 pending adds 60000.
            tongtien += listOder.get(i).price * (listOder.get(i).served + listOder.get(i).pending);
        }
        // A new adapter is built on each reload, and the listener is set again on that new
        // adapter.
        adapterOder = new OrderDetailAdapter(getActivity(), listOder);
        lv.setAdapter(adapterOder);
        adapterOder.notifyDataSetChanged();
        adapterOder.setListener(this);

        // Must follow the assignment of listOder, because the kitchen list is derived from it.
        showListInBep();
    }

    //Tăng số lượng trong bảng oder
    @Override
    public void increaseQuantity(String oderCode, int so_luong_new, int so_luong_old) {
        // Reloads only when the update succeeded, so a failed statement leaves the list as it was.
        if (increase(oderCode, so_luong_new, so_luong_old))
            initData(frag_table_khuvuc_code.tableCode);
    }

    /**
     * The shown price keeps the formatting it had; the hidden one removes dots to keep raw digits.
     * For example, "25.000" becomes "25000", which moneyInput appends to and saveNoteAndPrice
     * stores.
     */
    public void getDetailItem(String mname, String mextra, String giaban) {
        tv_tenmon_ghichu.setText(mname);
        btn_sw_ghichu.setText(mextra);
        btn_sw_giaban_show.setText(giaban);
        btn_sw_giaban_hide.setText(giaban.replace(".", ""));
    }

    /**
     * Reads the line's code, name, note and price from the pressed row's TextViews rather than
     * from listOder. Returning true consumes the long click.
     */
    @Override
    public boolean onItemLongClick(View view) {
        tv_ghichu = (TextView) view.findViewById(R.id.txtGhiChu);
        tv_ma_order = (TextView) view.findViewById(R.id.txt_maOder);
        tv_tenmon = (TextView) view.findViewById(R.id.txtTenmon);
        tv_dongia_tamtinh = (TextView) view.findViewById(R.id.tv_DongiaTP);
        mcode = tv_ma_order.getText().toString();
        String mname = tv_tenmon.getText().toString().trim();
        String mextra = tv_ghichu.getText().toString();
        // Commas are removed here and dots in getDetailItem, so "25,000" reaches the hidden label
        // as "25000".
        String giaban = tv_dongia_tamtinh.getText().toString().trim().replace(",", "");
        getDetailItem(mname, mextra, giaban);
        //Hiện thị lên Dialog
        setExtra();
        alert.show();

        return true;
    }

    //Tải lại danh sách oder trong bảng table
    public void fn_cttb() {
        initData(frag_table_khuvuc_code.tableCode);
    }

    //Chuỗi ghi chú
    void noteInput(View v) {
        // Appends the pressed button's label after a space. For example, pressing "A" and then "B"
        // on an empty note gives " A B"; the leading space is trimmed when saving.
        Button b = (Button) v;

        btn_sw_ghichu.setText(btn_sw_ghichu.getText().toString().trim() + " " + b.getText().toString().trim());
    }

    //Giảm số lượng trong bẳng oder
    @Override
    public void decreaseQuantity(String oderCode, int so_luong_new, int so_luong_old) {
        if (decrease(oderCode, so_luong_new, so_luong_old))
            initData(frag_table_khuvuc_code.tableCode);
    }

    /**
     * Entries 0 to 11 go to the twelve preset buttons in a fixed order. Extra entries are ignored,
     * and with fewer entries the remaining buttons keep their earlier labels.
     */
    public void setExtra() {
        //Tạo mảng để get tên extra
        listExtras = getExtra();
        for (int i = 0; i < listExtras.length; i++) {
            if (i == 0)
                btn_it.setText(listExtras[i]);
            if (i == 1)
                btn_da.setText(listExtras[i]);
            if (i == 2)
                btn_nong.setText(listExtras[i]);
            if (i == 3)
                btn_nhieu.setText(listExtras[i]);
            if (i == 4)
                btn_sua.setText(listExtras[i]);
            if (i == 5)
                btn_lanh.setText(listExtras[i]);
            if (i == 6)
                btn_khong.setText(listExtras[i]);
            if (i == 7)
                btn_duong.setText(listExtras[i]);
            if (i == 8)
                btn_ngot.setText(listExtras[i]);
            if (i == 9)
                btn_co.setText(listExtras[i]);
            if (i == 10)
                btn_gung.setText(listExtras[i]);
            if (i == 11)
                btn_chua.setText(listExtras[i]);
        }
    }

    //Lấy extras trong bbảng configs
    public static String[] getExtra() {
        // Reads one config row and splits its text on '|'. For example, "a|b|c" gives three
        // entries. Without that row the cursor is empty and getString throws.
        String table = "configs";
        String mString = "select string from " + table + " " + "where key=" + "'MenuItemExtra'";
        String[] list;
        Cursor cursor = frag_login_code.database.rawQuery(mString, null);
        cursor.moveToPosition(0);
        list = cursor.getString(0).split("\\|");
        cursor.close();
        return list;
    }

    //Danh sách in bếp
    ArrayList<BillItem2> getListInBep(ArrayList<OrderDetailItem> list) {
        // Keeps only lines whose pending quantity is nonzero, passing name, unit, note and pending
        // count for each.
        if (listInBep != null) listInBep.clear();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).pending != 0)
                listInBep.add(new BillItem2(list.get(i).name, list.get(i).unit, list.get(i).note, list.get(i).pending));
        }
        return listInBep;
    }

    //Nhập giá bán
    void moneyInput(View v) {
        // The hidden label holds raw digits and the shown label holds the locale-formatted number.
        // When the hidden label is "0", the key replaces it.
        Button b = (Button) v;

        if (btn_sw_giaban_hide.getText().toString().equals("0")) {
            btn_sw_giaban_show.setText("0");
            btn_sw_giaban_hide.setText(b.getText().toString());
            btn_sw_giaban_show.setText(btn_sw_giaban_hide.getText().toString().trim());

        } else {
            // Appends only while fewer than seven digits are held. Even pressing "000" at six
            // digits gives nine digits, which still fits in an int. For example, "25" followed by
            // "000" gives "25000", shown with grouping separators.
            if (btn_sw_giaban_hide.getText().length() < 7) {
                btn_sw_giaban_hide.setText(btn_sw_giaban_hide.getText() + b.getText().toString());
                btn_sw_giaban_show.setText(NumberFormat.getIntegerInstance().format(Integer.parseInt(btn_sw_giaban_hide.getText().toString().trim())));

            }
        }
    }

    //Quay về màn hình chính
    public void fn_main() {
        // Table status is refreshed before the table layout is shown, so it displays the saved
        // counts.
        frag_table_khuvuc_code.refreshTableStatus();
        //Ẩn layout gọi món
        MainActivity.orderDetailLayout.setVisibility(View.GONE);
        //Hiện layout table
        MainActivity.tableAreaLayout.setVisibility(View.VISIBLE);
        //Tên phần mềm
        MainActivity.actionBar.setTitle(getResources().getString(R.string.TenPhanMem));
        MainActivity.hideMenuItems();
    }

    //Lưu ghi chú
    void saveNoteAndPrice() {
        // Stores the trimmed note and the raw digit price for the line in mcode, then reloads the
        // list.
        if (UpdateOderItems(mcode, btn_sw_ghichu.getText().toString().trim(), btn_sw_giaban_hide.getText().toString()))
            initData(frag_table_khuvuc_code.tableCode);
    }

    public void setViewBill2() {
        // Prints nothing when no line has a pending quantity.
        if (listInBep.size() > 0)
            MainActivity.previewFragment.printKitchen(layout_oderInbep);
    }

    //Cất tạm
    public boolean prepareTempBill() {
        //Ngày tháng hóa đơn
        tv_bill_timeout.setText(MainActivity.formatDateTime());

        //Cập nhập số lượng vào old
        setTableCount();
        //Cập nhập danh sách in bếp
        setViewBill2();
        //Cập nhật lại trạng thái bàn
        frag_table_khuvuc_code.refreshTableStatus();
        //Cập nhập số lượng trong bảng oder
        initData(frag_table_khuvuc_code.tableCode);
        return true;
    }

    //Hiện layout thanh toán
    public void openPayment() {
        // Swaps the order detail layout for the preview layout and prepares the bill preview with
        // this table's code, name and current time. Its screenMode is set to "order".
        MainActivity.orderDetailLayout.setVisibility(View.GONE);
        MainActivity.previewLayout.setVisibility(View.VISIBLE);
        //Thiết lập lại giao diện hóa đơn
        MainActivity.previewFragment.showBillPreview();
        MainActivity.previewFragment.showLicenseInfo();
        MainActivity.previewFragment.showFooter();
        //Mã bàn
        frag_ct_hd_preview_code.currentTableCode = frag_table_khuvuc_code.tableCode;
        //Tên bàn
        frag_ct_hd_preview_code.tableNameView.setText(frag_table_khuvuc_code.tableName);
        //Ngày đặt hàng
        frag_ct_hd_preview_code.timeoutView.setText(MainActivity.formatDateTime());
        //Trạng thái tmp
        MainActivity.previewFragment.screenMode = "order";
        MainActivity.hideMenuItems();
    }

    //Quay về màn hình gọi món
    public void showOrderScreen() {
        // Hides menu items, then makes search and daily-sales visible again and returns to the
        // menu layout with its groups and table status reloaded.
        MainActivity.hideMenuItems();
        //Phục hồi tìm kiếm
        MainActivity.searchItem.setVisible(true);
        //Phục hồi bán trong ngày
        MainActivity.completeItem.setVisible(true);
        //Ẩn layout gọi món
        MainActivity.orderDetailLayout.setVisibility(View.GONE);
        //Hiện layout thực đơn
        MainActivity.menuOrderLayout.setVisibility(View.VISIBLE);
        //Cập nhập danh sách món
        MainActivity.menuOrderFragment.loadGroupList();
        MainActivity.menuOrderFragment.refreshTableStatus();
    }

    //Cập nhập oder vào In Bếp
    public void setTableCount() {
        // Adds each line's pending count to its served count and then zeroes the pending count,
        // for all lines of the current table. For example, service 2 with new 3 becomes service 5
        // with new 0. Zeroing first would lose the pending counts.
        String sql = "Update orderitems set service=service+ new where table_code = " + frag_table_khuvuc_code.tableCode;
        frag_login_code.database.execSQL(sql);
        sql = "Update orderitems set  new=0 where table_code = " + frag_table_khuvuc_code.tableCode;
        frag_login_code.database.execSQL(sql);
    }

    //Đưa list in bếp nạp vào adapter
    void showListInBep() {
        // Rebuilds the kitchen list from the current listOder and binds it to a new adapter on the
        // non-scrolling list.
        listInBep = getListInBep(listOder);
        adapterBill = new KitchenOrderAdapter(getActivity(), listInBep);
        lv_kitchen.setAdapter(adapterBill);
        adapterBill.notifyDataSetChanged();
    }
}
