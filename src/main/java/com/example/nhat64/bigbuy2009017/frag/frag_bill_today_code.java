/*
 * Shows today's paid bills with their count and total, opens a tapped bill in the preview, and
 * toggles to per-item sales totals. It also serves the SQLite queries and parsers that the
 * date-range screen calls. Bills come from the pays table through loadBills, and their stored item
 * lists are comma-separated strings. parseItems splits these lists, skipping the first element,
 * into BillItem rows, and aggregateItems merges those rows by code. Table and menu names are
 * looked up per row through frag_login_code.database, which must be open, and the two payload
 * builders serialise today's bills or every table with Gson into form-style strings.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import com.example.nhat64.bigbuy2009017.LicenseUtil;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.BillAdapter;
import com.example.nhat64.bigbuy2009017.adapter.MenuOrderPreviewAdapter;
import com.example.nhat64.bigbuy2009017.model.BillItem;
import com.example.nhat64.bigbuy2009017.model.MenuItem2;
import com.example.nhat64.bigbuy2009017.model.StoreRecord;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * Today's bills, plus the bill-loading, item-parsing and payload helpers that other screens call
 * through MainActivity.billTodayFragment.
 */
public class frag_bill_today_code extends Fragment {
    ListView list,listhh_sp;
    MenuOrderPreviewAdapter adapterhh;
    static TextView tv_table,tv_user,tv_stt,tv_timeout;
    /**
     * Static scratch fields. parseItems overwrites itemCode, coutn, price, name and the three
     * split arrays on every call, and the row click handler overwrites the tv_ views and bill
     * strings. The initial name, coutn and price values are replaced before they are read.
     */
    static String itemCode,table,user,stt,timeout;
    static String name="ten",coutn="1",price="0";
    static String[] codes,amount,amountprice;
    static TextView tv_code,tv_count,tv_price,tv_rawmoney,
            tv_ofmoney,tv_finalmoney;
    static String rawmoney,finalmoney,ofmoney;
    TextView soluong,tongtien;
    /**
     * Null until refreshBills assigns it, and computeTotal and toggleSalesView both read it.
     */
    static ArrayList<MenuItem2> access;
    static ArrayList<BillItem> accessHH_SP = new ArrayList<BillItem>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_bill_today, container, false);
        list = (ListView) rootView.findViewById(R.id.lv_Bill_today);
        listhh_sp = (ListView) rootView.findViewById(R.id.lv_Doanhso_today);
        listhh_sp.setVisibility(View.GONE);
        soluong = (TextView) rootView.findViewById(R.id.tv_soluongbill_today);
        tongtien = (TextView) rootView.findViewById(R.id.tv_sumtienbill_today);
        return rootView;
    }

    public void showMainView(){
        MainActivity.actionBar.hide();
        MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
        MainActivity.billTodayLayout.setVisibility(View.GONE);
    }

    /**
     * Loads today's bills into the shared access list, binds a new BillAdapter, installs the row
     * click handler and then shows the total. computeTotal also writes the bill count.
     */
    public void refreshBills(){
        // formatDateIso must match SQLite's YYYY-MM-DD date() text for the equality to match any
        // row.
        access = loadBills(" date(time)='" + MainActivity.formatDateIso() + "'"); //để in theo ngaythangnam hiện tại
        BaseAdapter adapter = new BillAdapter(getActivity(), access);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                accessHH_SP.clear();
                // As on the date-range screen, fields are taken from the tapped row's views rather
                // than from access, and the code, count and price lists go through parseItems.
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
                accessHH_SP = parseItems(tv_code.getText().toString().trim()
                        , tv_count.getText().toString().trim()
                        ,tv_price.getText().toString().trim());
                // Hides today's list and shows the preview with the print item enabled, then
                // passes the parsed items and money strings to the preview.
                MainActivity.billTodayLayout.setVisibility(View.GONE);
                MainActivity.previewLayout.setVisibility(View.VISIBLE);
                MainActivity.printTodayItem.setVisible(true);
                MainActivity.previewFragment.showBill(accessHH_SP,table,user,stt,timeout,rawmoney,ofmoney,finalmoney);
                MainActivity.previewFragment.screenMode = "billtoday";
            }
        });
        adapter.notifyDataSetChanged();
        tongtien.setText(computeTotal());
    }

    /**
     * When the sales list is hidden, this aggregates the current access list into per-item rows
     * and shows them in place of the bills; otherwise it returns to the bill list. The sales rows
     * are rebuilt each time the sales view opens.
     */
    public void toggleSalesView(){ //doanhso or not
        if(listhh_sp.getVisibility()==View.VISIBLE){
            listhh_sp.setVisibility(View.GONE);
            list.setVisibility(View.VISIBLE);
        } else {
            listhh_sp.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
            accessHH_SP = aggregateItems(access);
            adapterhh = new MenuOrderPreviewAdapter(getActivity(),accessHH_SP);
            listhh_sp .setAdapter(adapterhh);
            adapterhh.notifyDataSetChanged();
        }
    }

    /**
     * Returns the name of the table whose code matches, or the literal "unknown" when no row does.
     * The cursor is closed on both paths.
     */
    String lookupTableName(String cusTable){
        String query="select name from tables where code=?";
        Cursor c = frag_login_code.database.rawQuery(query,new String[]{String.valueOf(cusTable)});
        if(c.getCount()>0) {
            c.moveToPosition(0);
            String tableName = c.getString(0);
            c.close();
            return tableName;
        }
        c.close();
        return "unknown";
    }

    /**
     * Gives an empty string when no menu row matches, as lookupItemName does, e.g. for a code
     * deleted from the menu after a bill was paid.
     */
    String lookupMenuItemName(String code){
        String query="select name from menuitems where code=?";
        Cursor c=frag_login_code.database.rawQuery(query,new String[]{String.valueOf(code)});
        String itemName = c.moveToPosition(0) ? c.getString(0) : "";
        c.close();
        return itemName;
    }

    public String lookupItemName(String code){
        String query="SELECT name FROM menuitems where code = ?";
        Cursor c = frag_login_code.database.rawQuery(query,new String[]{String.valueOf(code)});
        if(c.getCount()>0){
            c.moveToPosition(0);
            String itemName = c.getString(0);
            c.close();
            return itemName;
        }
        c.close();
        return "";
    }

    /**
     * Runs the same query as loadBills, except that time is formatted as ' HH:MM:SS' with a
     * leading space. The item codes are replaced by a summary from buildItemSummary, so the third
     * MenuItem2 argument holds names rather than codes.
     */
    public ArrayList<MenuItem2> loadBillsWithTime(String dateCu){
        ArrayList<MenuItem2> ds= new ArrayList<MenuItem2>();
        String query="SELECT pay_id,strftime(' %H:%M:%S',time)as time,item_codes," +
                "item_counts,rawmoney,item_prices,user_code,table_code,offprice, money FROM pays where "
                + dateCu;
        Cursor c=frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<c.getCount();i++){
            c.moveToPosition(i);
            String id=c.getString(0);
            String time=c.getString(1);
            String item_code=c.getString(2);
            String item_count=c.getString(3);
            float rawmoney=c.getFloat(4);
            String item_price=c.getString(5);
            String user_code=c.getString(6);
            String table_code=c.getString(7);
            float offprice = c.getFloat(8);
            float money=c.getFloat(9);
            String tableName= lookupTableName(table_code);
            String item_names= buildItemSummary(item_code,item_count); //doi code thanh name trong menu
            ds.add(new MenuItem2(time,id,item_names,item_count,item_price,rawmoney,tableName,user_code,offprice, money));
        }
        return ds;
    }

    /**
     * Joins the count and menu name of each item, skipping index 0 of both splits; codes ",A,B"
     * with counts ",2,1" give "2 <name of A>;1 <name of B>;". The count list needs at least as
     * many elements as the code list.
     */
    String buildItemSummary(String item_code,String item_count){
       String  arrCode[] = item_code.trim().split("\\,");//lấy danh sách code món đc chọn
        String arrCount[] = item_count.trim().split("\\,");
        String itemNames = "";
        for(int i=1;i<arrCode.length;i++){
            itemNames += arrCount[i] +" "+ lookupItemName(arrCode[i])+";";
        }
        return itemNames;
    }

    /**
     * Returns the integer sum of cost over the given list as text. buildReportPayload calls it on
     * its own list, so the screen's access list is left alone.
     */
    public String sumTotal(ArrayList<MenuItem2> access){
        int n = access.size();
        int sum = 0 ;
        for (int i = 0 ; i < n ; i++){
            sum += access.get(i).cost;
        }
        return sum+"";
    }

    /**
     * Writes the number of bills in access to soluong and returns the integer sum of their cost as
     * text for the caller to show. access must already be loaded.
     */
    public String computeTotal(){
        tongtien.setText("0");
        soluong.setText("0");
        int n = access.size();
        soluong.setText(n + "");
        int ttSum = 0;
        for (int i = 0; i < n; i++) {
            ttSum += access.get(i).cost;
        }
        return ttSum + "";
    }

    /**
     * Appends the caller's condition text to the WHERE clause as it stands, so it must be a
     * complete SQLite expression; time comes back as 'dd-mm-YYYY HH:MM:SS'. Each row costs one
     * extra query for the table name, and the codes, counts and prices stay as raw comma lists.
     */
    public ArrayList<MenuItem2> loadBills(String dateCu){
        ArrayList<MenuItem2> ds= new ArrayList<MenuItem2>();
        String query="SELECT pay_id,strftime('%d-%m-%Y %H:%M:%S',time)as time,item_codes," +
                "item_counts,rawmoney,item_prices,user_code,table_code,offprice, money FROM pays where "
                + dateCu;
        Cursor c= frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<c.getCount();i++){
            c.moveToPosition(i);
            String id=c.getString(0);
            String time=c.getString(1);
            String item_code=c.getString(2);
            String item_count=c.getString(3);
            float rawmoney=c.getFloat(4);
            String item_price=c.getString(5);
            String user_code=c.getString(6);
            String table_code=c.getString(7);
            float offprice = c.getFloat(8);
            float money=c.getFloat(9);
            String tableName= lookupTableName(table_code);
            ds.add(new MenuItem2(time,id,item_code,item_count,item_price,rawmoney,tableName,user_code,offprice, money));
        }
        return ds;
    }

    /**
     * Reads today's bills in loadBillsWithTime form into its own list; the shared access list keeps
     * the bills of the list screen. Fields are key=value pairs joined by &; 3 bills totalling
     * 150000 end with "&tongtien=150000&tongbill=3".
     */
    public String buildReportPayload(){
        ArrayList<MenuItem2> todayBills = loadBillsWithTime(" date(time)='" + MainActivity.formatDateIso() + "'");
        String jsBillList = new Gson().toJson(todayBills);
        return  "report="+ jsBillList+"&mamay="+LicenseUtil.machineCode+"&tongtien="+sumTotal(todayBills)+"&tongbill="+todayBills.size();
    }

    /**
     * Splits the three parallel lists on commas and builds one BillItem per position from index 1
     * on. For example, ",A,B", ",2,1" and ",30000,25000" give A with count 2 and price 30000, and
     * B with count 1 and price 25000. Counts must parse as integers and prices as floats, and the
     * count and price lists need an element for every code, or the call throws.
     */
    public ArrayList<BillItem> parseItems(String code,String count, String price){
        ArrayList<BillItem> ds= new ArrayList<BillItem>();
        codes = code.split("\\,");
        amount = count.split("\\,");
        amountprice = price.split("\\,");
        for(int j=1;j<codes.length;j++){
            itemCode = codes[j];
            coutn = amount[j];
            frag_bill_today_code.price = amountprice[j];
            name = lookupMenuItemName(itemCode);
            ds.add(new BillItem(itemCode,name,frag_bill_today_code.price,Float.valueOf(frag_bill_today_code.price)
                    ,Integer.parseInt(coutn)));
        }
        return ds;
    }

    // merges items with the same code across all bills, summing their count and total
    public ArrayList<BillItem> aggregateItems(ArrayList<MenuItem2> access){
        // Reads each bill's barcode, description and category fields as the code, count and price
        // lists. For each parsed item, the inner loop either adds into the row with the same code
        // or, on reaching the last row without a match, appends the item. While the result is
        // still empty that loop does not run and flag stays true, so the item is appended below
        // it. Bills holding A×2 and then A×1,B×1 give A×3 and B×1.
        ArrayList<BillItem> ds= new ArrayList<BillItem>();
        int i,j,k;boolean flag=true;
        for(i=0;i<access.size();i++){
            ArrayList<BillItem> ds2= parseItems(access.get(i).barcode
                    ,access.get(i).description,access.get(i).category);
            for(j=0;j<ds2.size();j++){
                for(k=0;k<ds.size();k++){
                    if(ds2.get(j).code.equals(ds.get(k).code)){
                        ds.get(k).quantity+=ds2.get(j).quantity;
                        ds.get(k).total+=ds2.get(j).total;flag=false;
                        break;
                    } else if(k==ds.size()-1) {
                        ds.add(ds2.get(j)); flag=false;
                        break;
                    }
                }
                if(flag) ds.add(ds2.get(j));flag=true;
            }
        }
        return ds;
    }

    /**
     * Reads every row of the tables table, keeping every column, offprice included, as a string.
     */
    public ArrayList<StoreRecord> loadTables(){
        ArrayList<StoreRecord> ds= new ArrayList<StoreRecord>();
        String query="SELECT name, code, status, offprice, area_code, timein, timeout FROM tables";
        Cursor c= frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<c.getCount();i++){
            c.moveToPosition(i);
            String name=c.getString(0);
            String code=c.getString(1);
            String status=c.getString(2);
            String offprice = c.getString(3);
            String area_code=c.getString(4);
            String timein=c.getString(5);
            String timeout = c.getString(6);
            ds.add(new StoreRecord(name,code,status,offprice,area_code,timein,timeout));
        }
        return ds;
    }

    /**
     * Serialises all tables from loadTables as JSON in the form "tableSync=<json>&mamay=<machine
     * code>".
     */
    public String buildTableSyncPayload(){
        ArrayList<StoreRecord> tablez = loadTables();
        String jsTableList = new Gson().toJson(tablez);

        return  "tableSync="+ jsTableList+"&mamay="+LicenseUtil.machineCode;
    }
}
