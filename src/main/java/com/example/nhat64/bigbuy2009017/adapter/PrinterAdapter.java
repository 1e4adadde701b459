/*
 * Displays printers in item_mayin rows. This adapter extends ArrayAdapter and passes the same list
 * to the superclass constructor, while getCount and getItem read the list held here directly. Each
 * getView call inflates a new row and fills in name, address, type number, kitchen and bill print
 * settings and paper sizes. It also turns the numeric type into a readable label.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.PrinterInfo;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class PrinterAdapter extends ArrayAdapter {
     Activity activity;
     TextView printerName, address, type, bepPrint, billPrint, typeLabel, bepPaper, billPaper ;
     ArrayList<PrinterInfo> items;
    public PrinterAdapter(Activity activity, ArrayList<PrinterInfo> items) {
        // The superclass is given the same list and layout id, so ArrayAdapter's own methods act
        // on the list this class reads.
        super(activity,R.layout.item_mayin, items);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View v = inflater.inflate(R.layout.item_mayin, null);
        typeLabel = v.findViewById(R.id.tv_loaimay_chu);
        printerName = v.findViewById(R.id.tv_tenmayin);
        address = v.findViewById(R.id.tv_diachi_mayin);
        type = v.findViewById(R.id.tv_loaimay);
        bepPrint = v.findViewById(R.id.tv_inbep);
        billPrint = v.findViewById(R.id.tv_inbil);
        bepPaper = v.findViewById(R.id.tv_khogiaybep);
        billPaper = v.findViewById(R.id.tv_khogiaybill);
        PrinterInfo printerInfo = items.get(position);
        printerName.setText(printerInfo.name);
        address.setText(printerInfo.address);
        type.setText(printerInfo.type + "");
        // A default label is set first and types 0 to 3 replace it. Any other type keeps the
        // default, e.g. type 5 shows the default label while the type view still shows 5.
        typeLabel.setText("o biet");
        // These are separate ifs rather than an else chain, but each compares the same value with
        // a different constant, so at most one matches.
        if (printerInfo.type == 0){
            typeLabel.setText("Máy IP");
        }
        if (printerInfo.type == 1){
            typeLabel.setText("Máy Bluetooth");
        }
        if (printerInfo.type == 2){
            typeLabel.setText("Máy pc 5501 ");
        }
        if (printerInfo.type == 3){
            typeLabel.setText("Máy Internal Sunmi ");
        }
        bepPrint.setText(printerInfo.kitchenPrint);
        billPrint.setText(printerInfo.billPrint);
        // Paper sizes are concatenated with "" so the numbers are displayed instead of being
        // passed to setText as resource ids.
        bepPaper.setText(printerInfo.kitchenPaper + "");
        billPaper.setText(printerInfo.billPaper + "");
        return v;
    }
}
