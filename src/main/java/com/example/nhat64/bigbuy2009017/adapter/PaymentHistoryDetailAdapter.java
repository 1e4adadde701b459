/*
 * Shows stock-history rows. For each position, getView inflates a new item_payhis_detail view,
 * finds its seven text views and writes the HistoryRow's menu name and time plus its opening, in,
 * out, sale and remain figures into them. The count comes straight from the supplied list, and the
 * view fields only hold the most recently built row.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.HistoryRow;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class PaymentHistoryDetailAdapter extends BaseAdapter {
    Activity activity;
    TextView menuName, time, first, in, out, sale, remain;
    ArrayList<HistoryRow> items;
    public PaymentHistoryDetailAdapter(Activity activity, ArrayList<HistoryRow> items) {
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
        // convertView is not reused, so every visible row is built from scratch and the shared
        // view fields are simply rebound on each call.
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.item_payhis_detail, null);
        menuName = v.findViewById(R.id.tv_payhis_menuName);
        time = v.findViewById(R.id.tv_payhis_time);
        first = v.findViewById(R.id.tv_payhis_first);
        in = v.findViewById(R.id.tv_payhis_in);
        out = v.findViewById(R.id.tv_payhis_out);
        sale = v.findViewById(R.id.tv_payhis_sale);
        remain = v.findViewById(R.id.tv_payhis_remain);
        HistoryRow historyMain = items.get(position);
        menuName.setText(historyMain.menuName);
        time.setText(historyMain.time);
        // The figures are concatenated with "" so setText receives text; a bare int would go to
        // the setText(int) overload and be treated as a string resource id.
        first.setText(historyMain.opening + "");
        in.setText(historyMain.stockIn + "");
        out.setText(historyMain.stockOut + "");
        sale.setText(historyMain.sale + "");
        remain.setText(historyMain.remain + "");
        return v;
    }
}
