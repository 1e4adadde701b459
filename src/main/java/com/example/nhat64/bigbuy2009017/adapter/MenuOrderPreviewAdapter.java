/*
 * Lists BillItem entries for preview in the item_ct_table_oder_preview layout. Each row shows the
 * name, quantity, unit price and line total, with the two amounts formatted by the default
 * locale's integer NumberFormat.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.BillItem;

import java.text.NumberFormat;
import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * getItemId is not overridden, so ArrayAdapter's version returns the position as the id.
 */
public class MenuOrderPreviewAdapter extends ArrayAdapter {
    Activity activity;
    ArrayList<BillItem>items;

    /**
     * Shared view fields, reassigned on each getView call.
     */
    TextView nameView;
    TextView priceView;
    TextView quantityView;
    TextView totalView;



    public MenuOrderPreviewAdapter(Activity activity,ArrayList<BillItem> items) {
        super(activity,R.layout.item_ct_table_oder_preview, items);
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is replaced by a new inflation every time, so no row is recycled.
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=inflater.inflate(R.layout.item_ct_table_oder_preview,null);
        nameView=(TextView)convertView.findViewById(R.id.txtTenmon_pre);
        priceView=(TextView)convertView.findViewById(R.id.txtDongia_pre);
        quantityView=(TextView)convertView.findViewById(R.id.txtSoluong_pre);
        totalView=(TextView)convertView.findViewById(R.id.txtThanhtien_pre);
       BillItem item=items.get(position);
        nameView.setText(item.name);
        quantityView.setText(item.quantity+"");
        // getIntegerInstance groups digits and rounds any fraction half-even, so 25000 becomes
        // 25,000 under a US locale. The trailing empty string adds nothing to the result.
        priceView.setText(NumberFormat.getIntegerInstance().format(item.price)+"");
        totalView.setText(NumberFormat.getIntegerInstance().format(item.total)+"");
        return convertView;
    }
}
