/*
 * Lists one summary row per PaymentHistoryItem, showing its menu code, name and remaining quantity
 * in a newly inflated item_payhis_main view on each getView call. The row count tracks the shared
 * list. getItem and getItemId return no data, so callers must index the list themselves to find a
 * tapped entry.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.PaymentHistoryItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class PaymentHistoryMainAdapter extends BaseAdapter {
     Activity activity;
     TextView menuCode, menuName, remain;
     ArrayList<PaymentHistoryItem> items;
    public PaymentHistoryMainAdapter(Activity activity, ArrayList<PaymentHistoryItem> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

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
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.item_payhis_main, null);
        menuCode = v.findViewById(R.id.tv_payhis_menuCode);
        menuName = v.findViewById(R.id.tv_payhis_menuName);
        remain = v.findViewById(R.id.tv_payhis_remain);
        PaymentHistoryItem paymentHistoryItem = items.get(position);
        menuCode.setText(paymentHistoryItem.menuCode);
        menuName.setText(paymentHistoryItem.menuName);
        // remain is appended to "" so its value is displayed, rather than passed as a number that
        // setText(int) would look up as a resource id.
        remain.setText(paymentHistoryItem.remain + "");
        if (position % 2 == 1){
        }
        return v;
    }
}
