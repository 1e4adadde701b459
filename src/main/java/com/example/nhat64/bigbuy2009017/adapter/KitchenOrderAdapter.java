/*
 * Builds the kitchen list: each BillItem2 becomes a row of the item_ct_table_oder_inbep layout
 * showing its name, note, quantity and unit. Counts and items are read straight from the list
 * given to the constructor, so changes to that list show after notifyDataSetChanged.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.BillItem2;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class KitchenOrderAdapter extends ArrayAdapter {
    Activity activity;
    ArrayList<BillItem2> items;

    public KitchenOrderAdapter(Activity activity,ArrayList<BillItem2>items) {
        super(activity,R.layout.item_ct_table_oder,items);
        this.activity = activity;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the list entry itself, while getItemId returns 0 for every row.
     */
    @Override
    public Object getItem( int position) {
        return items.get(position);
    }

    @Override
    public long getItemId( int position) {
        return 0;
    }

    @Override
    public View getView( int position, View convertView, ViewGroup parent) {
        // A new row is inflated per call and convertView is not reused.
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=inflater.inflate(R.layout.item_ct_table_oder_inbep,null);
        TextView nameView=(TextView)convertView.findViewById(R.id.txtTenmon_inbep);
        TextView soluongChuaphucvuView=(TextView)convertView.findViewById(R.id.txtSoluong_chua_phucvu_inbep);
        TextView dvtView = (TextView) convertView.findViewById(R.id.txt_dvt_inbep);

        TextView ghiChuView=(TextView)convertView.findViewById(R.id.txtGhiChu_inbep);

        BillItem2 item=items.get(position);
        nameView.setText(item.name);
        ghiChuView.setText(item.note);
        // The quantity is turned into text first, so setText does not treat it as a resource id.
        soluongChuaphucvuView.setText(item.quantity+"");

        dvtView.setText(item.unit);

        return convertView;

    }
}
