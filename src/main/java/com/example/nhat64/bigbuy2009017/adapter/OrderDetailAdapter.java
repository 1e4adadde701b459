/*
 * Draws order detail rows: each OrderDetailItem appears in the item_ct_table_oder layout with its
 * id, code, name, note, pending and served counts, unit and price, plus two image buttons. The
 * adapter changes no data itself. Button presses and long presses go to an OrderActionListener set
 * through setListener. That listener receives the item's id and counts, decides what to update,
 * and the caller then refreshes the list.
 */
package com.example.nhat64.bigbuy2009017.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.model.OrderDetailItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class OrderDetailAdapter extends ArrayAdapter {
    Activity activity;
    ArrayList<OrderDetailItem>items;

    /**
     * Callbacks for row actions. The counts handed over are the values the row was built with, not
     * values read again at click time.
     */
    public interface OrderActionListener{
        void increaseQuantity(String id, int pending, int served);
        void decreaseQuantity(String id,int pending,int served);
        boolean onItemLongClick(View v);
    }

    /**
     * May stay null, in which case taps and long presses do nothing.
     */
    OrderActionListener listener;
    public void setListener(OrderActionListener listener){
        this.listener=listener;
    }

    public OrderDetailAdapter(Activity activity,ArrayList<OrderDetailItem>items) {
        super(activity,R.layout.item_ct_table_oder, items);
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

    /**
     * The id text is parsed as an int, so a non-numeric id throws NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        return Integer.parseInt(items.get(position).id);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row and ignores convertView, so the handlers below are bound
        // to this position's item only.
        LayoutInflater inflater=(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView=inflater.inflate(R.layout.item_ct_table_oder,null);
        LinearLayout itemLayout=(LinearLayout)convertView.findViewById(R.id.item_cthd_detail);
        TextView idView=(TextView)convertView.findViewById(R.id.txt_maOder);
        TextView codeView=(TextView)convertView.findViewById(R.id.txt_menucode);
        TextView nameView=(TextView)convertView.findViewById(R.id.txtTenmon);
        TextView soluongDaphucvuView=(TextView)convertView.findViewById(R.id.txtSoluong_da_phucvu);
        TextView soluongChuaphucvuView=(TextView)convertView.findViewById(R.id.txtSoluong_chua_phucvu);
        TextView dvtView = (TextView) convertView.findViewById(R.id.txt_dvt);
        TextView priceView = (TextView) convertView.findViewById(R.id.tv_DongiaTP);
        TextView ghiChuView=(TextView)convertView.findViewById(R.id.txtGhiChu);
        ImageButton btnCong=(ImageButton)convertView.findViewById(R.id.btn_oder_cong) ;
        ImageButton btnTru=(ImageButton)convertView.findViewById(R.id.btn_oder_tru);
       // The item is final so the anonymous listeners can capture it.
       final OrderDetailItem item=items.get(position);
        idView.setText(item.id);
        codeView.setText(item.code);
        nameView.setText(item.name);
        ghiChuView.setText(item.note);
        soluongChuaphucvuView.setText(item.pending+"");
        soluongDaphucvuView.setText(item.served+"");
        // The unit is wrapped in brackets, for example "(kg)".
        dvtView.setText("("+item.unit+")");
        // The cast drops any fraction, so 12500.9 shows as 12500, with no digit grouping.
        priceView.setText((int) item.price+"");
        btnCong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.increaseQuantity(item.id,item.pending,item.served);
                }
            }
        });
        btnTru.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null){
                    listener.decreaseQuantity(item.id,item.pending,item.served);
                }
            }
        });
        itemLayout.setLongClickable(true);
        // Returning true consumes the long press even when no listener is set. The listener's own
        // return value is ignored.
        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener!=null){
                    listener.onItemLongClick(v);
                }
                return true;
            }
        });
        return convertView;
    }



}
