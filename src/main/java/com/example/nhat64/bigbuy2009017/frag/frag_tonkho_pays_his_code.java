/*
 * Shows stock levels for menu items and lets the user add incoming stock, all in one fragment with
 * three panels toggled by visibility: the stock list, one item's movement history, and a
 * quantity-entry panel. Tapping a stock row loads that item's storetrans history into the second
 * panel. Long-pressing a row opens the entry panel, whose OK button asks for confirmation in a
 * dialog; confirming writes a storetrans row, sets the item's stored stock and reloads the list.
 * itemCode and itemName, taken from the pressed row, carry the chosen item from the list handlers
 * to the button and dialog. restoreView steps back one panel at a time and, from the list, hands
 * back to the activity's dashboard.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.PaymentHistoryDetailAdapter;
import com.example.nhat64.bigbuy2009017.adapter.PaymentHistoryMainAdapter;
import com.example.nhat64.bigbuy2009017.model.HistoryRow;
import com.example.nhat64.bigbuy2009017.model.PaymentHistoryItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_tonkho_pays_his_code extends Fragment {
    static ArrayList<PaymentHistoryItem> listMainPayItem;//vr toan cuc
    static ArrayList<HistoryRow> listDetailPayItem;//vr toan cuc gan listHis
    ListView lvhisMain;//list menu
    ListView lvhisDetail;//listhis
    String menuCode,menuName;//vr tam
    int sl_tonkho,sin,sout,ssell,shave;//vr tam
    TextView tvMenuCode,tvMenuName,tvMenuNameTitle;//tvtitle
    Button btnNhapKhoOK,btnNhapKhoCANCEL;//btnnhaphang
    EditText edISo;
    /**
     * Code and name read from the last tapped or long-pressed stock row; the OK button passes the
     * code on and the dialog message shows the name.
     */
    String itemCode,itemName;
    int iSo;
    LinearLayout llMainHis,llDetailHis,llNhapKho;
    PaymentHistoryMainAdapter hisMAinAd;
    public ArrayList<PaymentHistoryItem> getListMainPay() {//Lấy danh sách mặt hàng lưu trữ
        ArrayList<PaymentHistoryItem> list = new ArrayList<>();
        // Reads through the database handle held statically in frag_login_code, so it must be open
        // before the list loads; rows come back sorted by name.
        Cursor cursor = frag_login_code.database.rawQuery("SELECT code,name,sl_tonkho FROM menuitems order by name asc",null);
        for ( int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            // The instance fields serve as scratch space here, so after the loop they hold the
            // last row's values.
            menuCode = cursor.getString(0);
            menuName = cursor.getString(1);
            sl_tonkho = cursor.getInt(2);
            list.add(new PaymentHistoryItem(menuCode,menuName,sl_tonkho));
        }
        cursor.close();
        return list;
    }
    public ArrayList<HistoryRow>  getListHis(String code){//lấy listHis theo mặt hàng
        //select dl
        String query = "SELECT name, strftime('%d-%m-%Y %H:%M:%S',time) as time,slast,sin,sout,ssell,shave FROM storetrans " +
                "s inner join menuitems m on s.code=m.code where m.code=? order by id asc";
        //end select dl
        ArrayList<HistoryRow> list = new ArrayList<>();
        // The item code is bound as a parameter; rows come in id order, each time formatted as
        // day-month-year with seconds.
        Cursor cursor = frag_login_code.database.rawQuery(query,new String[]{code});
        for ( int i=0;i<cursor.getCount();i++) {
            cursor.moveToPosition(i);
            // The seven columns go to HistoryRow in select order: item name, formatted time,
            // slast, sin, sout, ssell and shave, so menuCode and menuName hold the name and the
            // time here rather than a code and a name.
            menuCode = cursor.getString(0);
            menuName = cursor.getString(1);
            sl_tonkho = cursor.getInt(2);
            sin = cursor.getInt(3);
            sout = cursor.getInt(4);
            ssell = cursor.getInt(5);
            shave = cursor.getInt(6);
            list.add(new HistoryRow(menuCode,menuName,sl_tonkho,sin,sout,ssell,shave));
        }
        cursor.close();
        return list;
    }
    void insertTonkho(String Code,int iSoLuong){//insert record nhập kho
        // Only the newest storetrans row for the code is fetched; of its five columns, only the
        // fourth, shave, is read below.
        String rq = "select id,time,sin,shave,JulianDay(strftime('%Y-%m-%d',('now')))-JulianDay(strftime('%Y-%m-%d',time))  from storetrans  where code=? order by id desc limit 1";
        int iSLast ;
        int iSHave ;
        Cursor cursor = frag_login_code.database.rawQuery(rq,new String[]{Code});
        if(cursor.getCount()>0) {
            cursor.moveToPosition(0);
            // The previous row's shave becomes this row's slast. For example, with a last shave of
            // 12 and 5 added, the new row holds slast 12, sin 5 and shave 17.
            iSLast = cursor.getInt(3);
            iSHave = iSLast + iSoLuong;
        }else{
            // An item with no storetrans rows starts from zero, so its new shave is just the
            // quantity entered.
            iSLast = 0;
            iSHave = iSoLuong;
        }
        cursor.close();
        try {
            // Time is the device's local time; the three counts are int values joined into the SQL
            // text, while the code is bound as a parameter.
            String q = "insert into storetrans (code,time,slast,sin,shave) " +
                    "values (?,Datetime('now','localtime')," + iSLast + "," + iSoLuong + "," + iSHave + ")";
            frag_login_code.database.execSQL(q,new Object[]{Code});
            // Sets menuitems.SL_tonkho to the new row's shave, which getListMainPay reads back
            // when the list reloads.
            String q1="update menuitems set SL_tonkho= " + iSHave +" where code=?";
            frag_login_code.database.execSQL(q1,new Object[]{Code});
            Toast.makeText(getActivity(),"Nhap thanh cong",Toast.LENGTH_SHORT).show();
        }
        catch (Exception e){
            // An exception from either statement ends here with an error toast in place of the
            // success toast.
            Toast.makeText(getActivity(),"Loi nhap hang",Toast.LENGTH_SHORT).show();
        }
    }



    public void viewMainTon(){//Hiển thị danh sách tồn
        // Rebuilds the list and a new adapter on every call, replacing the shared static list.
        listMainPayItem = getListMainPay();
        hisMAinAd = new PaymentHistoryMainAdapter(getActivity(),listMainPayItem);
        lvhisMain.setAdapter(hisMAinAd);
        hisMAinAd.notifyDataSetChanged();
    }
    public void viewHis(String code){//hiển thị danh sách his theo code mặt hàng
        // Replaces the shared detail list and attaches a fresh adapter each time an item is
        // opened.
        listDetailPayItem = getListHis(code);
        PaymentHistoryDetailAdapter adapter = new PaymentHistoryDetailAdapter(getActivity(),listDetailPayItem);
        lvhisDetail.setAdapter(adapter);
    }
    public void showAddtonkho(final String code, final int quantity){//diaglog add ton
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
        // The dialog is not cancelable, so it closes only through one of its two buttons.
        b.setCancelable(false);
        b.setTitle("Nhập kho ");
        // itemName is the field set from the last pressed row, not a parameter.
        b.setMessage("Thêm " + quantity + " " + itemName + " ?");
        b.setIcon(R.drawable.ic_icon);
        // The confirming action sits on the negative button and cancelling on the positive one.
        // Confirming writes the stock entry and then reloads the list so the new total appears.
        b.setNegativeButton("ĐỒng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                insertTonkho(code, quantity);
                viewMainTon();
                dialog.dismiss();
            }
        });
        b.setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog al = b.create();
        al.show();
    }
    public void restoreView(){//nút back view
        //back để quay về trước, bỏ fragment(detail his và ql tồn)
        if(llMainHis.getVisibility()==View.VISIBLE){//listHIs of hang
            //luc nay mac dinh llmainhis hien thi
            MainActivity.actionBar.hide();
            // From the list panel, back leaves this screen: the activity's dashboard shows and the
            // inventory layout hides.
            MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
            MainActivity.inventoryLayout.setVisibility(View.GONE);
        }
        // This check must come after the list check. This branch makes the list visible, so if it
        // ran first the list branch would also fire and a single back press would leave the
        // screen.
        if(llDetailHis.getVisibility()==View.VISIBLE){//detail hang da chon
            llDetailHis.setVisibility(View.GONE);
            llMainHis.setVisibility(View.VISIBLE);
            MainActivity.actionBar.setTitle(getResources().getString(R.string.db_khohang));
        }
        // Returns to the list from the entry panel the same way, restoring the storage title.
        if(llNhapKho.getVisibility()==View.VISIBLE){//panel nhap so luong
            llMainHis.setVisibility(View.VISIBLE);
            llNhapKho.setVisibility(View.GONE);
            MainActivity.actionBar.setTitle(getResources().getString(R.string.db_khohang));
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_tonkho_nhatky, container, false);
        //region ANH XA THAO TAC
        llDetailHis = (LinearLayout)v.findViewById(R.id.layout_thongke_nhapxuat);
        // Only the list panel stays visible at start; the other two open from row presses.
        llDetailHis.setVisibility(View.GONE);
        llNhapKho = (LinearLayout)v.findViewById(R.id.ln_nhapkho);
        llNhapKho.setVisibility(View.GONE);
        llMainHis = (LinearLayout)v.findViewById(R.id.layout_thongke_tonkho);//mac dinh -- tab1- quan ly ton
        tvMenuName = (TextView)v.findViewById(R.id.tv_tenhang_nhaphang);
        TextView tvSoLuong = (TextView)v.findViewById(R.id.edt_soluong_nhaphang);
        edISo = (EditText)v.findViewById(R.id.edt_soluong_nhaphang);
        btnNhapKhoOK = (Button)v.findViewById(R.id.btn_khohang_them_ok);
        btnNhapKhoOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {//diaglog add ton
                String s = edISo.getText().toString();
                // An empty field shows a toast and opens no dialog.
                if(s.length()==0){
                    Toast.makeText(getActivity(),"Chưa nhập số lượng",Toast.LENGTH_SHORT).show();
                }
                else {
                    // The field is cleared before parsing, so it ends up empty whether or not the
                    // number parses.
                    edISo.setText("");
                    // A number too long for an int gets the entry error toast, and no dialog opens.
                    try {
                        iSo = Integer.parseInt(s);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(),"Loi nhap hang",Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // itemCode comes from the long-pressed row that opened this panel.
                    showAddtonkho(itemCode, iSo);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(edISo.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });
        btnNhapKhoCANCEL = (Button) v.findViewById(R.id.btn_khohang_them_cancel);
        //region cancel nhập
        btnNhapKhoCANCEL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the list panel without writing anything and clears the pending
                // quantity.
                llNhapKho.setVisibility(View.GONE);//end het
                llDetailHis.setVisibility(View.GONE);
                llMainHis.setVisibility(View.VISIBLE);
                edISo.setText("");
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edISo.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });
        //endregion
        lvhisMain = (ListView) v.findViewById(R.id.lv_pays_hismain);
        //region lvTonkhoMain click event
        lvhisMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Code and name are read from the pressed row's own views rather than from
                // listMainPayItem by index, so the row layout must contain these two TextViews.
                tvMenuCode = (TextView) view.findViewById(R.id.tv_payhis_menuCode);//lấy code
                itemCode = tvMenuCode.getText().toString();
                tvMenuNameTitle = (TextView) view.findViewById(R.id.tv_payhis_menuName);
                itemName = tvMenuNameTitle.getText().toString();//lấy name
                viewHis(itemCode);//view dl
                llDetailHis.setVisibility(View.VISIBLE);//gọi layout his
                llNhapKho.setVisibility(View.GONE);
                llMainHis.setVisibility(View.GONE);
                MainActivity.actionBar.setTitle(itemName);
            }
        });
        //region lvTonkhoMain longclick event
        lvhisMain.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int index, long id) {
                MainActivity.actionBar.setTitle("Nhập hàng");
                llNhapKho.setVisibility(View.VISIBLE);
                llMainHis.setVisibility(View.GONE);
                tvMenuCode = (TextView) view.findViewById(R.id.tv_payhis_menuCode);//lấy code menu
                itemCode = tvMenuCode.getText().toString();
                tvMenuNameTitle=(TextView)view.findViewById(R.id.tv_payhis_menuName);
                itemName = tvMenuNameTitle.getText().toString();//lấy name menu
                tvMenuName.setText(itemName);
                //end set
                llDetailHis.setVisibility(View.GONE);//end het
                llNhapKho.setVisibility(View.VISIBLE);
                llMainHis.setVisibility(View.GONE);
                // Returning true consumes the long press, so the tap listener does not also open
                // the history panel.
                return true;
            }
        });
        //endregion end
        lvhisDetail = (ListView) v.findViewById(R.id.lv_pays_hisdetail);
        //endregion
        return v;
    }
}
