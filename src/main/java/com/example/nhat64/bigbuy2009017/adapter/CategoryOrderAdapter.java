/*
 * Shows each IdLabel of a list as a row of the item_category_menu_oder layout, with its id in the
 * first text view and its label in the second.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.IdLabel;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class CategoryOrderAdapter extends BaseAdapter {
    TextView numberView;
    TextView nameView;
    Activity activity;
    ArrayList<IdLabel>items;
    public CategoryOrderAdapter(Activity activity,ArrayList<IdLabel> items){
        super();
        this.activity=activity;
        this.items=items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * getItem gives null and getItemId gives 0, so the position in items is the only way back to
     * the entry.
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
        // Each call inflates a new row and ignores convertView. The two view fields end up
        // pointing at the last row built.
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=inflater.inflate(R.layout.item_category_menu_oder,null);
       IdLabel item=items.get(position);
        numberView=(TextView) convertView.findViewById(R.id.tv_stt_category_oder);
        // Appending "" makes the id text. An int passed straight to setText would be taken as a
        // string resource id.
        numberView.setText(item.id+"");
        nameView=(TextView)convertView.findViewById(R.id.tv_ten_Category_oder);
        nameView.setText(item.label);
        return convertView;
    }

}
