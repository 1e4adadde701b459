/*
 * Binds ItemDetail entries to item_mon_an_oder rows using a view holder. When a row view is first
 * inflated, its child views are looked up once and cached in a ViewHolder stored as the view's
 * tag; recycled views get that holder back from the tag. Each bind copies the item's string fields
 * into the text views and decodes its image, falling back to the logo drawable when that throws.
 * Here getItem returns the ItemDetail itself, so callers can read the chosen entry.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.ItemDetail;
import com.example.nhat64.bigbuy2009017.handler.BitmapUtils;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class OrderMenuItemAdapter extends BaseAdapter  {
    Activity activity;
    ArrayList<ItemDetail> items ;
    public OrderMenuItemAdapter(Activity activity, ArrayList<ItemDetail> items) {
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
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A holder is created on every call, but when convertView is reused it is replaced by the
        // one in the tag; only a freshly inflated view keeps this one.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_mon_an_oder, null);

            holder.menuCode = (TextView) convertView.findViewById(R.id.txtMaMon);
            holder.menuName = (TextView) convertView.findViewById(R.id.txtTen);
            holder.unit = (TextView) convertView.findViewById(R.id.txtDvt);
            holder.price = (TextView) convertView.findViewById(R.id.txtGia);
            holder.note = (TextView) convertView.findViewById(R.id.txtGhiChu);
            holder.quantity = (TextView) convertView.findViewById(R.id.txtSL_oder);
            holder.group = (TextView) convertView.findViewById(R.id.txt_nhomcon);
            holder.stock = (TextView) convertView.findViewById(R.id.txttonkho);
            holder.image = (ImageView) convertView.findViewById(R.id.img_menu_item);
            // The else branch below depends on this tag being set on each view this method
            // inflates; without it the cast would have nothing to recover.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemDetail md = items.get(position);
        // Fields are not matched by name. Category goes into the price view, subtitle into the
        // unit view, unit into the quantity view, id into the group view and note into the stock
        // view, so changing the layout means following this mapping.
        holder.price.setText(md.category);
        // Only title is converted with toString, so a null title throws here while the other
        // fields are passed as they are.
        holder.menuName.setText(md.title.toString());
        holder.unit.setText(md.subtitle);
        holder.menuCode.setText(md.code);
        holder.quantity.setText(md.unit);
        holder.note.setText(md.description);
        holder.group.setText(md.id);
        holder.stock.setText(md.note);
        // Any exception thrown while decoding or setting the bitmap makes the row show the logo
        // drawable instead of leaving the previous row's image.
        try {
            holder.image.setImageBitmap(BitmapUtils.toBitmap(md.image));
        }catch (Exception e){
            holder.image.setImageResource(R.drawable.logo);
        }
        return convertView;
    }

    private class ViewHolder {
        TextView menuCode, menuName,price, unit, quantity, note, stock, group;
        ImageView image;
    }
}
