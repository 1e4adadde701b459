/*
 * Shows each area that has tables as a label above a grid of its tables, colours every table by
 * the state of its order lines, and sends taps on to the order screens held by MainActivity.
 * loadAreas reads the areas, and showAreas builds one grid per area, filling it through
 * loadTables, which calls getTableStatus for each row. A tap runs onTableClicked, which reads the
 * table's name and code from the tapped cell and picks a screen by status. A long press starts or
 * completes moving all order lines from one table to another. The static fields tableCode,
 * tableStatus, table_status and tableNameTextView hold the last touched table and are shared with
 * refreshTableStatus, so that method needs a tap or long press to have set them first.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.GridExpand;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.TableAdapter;
import com.example.nhat64.bigbuy2009017.model.IdCount;
import com.example.nhat64.bigbuy2009017.model.TableItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_table_khuvuc_code extends Fragment {
    LinearLayout areaLayout;
    AlertDialog.Builder alert;
    AlertDialog dialog;
    public static ImageView table_status;
    public static TextView tableNameTextView;
    public static String tableName;
    public static String tableCode;
    public static String tableStatus;
    /**
     * Code of the table picked as the move source; an empty string means no move is pending. It is
     * set by the dialog's confirm button and cleared by a plain tap, the dialog's cancel button, a
     * long press on the same table, or a successful move.
     */
    private String moveFromCode = "";
    /**
     * Views of the source cell, kept so they can be repainted white with black text once its lines
     * have moved away.
     */
    private ImageView moveFromImage;
    private TextView moveFromText;
    /**
     * Status of the source table when it was picked; with the target's status it decides the
     * target's new colour.
     */
    private String moveFromStatus = "";
    public static TextView txtGiamGia;
    ArrayList<TableItem> data;
    /**
     * Off-price last read by onTableClicked for the tapped table.
     */
    int discount = 0;

    /**
     * Returns the offprice of the first tables row with this code. The code is joined into the SQL
     * text, and moveToPosition(0) expects at least one matching row.
     */
    public static int getOffPrice(String table_code) {
        String SQL = "SELECT offprice FROM tables where code=" + table_code;

        Cursor c = frag_login_code.database.rawQuery(SQL, null);
        c.moveToPosition(0);
        int discount = c.getInt(0);
        c.close();
        return discount;
    }

    /**
     * Builds a fresh list and adapter on each call, with one TableItem per table in area khuvuc.
     * Each getTableStatus call also overwrites the static tableStatus, so after loading it holds
     * the last row's status.
     */
    private void loadTables(int khuvuc, GridExpand gd_expand) {

        data = new ArrayList<TableItem>();
        BaseAdapter adapter = new TableAdapter(getActivity(), data);


        String SQL = "SELECT name,code,offprice,area_code FROM tables where area_code=" + khuvuc;

        Cursor c = frag_login_code.database.rawQuery(SQL, null);

        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            String name = c.getString(0);
            String code = c.getString(1);
            int offprice = c.getInt(2);
            int area_code = c.getInt(3);
            String status = getTableStatus(code);

            data.add(new TableItem(name, code, status, offprice, area_code));
        }
        c.close();
        gd_expand.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Reassigns every orderitems row of tableFrom to tableTo in one UPDATE with bound arguments,
     * so the two orders merge: 3 lines on the source and 2 on the target leave 5 on the target. A
     * thrown exception returns false, and the caller then keeps the pending move.
     */
    private boolean moveData(String tableFrom, String tableTo){
        String SQL = "update orderitems set table_code=? where table_code=?";
        try {
            frag_login_code.database.execSQL(SQL, new Object[]{tableTo, tableFrom});
        }catch(Exception ex){
            return false;
        }
        return true;
    }

    /**
     * Stores the tapped cell's views and values in the static fields so refreshTableStatus can
     * repaint this cell after the order changes.
     */
    private void onTableClicked(View view) {
        MainActivity.previewFragment.setDiscountValue(discount);
        table_status = (ImageView) view.findViewById(R.id.image_Table_status_menu);
        tableNameTextView = (TextView) view.findViewById(R.id.txtTableName);//ten_ban
        txtGiamGia = (TextView) view.findViewById(R.id.txtgiamgia);
        tableName = ((TextView) view.findViewById(R.id.txtTableName)).getText().toString();
        tableCode = ((TextView) view.findViewById(R.id.txtTableCode)).getText().toString();
        // Called only for its side effect of setting tableStatus, which the branches below test.
        getTableStatus(tableCode);

        discount = getOffPrice(tableCode);
        txtGiamGia.setText("" + discount);
        MainActivity.previewFragment.setDiscountValue(discount);

        // Hides the table grid before one of the order screens is shown.
        MainActivity.tableAreaLayout.setVisibility(View.GONE);
        MainActivity.orderDetailFragment.tv_bill_table_name.setText("Bàn " + tableName);

        // White means no items, so any leftover discount is shown and saved as 0. Green reloads
        // the current order with fn_cttb, while red loads it by table code. Any other value
        // only shows a toast.
        if(tableStatus.equals("white")) {

            MainActivity.actionBar.show();
            MainActivity.hideMenuItems();
            MainActivity.saveDraftItem.setVisible(true);
            MainActivity.actionBar.setTitle("Bàn " + tableName);
            MainActivity.completeItem.setVisible(true);
            txtGiamGia.setText("0");
            MainActivity.previewFragment.setDiscountValue(0);
            MainActivity.previewFragment.updateTableOffPrice(0,tableCode);

            MainActivity.menuOrderLayout.setVisibility(View.VISIBLE);
            // Loads the menu groups for the empty table, then repaints its cell from the database.
            MainActivity.menuOrderFragment.loadGroupList();
            MainActivity.menuOrderFragment.refreshTableStatus();
        }
        else if (tableStatus.equals("green")){
            MainActivity.actionBar.show();
            MainActivity.hideMenuItems();
            MainActivity.actionBar.setTitle("Bàn " + tableName);
            MainActivity.saveDraftItem.setVisible(false);
            MainActivity.newOdderItem.setVisible(true);
            MainActivity.orderDetailLayout.setVisibility(View.VISIBLE);
            MainActivity.orderDetailFragment.fn_cttb();
        }
        else if( tableStatus.equals("red")) {
            MainActivity.actionBar.show();
            MainActivity.hideMenuItems();

            MainActivity.actionBar.setTitle("Bàn " + tableName);
            MainActivity.newOdderItem.setVisible(true);
            MainActivity.saveDraftItem.setVisible(false);
            MainActivity.orderDetailLayout.setVisibility(View.VISIBLE);
            MainActivity.orderDetailFragment.initData(tableCode);
        }
        else Toast.makeText(getActivity(), "Status error!", Toast.LENGTH_SHORT).show();

    }

    // red: has new items, white: no items, green: only served items
    public static String getTableStatus(String table_code) {
        String SQL = "SELECT service,new FROM orderitems where table_code=" + table_code;
        Cursor c = frag_login_code.database.rawQuery(SQL, null);
        // Adds up the service and new columns over every order line of the table.
        int total_service = 0, total_new = 0;
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            total_service += c.getInt(0);
            total_new += c.getInt(1);
        }
        c.close();
        String ret;
        // For example, lines (service 1, new 0) and (0, 2) give total_new 2 and red; two lines (1,
        // 0) give green; no lines, or lines that are all zero, give white.
        if (total_new > 0)
            ret = "red";
        else if (total_service == 0 && total_new == 0)
            ret = "white";
        else
            ret = "green";
        // Writes the result into the shared static as well as returning it, so every call changes
        // what onTableClicked, onTableLongClick and refreshTableStatus read next.
        tableStatus = ret;
        return ret;
    }

    /**
     * Returns false only for an empty table when no move is pending, which leaves the press
     * unconsumed. Every other case consumes it.
     */
    private boolean onTableLongClick(View view) {
        table_status = (ImageView) view.findViewById(R.id.image_Table_status_menu);
        tableNameTextView = (TextView) view.findViewById(R.id.txtTableName);//ten_ban
        tableName = ((TextView) view.findViewById(R.id.txtTableName)).getText().toString();
        tableCode = ((TextView) view.findViewById(R.id.txtTableCode)).getText().toString();
        String status = getTableStatus(tableCode);
        // With no move pending, an empty (white) table cannot be a source, so the press is
        // ignored.
        if (moveFromCode.equals("")) {
            if (status.equals("white"))
                return false;
            showMoveDialog();
            return true;
        }else if (moveFromCode.equals(tableCode)){
            Toast.makeText(getActivity(), "Đã hủy thao tác chuyển/nhập bàn vì trùng vị trí", Toast.LENGTH_SHORT).show();
            moveFromCode = "";
            return true;
        }

        // tableStatus here is the target's status from the call above. A red source and a green
        // target give red; a green source and a white target give green.
        if (moveData(moveFromCode, tableCode)){
            moveFromCode = "";
            moveFromImage.setImageResource(R.drawable.table_white);
            moveFromText.setTextColor(Color.BLACK);
            if (moveFromStatus.equals("red") || tableStatus.equals("red")){
                tableStatus = "red";
                table_status.setImageResource(R.drawable.table_red);
            }else {
                tableStatus = "green";
                table_status.setImageResource(R.drawable.table_green);
            }
            tableNameTextView.setTextColor(Color.WHITE);
        }
        return true;
    }
    /**
     * Repaints the last touched cell from the database. For white it also zeroes the discount text
     * and the stored off-price, and txtGiamGia is set only by onTableClicked.
     */
    public static void refreshTableStatus(){
        getTableStatus(tableCode);
        if(tableStatus.equals("green")) {
                    table_status.setImageResource(R.drawable.table_green);
                    tableNameTextView.setTextColor(Color.WHITE);
                }
            if(tableStatus.equals("red")){
                    table_status.setImageResource(R.drawable.table_red);
                    tableNameTextView.setTextColor(Color.WHITE);
                }
            if (tableStatus.equals("white")){
                    table_status.setImageResource(R.drawable.table_white);
                    tableNameTextView.setTextColor(Color.BLACK);
                txtGiamGia.setText("0");
                MainActivity.previewFragment.updateTableOffPrice(0,tableCode);
                }

    }
    /**
     * Only areas whose code appears in tables.area_code are returned, so an area with no tables
     * gets no label.
     */
    public ArrayList<IdCount> loadAreas() {

        ArrayList<IdCount> areas = new ArrayList<>();
        Cursor c = frag_login_code.database.rawQuery("SELECT code,name FROM areas  where code in (select area_code from tables)", null);
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToPosition(i);
            int id = c.getInt(0);
            String name = c.getString(1);
            areas.add(new IdCount(id, name));
        }
        c.close();
        return areas;
    }

    /**
     * Clears and rebuilds the whole area list, adding a label view and then a grid for each area.
     * Columns are a quarter of the screen width with AUTO_FIT, so a 1080-pixel screen gives
     * 270-pixel columns, about four per row.
     */
    public void showAreas(ArrayList<IdCount> areas) {
        areaLayout.removeAllViews();
        for (int i = 0; i < areas.size(); i++) {
            View khuvuc = LayoutInflater.from(getActivity()).inflate(R.layout.item_templet_1, null);
            TextView khuvuc_name = (TextView) khuvuc.findViewById(R.id.radio_ten_khuvuc);
            IdCount area = areas.get(i);
            khuvuc_name.setText(area.label);
            int khuvuc_id = area.id;
            areaLayout.addView(khuvuc);
            GridExpand gd_expand = new GridExpand(getActivity());
            gd_expand.setNumColumns(GridView.AUTO_FIT);
            gd_expand.setColumnWidth(MainActivity.screenWidth / 4);
            gd_expand.setExpanded(true);

            loadTables(khuvuc_id, gd_expand);
            areaLayout.addView(gd_expand);
            gd_expand.setOnItemClickListener(new GridView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A plain tap drops any pending move before opening the table.
                    moveFromCode = "";
                    onTableClicked(view);
                }
            });
            gd_expand.setOnItemLongClickListener(new GridView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    return onTableLongClick(view);
                }
            });
        }
    }

    /**
     * Returns from the table grid to the dashboard.
     */
    public void showTableView(){
        MainActivity.actionBar.hide();
        MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
        MainActivity.tableAreaLayout.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_table_khuvuc, container, false);

        areaLayout = (LinearLayout) view.findViewById(R.id.Layout_table_khuvuc);
        alert = new AlertDialog.Builder(getActivity());
        // With cancel disabled, the move dialog closes only through one of its buttons.
        alert.setCancelable(false);
        return view;
    }

    /**
     * Reuses the single builder, so each call replaces its buttons. The confirming button copies
     * the current table's code, status and views into the move fields, because the statics change
     * on the next touch.
     */
    void showMoveDialog(){
        alert.setTitle("Chuyển / nhập bàn");
        alert.setMessage("Chuyển oder từ bàn " + tableName +" sang bàn khác");
        alert.setIcon(R.drawable.ic_hoantat);
        alert.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveFromCode = tableCode;
                moveFromImage = table_status;
                moveFromStatus = tableStatus;
                moveFromText = tableNameTextView;
                dialog.dismiss();
            }
        });

        alert.setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                moveFromCode = "";
                dialog.dismiss();
            }
        });

        dialog = alert.create();
        dialog.show();
    }
}
