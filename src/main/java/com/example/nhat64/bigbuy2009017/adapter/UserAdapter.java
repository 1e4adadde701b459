/*
 * Shows each UserItem of a list as an item_user row with its id, full name, user name and role.
 * The password column always shows a fixed mask.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.UserItem;

import java.text.NumberFormat;
import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * getItemId comes from ArrayAdapter and returns the position.
 */
public class UserAdapter extends ArrayAdapter {
    Activity activity;
    ArrayList<UserItem> items;
    TextView idView;
    TextView fullNameView;
    TextView userNameView;
    TextView roleView;
    TextView passwordView;

    public UserAdapter(Activity activity, ArrayList<UserItem> items) {
        super(activity, R.layout.item_user, items);
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getCount() {
        return  items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built per call without using convertView. The view fields keep the last
        // row's views.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_user, null);
        idView = (TextView) convertView.findViewById(R.id.txt_ID_user);
        fullNameView = (TextView) convertView.findViewById(R.id.txt_fullname);
        userNameView = (TextView) convertView.findViewById(R.id.txt_username);
        roleView = (TextView) convertView.findViewById(R.id.txt_vaitro);
        passwordView = (TextView) convertView.findViewById(R.id.txt_matkhau);

        UserItem item = items.get(position);
        // The id is formatted with locale grouping, so 1234 shows as 1,234 under a US locale.
        idView.setText(NumberFormat.getIntegerInstance().format(item.id));
        fullNameView.setText(item.fullName);
        userNameView.setText(item.userName);
        roleView.setText(item.role);
        // The mask has six stars whatever the password's length, so this row never shows the
        // stored password.
        passwordView.setText("******");
        return convertView;
    }
}
