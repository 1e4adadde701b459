/*
 * Builds list rows for cash-flow entries. Each getView call inflates a new item_thu_chi row, looks
 * up its seven text views, fills them from the CashFlowItem at that position and colors the row by
 * the item's type. The adapter keeps the list it was given by reference, so its row count follows
 * that list's current size. The view fields are overwritten on every getView call.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.CashFlowItem;

import java.text.NumberFormat;
import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class CashFlowAdapter extends BaseAdapter {
    Activity activity;
     /** The views of the row built last by this adapter. */
     TextView typeLabel, typeNum, time, code, moneyHidden, moneyShown, comment;
     ArrayList<CashFlowItem> items;

    public CashFlowAdapter(Activity activity, ArrayList<CashFlowItem> items) {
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
        // A new row is inflated on every call and convertView is ignored, so a row never carries
        // over the blue text set for an earlier type-1 item.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.item_thu_chi, null);
        CashFlowItem cashFlowItem = items.get(position);
        typeLabel = v.findViewById(R.id.tv_thuchi_typeChar_item);
        typeNum = v.findViewById(R.id.tv_thuchi_typeNum_item);
        time = v.findViewById(R.id.tv_thuchi_time_item);
        code = v.findViewById(R.id.tv_thuchi_code_item);
        moneyHidden = v.findViewById(R.id.tv_thuchi_money_hiden_item);
        moneyShown = v.findViewById(R.id.tv_thuchi_money_show_item);
        comment = v.findViewById(R.id.tv_thuchi_comment_item);
        // Type 1 turns every field blue except the numeric type and hidden amount. Type 0 and any
        // other value keep the layout's default colors and differ only in label text.
        if (cashFlowItem.type == 1) {
            typeLabel.setText("Thu");
            time.setTextColor(Color.BLUE);
            moneyShown.setTextColor(Color.BLUE);
            code.setTextColor(Color.BLUE);
            comment.setTextColor(Color.BLUE);
            typeLabel.setTextColor(Color.BLUE);
        }  else if (cashFlowItem.type ==0){
            typeLabel.setText("Chi");
        } else {
            typeLabel.setText("Thu?Chi");
        }
        typeNum.setText(cashFlowItem.type + "");
        time.setText(cashFlowItem.time + "");
        // The shown amount uses the default locale's integer format with digit grouping, e.g.
        // 1500000 appears as "1,500,000" in an English locale. The hidden view keeps the
        // unformatted value built by string concatenation.
        moneyShown.setText(NumberFormat.getIntegerInstance().format(cashFlowItem.money));
        moneyHidden.setText(cashFlowItem.money + "");
        code.setText(cashFlowItem.code + "");
        // Appending "" turns each value into text, so a null code or comment is shown as the word
        // "null" rather than an empty field.
        comment.setText(cashFlowItem.comment + "");
        return v;
    }
}
