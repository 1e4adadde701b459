/*
 * Renders dining tables in item_table_oder rows, choosing a table icon and name color from the
 * item's status string. Each getView call inflates a new row, so the icon and color set for one
 * item never carry over to another. The count comes from the supplied list, and getItem and
 * getItemId return no data.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.TableItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class TableAdapter extends BaseAdapter {
    Activity activity;
    TextView tableName, tableCode, status, discount;
    ImageView statusImage;
    ArrayList<TableItem> items;
    public TableAdapter(Activity activity, ArrayList<TableItem> items) {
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
        final View v = inflater.inflate(R.layout.item_table_oder, null);
        tableName = v.findViewById(R.id.txtTableName);
        tableCode = v.findViewById(R.id.txtTableCode);
        status = v.findViewById(R.id.txtTrangthai);
        discount = v.findViewById(R.id.txtgiamgia);
        TableItem tableItem = items.get(position);
        statusImage = v.findViewById(R.id.image_Table_status_menu);
        // The white icon is set first as the default, so a status other than green, red or white
        // still gets an icon while the name keeps the layout's text color.
        statusImage.setImageResource(R.drawable.table_white);
        // equals is called on the item's status, so a null status throws. The match is
        // case-sensitive, so "Green" falls through to the default icon.
        if (tableItem.status.equals("green")){
            statusImage.setImageResource(R.drawable.table_green);
            tableName.setTextColor(Color.WHITE);
        }
        if (tableItem.status.equals("red")){
            statusImage.setImageResource(R.drawable.table_red);
            tableName.setTextColor(Color.WHITE);
        }
        // This case sets the same icon as the default but also makes the name black, whereas green
        // and red give white text.
        if (tableItem.status.equals("white")){
            statusImage.setImageResource(R.drawable.table_white);
            tableName.setTextColor(Color.BLACK);
        }
        tableName.setText(tableItem.name);
        tableCode.setText(tableItem.code + "");
        status.setText(tableItem.status + "");
        // code, status and discount are concatenated with "" so each is shown as text whatever its
        // type, and a null value appears as "null".
        discount.setText(tableItem.discount + "");
        return v;
    }
}
