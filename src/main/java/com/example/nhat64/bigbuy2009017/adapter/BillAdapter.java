/*
 * Turns a list of MenuItem2 into bill rows of the item_bill layout, one row per list entry. Text
 * fields go straight into the row's views. The three amounts are formatted with the default
 * locale's integer NumberFormat.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.MenuItem2;

import java.text.NumberFormat;
import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * The view fields are rewritten on every getView call, so they point at the last row built.
 */
public class BillAdapter extends BaseAdapter {
    Activity activity;
    ArrayList<MenuItem2>items;
    TextView sttView;
    TextView timeoutView;
    TextView codeView;
    TextView countView;
    TextView priceView;
    TextView rawMoneyView;
    TextView userView;
    TextView tableView;
    TextView ofMoneyView;
    TextView finalMoneyView;

    public BillAdapter(Activity activity,ArrayList<MenuItem2> items){
        super();
        this.activity=activity;
        this.items=items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem returns null and getItemId returns 0, so callers take a row's data from their own
     * list by position.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so scrolling builds
        // fresh views.
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=inflater.inflate(R.layout.item_bill,null);
        MenuItem2 item=items.get(position);
        sttView=(TextView) convertView.findViewById(R.id.tv_stt_bill);
        sttView.setText(item.name);
        timeoutView=(TextView) convertView.findViewById(R.id.tv_timeout_bill);
        timeoutView.setText(item.code);
        codeView=(TextView)convertView.findViewById(R.id.tv_code_bill);
        codeView.setText(item.barcode);
        countView=(TextView)convertView.findViewById(R.id.tv_count_bill);
        countView.setText(item.description);
        priceView=(TextView)convertView.findViewById(R.id.tv_price_bill);
        priceView.setText(item.category);
        rawMoneyView=(TextView)convertView.findViewById(R.id.tv_rawmoney_bill);
        // A fractional amount is rounded half-even and digits are grouped by locale, so 12500.5
        // shows as 12,500 under a US locale.
        rawMoneyView.setText(NumberFormat.getIntegerInstance().format(item.price));
        userView=(TextView)convertView.findViewById(R.id.tv_user_bill);
        userView.setText(item.group);
        tableView=(TextView)convertView.findViewById(R.id.tv_table_bill);
        tableView.setText(item.unit);
        ofMoneyView=(TextView)convertView.findViewById(R.id.tv_ofmoney_bill);
        ofMoneyView.setText(NumberFormat.getIntegerInstance().format(item.tax));
        finalMoneyView=(TextView)convertView.findViewById(R.id.tv_finalmoney_bill);
        finalMoneyView.setText(NumberFormat.getIntegerInstance().format(item.cost));
        return convertView;
    }


}
