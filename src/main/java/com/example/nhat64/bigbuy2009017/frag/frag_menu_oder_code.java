/*
 * Runs the order-taking screen for one table, with every pending choice kept in the menuitems
 * table itself. The menu is drawn as one heading and item grid per tag of the chosen group, or as
 * search results, or as a preview of the pending items. A tap on a row adds one to its sl_oder,
 * and a long press opens a note dialog that edits the quantity and the extra-choice note of that
 * row. Submitting copies each row with sl_oder above zero into orderitems for the current table
 * and clears the pending columns. Handlers share the static selected fields and row views that
 * bindItemViews fills, and onCreateView must run first because it inflates the views and builds
 * the note dialog.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.GridExpand;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.CategoryOrderAdapter;
import com.example.nhat64.bigbuy2009017.adapter.OrderMenuItemAdapter;
import com.example.nhat64.bigbuy2009017.model.IdLabel;
import com.example.nhat64.bigbuy2009017.model.ItemDetail;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * Holds no order list in memory: the pending quantity and note of each menu item live in its
 * menuitems row, and the grids are rebuilt from the database after each change of group, search or
 * submit.
 */
public class frag_menu_oder_code extends Fragment{
    /**
     * References into whichever item row was touched last; bindItemViews sets them, and the tap
     * handlers and saveSelectedNote write the new quantity and note back through them so the row
     * shows them without a reload.
     */
    static TextView noteView;
    static TextView quantityView;
    static TextView priceView;
    /**
     * Every loader clears and refills this same list and returns it, so callers assign a fresh
     * list first when earlier adapters must keep their rows.
     */
    ArrayList<ItemDetail> menuItems=new ArrayList<>();
    ArrayList<IdLabel> menuGroups=new ArrayList<>();
    /**
     * Labels for the twelve extra-choice buttons, split from the MenuItemExtra config value by
     * loadExtras.
     */
    static String[] extraNames;
    LinearLayout listContainer;
    ListView groupList;
    ImageView tableStatusImage;
    TextView tableCodeText;
    TextView tableNameText;
    TextView previewButton;
    static TextView nameView;
    static TextView codeView;
    TextView groupTitle;
    GridExpand itemGrid;
    /**
     * Group shown by the last loadCategory call, starting at -1; cancelOrders, submitAndReload and
     * submitAndConfirmCancel pass it back to loadCategory to redraw the same group.
     */
    static int selectedGroupId=-1;
    /**
     * Snapshot of the selected row's code, name, quantity, note and price, copied from the row's
     * text by bindItemViews; submitOrders also overwrites them while it walks the pending rows.
     */
    static String selectedCode;
    static String selectedName;
    static String selectedQuantity;
    static String selectedNote;
    static String selectedPrice;
    CategoryOrderAdapter categoryAdapter;
    /**
     * Adapter of the grid built most recently; in loadCategory each tag makes a new one, so after
     * the loop it belongs to the last tag's grid.
     */
    public static OrderMenuItemAdapter itemAdapter;
    /**
     * Highlighted part of the selected row; highlightRow turns the previous one white before
     * marking the new one green.
     */
    static LinearLayout selectedRow;
    /**
     * Extra-choice buttons of the note dialog; updateExtraButtons labels them in this order from
     * index 0 to 11 of extraNames.
     */
    static Button lessButton;
    static Button iceButton;
    static Button hotButton;
    static Button manyButton;
    static Button milkButton;
    static Button coldButton;
    static Button noButton;
    static Button sugarButton;
    static Button sweetButton;
    static Button haveButton;
    static Button gingerButton;
    static Button sourButton;
    LinearLayout noteLayout;
    LinearLayout priceLayout;
    LinearLayout price1Layout;
    Button okButton;
    Button cancelButton;
    Button noteButton;
    TextView quantityText;
    TextView itemNameText;
    /**
     * Working quantity and note of the open dialog: fillSelectedItem seeds them, the plus, minus
     * and extra buttons change them, and saveSelectedNote commits them.
     */
    String quantityValue;
    String noteText;
    View noteDialogView;
    AlertDialog noteDialog;
    /**
     * Distinct tags of the current group, one heading and grid per entry.
     */
    static ArrayList tagList;
    static View selectedItemView;
    Button incButton;
    Button decButton;

    /**
     * Loads the undeleted items of one tag and category; the column order of the SELECT is what
     * the index-based getString and getBlob calls below rely on.
     */
    private ArrayList loadItemsByTagAndCategory(String tag, String category){
        menuItems.clear();
        String query="SELECT code,name,unit,price1,gh_chu,sl_oder,tag,SL_tonkho,category,image"
                +" FROM menuitems where tag=? and del=0 and category=?";
        Cursor cursor=frag_login_code.database.rawQuery(query,new String[]{tag,category});
        // Walks the rows by position from 0 to getCount()-1, so an empty result leaves the list
        // empty.
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String code=cursor.getString(0);
            String name=cursor.getString(1);
            String unit=cursor.getString(2);
            String price=cursor.getString(3);
            String gh_chu=cursor.getString(4);
            String SL_oder=cursor.getString(5);
            String tag_=cursor.getString(6);
            String SL_tonkho=cursor.getString(7);
            int category_=cursor.getInt(8);
            byte[] image=cursor.getBlob(9);
            ItemDetail item=new ItemDetail(code,name,unit,price,gh_chu,SL_oder,tag_,SL_tonkho,category_,image);
            menuItems.add(item);
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Collects each distinct tag of the category without a del filter, so a tag whose items are
     * all deleted still gets a heading, followed by an empty grid.
     */
    private ArrayList loadTagsByCategory(String category){
        String query="SELECT distinct tag FROM menuitems where category="+category;
        ArrayList tags=new ArrayList();
        Cursor cursor=frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String tag=cursor.getString(0);
            tags.add(tag);
        }
        cursor.close();
        return tags;
    }

    /**
     * Stores the pending quantity and note of one item in its own menuitems row, found by code;
     * this row is the only place the pending order is kept until submitOrders or cancelOrders.
     */
    private void saveOrderNote(String code,String quantity,String gh_chu){
        String query="";
        if(quantity=="")
            query="update menuitems set gh_chu=?,sl_oder=null where code=?";
        else
            query="update menuitems set gh_chu=?,sl_oder="+quantity+" where code=?";
        // The note and code go in as bound arguments, in the order of the two ? marks: gh_chu
        // first, then code.
        frag_login_code.database.execSQL(query,new Object[]{gh_chu,code});
    }

    /**
     * Finds undeleted items whose word column contains the text anywhere, for example "ca"
     * matching any word with "ca" inside it; the % wildcards wrap the text so the match is not
     * anchored at either end.
     */
    private ArrayList searchItems(String word){
        menuItems.clear();
        String query="SELECT code,name,unit,price1,gh_chu,sl_oder,tag,SL_tonkho,category,image"
                +" FROM menuitems where word like ? and del=0";
        Cursor cursor=frag_login_code.database.rawQuery(query,new String[]{"%"+word+"%"});
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String code=cursor.getString(0);
            String name=cursor.getString(1);
            String unit=cursor.getString(2);
            String price=cursor.getString(3);
            String gh_chu=cursor.getString(4);
            String SL_oder=cursor.getString(5);
            String tag_=cursor.getString(6);
            String SL_tonkho=cursor.getString(7);
            int category_=cursor.getInt(8);
            byte[] image=cursor.getBlob(9);
            ItemDetail item=new ItemDetail(code,name,unit,price,gh_chu,SL_oder,tag_,SL_tonkho,category_,image);
            menuItems.add(item);
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Turns the pending order into order lines: each row with sl_oder above zero gives one
     * orderitems insert for the current table, then its pending columns are cleared.
     */
    private void submitOrders(){
        String query="SELECT code,Gh_chu,SL_oder,price1 FROM menuitems where sl_oder>0";
        Cursor cursor=frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            selectedCode=cursor.getString(0);
            selectedQuantity=cursor.getString(2);
            selectedNote=cursor.getString(1);
            selectedPrice=cursor.getString(3);
            // The quantity fills both count and new, and offprice, service and accept start at 0;
            // for a row with sl_oder 3 and price1 25000 the insert gets price 25000, count 3 and
            // new 3, and time comes from SQLite datetime().
            String query1="insert into orderitems (table_code,    menuitem_code, extrainfo,   price,     offprice,  count,       service,   new,accept,time) values("
                    +frag_table_khuvuc_code.tableCode+",?,?,"+selectedPrice+",0,"+selectedQuantity+",0,"+selectedQuantity+",0,datetime())";
            // Clearing each row right after its insert keeps a second submit from inserting the
            // same lines again, since the row then fails sl_oder>0.
            String query2="update menuitems set gh_chu='',sl_oder=null where code=?";
            frag_login_code.database.execSQL(query1,new Object[]{selectedCode,selectedNote});
            frag_login_code.database.execSQL(query2,new Object[]{selectedCode});
        }
        cursor.close();
    }

    /**
     * Adds one to the dialog quantity, turning an empty field into "1" and "5" into "6"; at "99"
     * it stops so the count stays within two digits.
     */
    private void increaseQuantity(){
        String quantity = quantityText.getText().toString();
        if(quantity.equals("99"))
            return ;
        if (quantity.length() == 0) {
            quantity = "1";
        } else {
            quantity = "" + (Integer.parseInt(quantity) + 1);
        }
        quantityValue = quantity;
        quantityText.setText(quantityValue);
    }

    /**
     * Builds the note dialog once, from the view inflated in onCreateView; the long-press handlers
     * only show it, and OK commits through saveSelectedNote before closing.
     */
    private void showNoteDialog(){
        initNoteDialogViews();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(noteDialogView);
        // Non-cancelable, so the dialog closes only through its OK or cancel button.
        builder.setCancelable(false);
        noteDialog = builder.create();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelectedNote();
                noteDialog.dismiss();
            }
        });
    }

    /**
     * Loads every undeleted item with any non-null sl_oder for the preview list.
     */
    private ArrayList loadOrderedItems(){
        menuItems.clear();
        String query="SELECT code,name,unit,price1,gh_chu,sl_oder,tag,SL_tonkho,category,image"
                +" FROM menuitems where  del=0 and sl_oder is not null";
        Cursor cursor=frag_login_code.database.rawQuery(query,null);
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            String code=cursor.getString(0);
            String name=cursor.getString(1);
            String unit=cursor.getString(2);
            String price=cursor.getString(3);
            String gh_chu=cursor.getString(4);
            String SL_oder=cursor.getString(5);
            String tag_=cursor.getString(6);
            String SL_tonkho=cursor.getString(7);
            int category_=cursor.getInt(8);
            byte[] image=cursor.getBlob(9);
            ItemDetail item=new ItemDetail(code,name,unit,price,gh_chu,SL_oder,tag_,SL_tonkho,category_,image);
            menuItems.add(item);
        }
        cursor.close();
        return menuItems;
    }

    /**
     * Takes one off the dialog quantity and stops at an empty field, "0" or "00"; "1" becomes "0",
     * which saveSelectedNote later treats as removal.
     */
    private void decreaseQuantity(){
        String quantity = quantityText.getText().toString( );
        if((quantity.length() == 0 )||(quantity.equals("0"))||(quantity.equals("00")))
            return ;
        quantity = "" + (Integer.parseInt(quantity) - 1);
        quantityValue = quantity;
        quantityText.setText(quantityValue);
    }

    /**
     * Leaves the menu screen: when the search view is open, the first call only collapses it and
     * returns, and a later call does the rest.
     */
    private void returnToTableView(){
        if (!MainActivity.searchView.isIconified()) {
            MainActivity.searchView.onActionViewCollapsed();
            return;
        }
        MainActivity.actionBar.setTitle("Bàn "+frag_table_khuvuc_code.tableName);
        // The table status is reloaded before the checks below, so they see its state after any
        // submit.
        frag_table_khuvuc_code.getTableStatus(frag_table_khuvuc_code.tableCode);
        MainActivity.hideMenuItems();
        MainActivity.menuOrderLayout.setVisibility(View.GONE);
        // A green or red table goes to its order detail with the new-order item shown and the
        // save-draft item hidden, and a white one goes back to the table area under the app title.
        if((frag_table_khuvuc_code.tableStatus.equals("green"))||(frag_table_khuvuc_code.tableStatus.equals("red"))){
            MainActivity.newOdderItem.setVisible(true);
            MainActivity.saveDraftItem.setVisible(false);
            MainActivity.orderDetailFragment.fn_cttb();
            MainActivity.orderDetailLayout.setVisibility(View.VISIBLE);
        }
        if(frag_table_khuvuc_code.tableStatus.equals("white")){
            MainActivity.actionBar.setTitle(getResources().getString(R.string.TenPhanMem));
            frag_table_khuvuc_code.refreshTableStatus();
            MainActivity.tableAreaLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the first configs row with key MenuItemExtra and splits it on the pipe, which is
     * escaped because split takes a regular expression; a value "A|B|C" gives three labels.
     */
    static String[] loadExtras(){
        Cursor cursor=frag_login_code.database.rawQuery("select string from configs where key='MenuItemExtra'",null);
        cursor.moveToPosition(0);
        String[] extras = cursor.getString(0).split("\\|");
        cursor.close();
        return extras;
    }

    /**
     * True when at least one menu item has a pending quantity above zero.
     */
    private Boolean hasPendingOrders(){
        String query="SELECT code,Gh_chu,SL_oder,price1 FROM menuitems where sl_oder>0";
        Cursor cursor=frag_login_code.database.rawQuery(query,null);
        if(cursor.getCount()<1)
            return false;
        return true;
    }

    /**
     * Clears the pending quantity and note on every menu item, ignores any SQL error, then redraws
     * the current group so the rows lose their counts.
     */
    private void cancelOrders(){
        String query="update menuitems set gh_chu='',sl_oder=null";
        try {
            frag_login_code.database.execSQL(query);
        }catch (Exception e){}
        loadCategory(selectedGroupId);
    }

    /**
     * Binds the dialog widgets and their listeners; it has to run before fillSelectedItem,
     * appendNoteChoice and the quantity buttons, which use the fields set here.
     */
    void initNoteDialogViews() {
        okButton = (Button) noteDialogView.findViewById(R.id.im_ghichu_ok);
        cancelButton = (Button) noteDialogView.findViewById(R.id.image_ghichu_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteDialog.dismiss();
            }
        });
        noteButton = (Button) noteDialogView.findViewById(R.id.btn_sw_ghichu);
        noteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears both the working note and its label, so the next extra choice starts a
                // fresh note.
                noteText="";
                noteButton.setText("");
            }
        });
        noteLayout = (LinearLayout) noteDialogView.findViewById(R.id.layout_ghichu);
        priceLayout = (LinearLayout) noteDialogView.findViewById(R.id.layout_giaban);
        price1Layout = (LinearLayout) noteDialogView.findViewById(R.id.layout_giaban1);
        // Only the note section is shown; both price sections stay hidden, so this dialog edits
        // just the quantity and the note.
        noteLayout.setVisibility(View.VISIBLE);
        price1Layout.setVisibility(View.GONE);
        priceLayout.setVisibility(View.GONE);
        quantityText = (TextView) noteDialogView.findViewById(R.id.tv_soluong_ghChu);
        itemNameText = (TextView) noteDialogView.findViewById(R.id.tv_tenmon_ghchu);

        lessButton = (Button) noteDialogView.findViewById(R.id.btn_it);
        iceButton = (Button) noteDialogView.findViewById(R.id.btn_da);
        hotButton = (Button) noteDialogView.findViewById(R.id.btn_nong);
        manyButton = (Button) noteDialogView.findViewById(R.id.btn_nhieu);
        milkButton = (Button) noteDialogView.findViewById(R.id.btn_sua);
        coldButton = (Button) noteDialogView.findViewById(R.id.btn_lanh);
        noButton = (Button) noteDialogView.findViewById(R.id.btn_khong);
        sugarButton = (Button) noteDialogView.findViewById(R.id.btn_duong);
        sweetButton = (Button) noteDialogView.findViewById(R.id.btn_ngot);
        haveButton = (Button) noteDialogView.findViewById(R.id.btn_co);
        gingerButton = (Button) noteDialogView.findViewById(R.id.btn_gung);
        sourButton = (Button) noteDialogView.findViewById(R.id.btn_chua);
        incButton = (Button) noteDialogView.findViewById(R.id.btn_num_inc);
        decButton = (Button) noteDialogView.findViewById(R.id.btn_num_dec);
        Button numZeroButton = (Button) noteDialogView.findViewById(R.id.btn_num_0);
        // Each extra button appends its own current label, so changing a label through
        // updateExtraButtons changes the text it adds.
        lessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        iceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        hotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        manyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        milkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        coldButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        sugarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        sweetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        haveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        gingerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });
        sourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendNoteChoice(v);
            }
        });

        Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton;
        zeroButton = (Button) noteDialogView.findViewById(R.id.btn_0);
        oneButton = (Button) noteDialogView.findViewById(R.id.btn_1);
        twoButton = (Button) noteDialogView.findViewById(R.id.btn_2);
        threeButton = (Button) noteDialogView.findViewById(R.id.btn_3);
        fourButton = (Button) noteDialogView.findViewById(R.id.btn_4);
        fiveButton = (Button) noteDialogView.findViewById(R.id.btn_5);
        sixButton = (Button) noteDialogView.findViewById(R.id.btn_6);
        sevenButton = (Button) noteDialogView.findViewById(R.id.btn_7);
        eightButton = (Button) noteDialogView.findViewById(R.id.btn_8);
        nineButton = (Button) noteDialogView.findViewById(R.id.btn_9);
        // The minus and plus buttons change only the dialog's working quantity; nothing is written
        // until OK.
        decButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                decreaseQuantity();
            }
        });
        incButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                increaseQuantity();
            }
        });
    }

    /**
     * Redraws the list for one group: for each tag it adds a 19sp heading and a one-column grid of
     * that tag's items, both with tap and long-press handlers.
     */
    void loadCategory(int cat){
        selectedGroupId=cat;
        listContainer.removeAllViews();
        tagList=loadTagsByCategory(""+cat);
        for(int i=0;i<tagList.size();i++){
            String tag=tagList.get(i).toString();
            groupTitle=new TextView(getActivity());
            groupTitle.setTextColor(Color.BLACK);
            groupTitle.setTypeface(groupTitle.getTypeface(),Typeface.NORMAL);
            groupTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP,19);
            // A blank or whitespace-only tag gets a fixed placeholder heading instead of an empty
            // one.
            if(tag.trim().length()==0)
                groupTitle.setText("chưa xác định");
            else
                groupTitle.setText(tag);

            itemGrid=new GridExpand(getActivity());
            itemGrid.setNumColumns(1);
            // A fresh list before each load matters because the loader clears menuItems; without
            // it every grid would share one list holding only the last tag's items.
            menuItems=new ArrayList<>();
            menuItems=loadItemsByTagAndCategory(tag,""+cat);

            itemAdapter=new OrderMenuItemAdapter(getActivity(),menuItems);
            itemAdapter.notifyDataSetChanged();
            itemGrid.setAdapter(itemAdapter);
            itemGrid.setExpanded(true);

            listContainer.addView(groupTitle);
            listContainer.addView(itemGrid);

            itemGrid.setLongClickable(true);
            // A long press opens the note dialog for a row that already has a quantity; returning
            // true consumes the event so the tap handler does not also add one.
            itemGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?>parent, View view, int position, long id) {
                    highlightRow(view);
                    bindItemViews(view);
                    // A row with no quantity yet is not edited here; it must be tapped once to
                    // join the order.
                    if(selectedQuantity.equals(""))
                        return true;
                    fillSelectedItem(selectedName,selectedNote,selectedQuantity);
                    noteDialog.show();
                    return true;
                }
            });

            // A tap adds one to the row's count: text that does not parse, such as an empty field,
            // counts as 0, so "" becomes 1 and "2" becomes 3, and the new value is written to the
            // view and the database.
            itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    highlightRow(view);
                    bindItemViews(view);
                    int quantity=0;
                    try{
                        quantity=Integer.parseInt(quantityView.getText().toString());
                    }catch (Exception e){
                        quantity=0;
                    }
                    quantity=quantity+1;
                    quantityView.setText(""+quantity);
                    selectedQuantity=""+quantity;
                    saveOrderNote(selectedCode,selectedQuantity,selectedNote);
                }
            });
        }
    }

    /**
     * Appends the button's label and a space to the working note, so pressing A then B gives "A B
     * ".
     */
    void appendNoteChoice(View v){
        Button b=(Button)v;
        noteText=noteText+b.getText().toString()+" ";
        noteButton.setText(noteText);
    }

    /**
     * Shows the matches as one grid with no heading, with the same tap and long-press behaviour as
     * a group view.
     */
    public void showSearchResults(String word) {
        listContainer.removeAllViews();
        itemGrid=new GridExpand(getActivity());
        itemGrid.setNumColumns(1);
        menuItems=new ArrayList<>();
        menuItems=searchItems(word);
        itemAdapter=new OrderMenuItemAdapter(getActivity(),menuItems);
        itemAdapter.notifyDataSetChanged();
        itemGrid.setAdapter(itemAdapter);
        itemGrid.setExpanded(true);
        listContainer.addView(itemGrid);

        itemGrid.setLongClickable(true);
        itemGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?>parent, View view, int position, long id) {
                bindItemViews(view);
                highlightRow(view);
                if(selectedQuantity.equals(""))
                    return true;
                fillSelectedItem(selectedName, selectedNote, selectedQuantity);
                noteDialog.show();
                return true;
            }
        });
        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindItemViews(view);
                highlightRow(view);
                int quantity=0;
                try{
                    quantity=Integer.parseInt(quantityView.getText().toString());
                }catch (Exception e){
                    quantity=0;
                }
                quantity=quantity+1;
                quantityView.setText(""+quantity);
                selectedQuantity=""+quantity;
                saveOrderNote(selectedCode,selectedQuantity,selectedNote);
            }
        });
    }

    /**
     * Loads the row's name, note and quantity into the dialog and seeds the working values that
     * the dialog buttons then change.
     */
    public void fillSelectedItem(String name,String gh_chu,String sl_order){
        itemNameText.setText(name);
        noteButton.setText(gh_chu);
        quantityText.setText(sl_order);
        noteText = gh_chu;
        quantityValue = sl_order;
    }

    /**
     * Reads every menu group as id and name pairs for the group list, clearing the earlier result
     * first.
     */
    public ArrayList loadGroups(){
        menuGroups.clear();
        String query="SELECT id, name_group  FROM menu_group";
        Cursor cursor=frag_login_code.database.rawQuery(query,null);
        if(cursor.getCount()>0){
            for(int i=0;i<cursor.getCount();i++){
                cursor.moveToPosition(i);
                int id=cursor.getInt(0);
                String name=cursor.getString(1);
                IdLabel group=new IdLabel(id,name);
                menuGroups.add(group);
            }
        }
        return menuGroups;
    }

    /**
     * Points the static row views at the touched row and copies their text into the selected
     * fields; the handlers call it before reading or changing the selection.
     */
    void bindItemViews(View view){
        selectedItemView=view;
        codeView = (TextView) selectedItemView.findViewById(R.id.txtMaMon);
        nameView = (TextView) selectedItemView.findViewById(R.id.txtTen);
        quantityView = (TextView) selectedItemView.findViewById(R.id.txtSL_oder);
        priceView = (TextView) selectedItemView.findViewById(R.id.txtGia);
        noteView = (TextView) selectedItemView.findViewById(R.id.txtGhiChu);
        selectedNote=noteView.getText().toString();
        selectedQuantity=quantityView.getText().toString();
        selectedName=nameView.getText().toString();
        selectedCode=codeView.getText().toString();
        selectedPrice=priceView.getText().toString();
    }

    /**
     * Shows the current table's code, name and status image; a status other than green, white or
     * red leaves the image as it was and shows a warning toast.
     */
    public void refreshTableStatus() {
        tableCodeText.setText(frag_table_khuvuc_code.tableCode);
        tableNameText.setText(frag_table_khuvuc_code.tableName);
        if(frag_table_khuvuc_code.tableStatus.equals("green"))
            tableStatusImage.setImageResource(R.drawable.table_green);
        else if(frag_table_khuvuc_code.tableStatus.equals("white"))
            tableStatusImage.setImageResource(R.drawable.table_white);
        else if(frag_table_khuvuc_code.tableStatus.equals("red"))
            tableStatusImage.setImageResource(R.drawable.table_red);
        else
            Toast.makeText(getActivity(),"Cảnh báo! Sai trạng thái",Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view=inflater.inflate(R.layout.frag_menu_oder,container,false);
        noteDialogView = inflater.inflate(R.layout.dialog_ghichu,container,false);
        itemAdapter = new OrderMenuItemAdapter(getActivity(),menuItems);
        tableCodeText=(TextView)view.findViewById(R.id.tv_maBan_menu);
        tableNameText=(TextView)view.findViewById(R.id.tv_tenban_menu);
        groupList=(ListView)view.findViewById(R.id.lv_DS_nhomchinh_menu);

        tableStatusImage=(ImageView) view.findViewById(R.id.image_Table_status_menuoder);
        // Tapping the table image leaves the menu with the same status checks as
        // returnToTableView, but without touching the search view, title or menu items.
        tableStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frag_table_khuvuc_code.getTableStatus(frag_table_khuvuc_code.tableCode);
                LinearLayout mainLayout = (LinearLayout) getActivity().findViewById(R.id.id_layoutfragment_menuOder);
                mainLayout.setVisibility(View.GONE);
                if((frag_table_khuvuc_code.tableStatus.equals("green"))||(frag_table_khuvuc_code.tableStatus.equals("red"))) {
                    MainActivity.orderDetailFragment.fn_cttb();
                    MainActivity.orderDetailLayout.setVisibility(View.VISIBLE);
                }
                if(frag_table_khuvuc_code.tableStatus.equals("white")){
                    frag_table_khuvuc_code.refreshTableStatus();
                    MainActivity.tableAreaLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        previewButton=(TextView) view.findViewById(R.id.btn_preview_oder);
        previewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  showOrderPreview();
            }
        });
        listContainer=(LinearLayout)view.findViewById(R.id.Layout_Monan_menu);

        showNoteDialog();

        return view;
    }

    /**
     * Submits, redraws, then asks about cancelling; since submitOrders clears every row with
     * sl_oder above zero, hasPendingOrders is false afterwards and the screen goes straight back
     * to the table.
     */
    public void submitAndConfirmCancel() {
        submitOrders();
        loadCategory(selectedGroupId);
        confirmCancelOrders();
    }

    /**
     * Submits the pending lines and stays on the menu with the current group redrawn.
     */
    public void submitAndReload() {
        submitOrders();
        loadCategory(selectedGroupId);
    }

    /**
     * Moves the green highlight to the touched row's name, price and unit block.
     */
    void highlightRow(View view){
        if(selectedRow!=null)
            selectedRow.setBackgroundColor(Color.WHITE);
        selectedRow =(LinearLayout)view.findViewById(R.id.Ten_gia_dvt);
        selectedRow.setBackgroundColor(Color.GREEN);
    }

    /**
     * Gives button i the label at index i for i from 0 to 11; labels past the twelfth are ignored,
     * and with fewer labels the remaining buttons keep their earlier text.
     */
    public void updateExtraButtons(){
        extraNames= loadExtras();
        for(int i=0;i<extraNames.length;i++){
            if(i==0)lessButton.setText(extraNames[i]);
            if(i==1)iceButton.setText(extraNames[i]);
            if(i==2)hotButton.setText(extraNames[i]);
            if(i==3)manyButton.setText(extraNames[i]);
            if(i==4)milkButton.setText(extraNames[i]);
            if(i==5)coldButton.setText(extraNames[i]);
            if(i==6)noButton.setText(extraNames[i]);
            if(i==7)sugarButton.setText(extraNames[i]);
            if(i==8)sweetButton.setText(extraNames[i]);
            if(i==9)haveButton.setText(extraNames[i]);
            if(i==10)gingerButton.setText(extraNames[i]);
            if(i==11)sourButton.setText(extraNames[i]);
        }
    }

    /**
     * Shows only the pending items, reusing itemGrid and groupTitle from an earlier list build;
     * groupTitle is created only by loadCategory, so a group must have been loaded first.
     */
    void showOrderPreview(){
        listContainer.removeAllViews();
        menuItems=new ArrayList<>();
        menuItems=loadOrderedItems();
        itemAdapter=new OrderMenuItemAdapter(getActivity(),menuItems);
        itemAdapter.notifyDataSetChanged();
        itemGrid.setAdapter(itemAdapter);
        itemGrid.setExpanded(true);

        // removeAllViews above has detached both views from the container, so they can be added
        // again here.
        listContainer.addView(groupTitle);
        groupTitle.setText("Các món đang Oder");
        listContainer.addView(itemGrid);

        itemGrid.setLongClickable(true);
        // In this list a long press and a tap do not call highlightRow, so the earlier highlight
        // stays where it was.
        itemGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?>parent, View view, int position, long id) {
                bindItemViews(view);
                if(selectedQuantity.equals(""))
                    return true;
                fillSelectedItem(selectedName,selectedNote,selectedQuantity);
                noteDialog.show();
                return true;
            }
        });

        itemGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bindItemViews(view);
                int quantity=0;
                try{
                    quantity=Integer.parseInt(quantityView.getText().toString());
                }catch (Exception e){
                    quantity=0;
                }
                quantity=quantity+1;
                quantityView.setText(""+quantity);
                selectedQuantity=""+quantity;
                saveOrderNote(selectedCode,selectedQuantity,selectedNote);
            }
        });
        // Reloads the extra labels from the config each time the preview opens.
        updateExtraButtons();
    }

    /**
     * Fills the group list, refreshing the extra labels first, and opens the first group so the
     * menu is not blank.
     */
    public void loadGroupList(){
        updateExtraButtons();
        ArrayList<IdLabel> items=loadGroups();
        categoryAdapter=new CategoryOrderAdapter(getActivity(),items);
        groupList.setAdapter(categoryAdapter);
        categoryAdapter.notifyDataSetChanged();

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group id comes from the number shown in the row, and the title from the name
                // shown beside it.
                TextView stt=(TextView) view.findViewById(R.id.tv_stt_category_oder);
                TextView tag=(TextView)view.findViewById(R.id.tv_ten_Category_oder);
                String tagName=tag.getText().toString();
                MainActivity.actionBar.setTitle(tagName);
                loadCategory(Integer.parseInt(stt.getText().toString()));
            }
        });
        if(items.size()>0)
            loadCategory(items.get(0).id);
    }

    /**
     * With pending items it asks before clearing them: the negative button cancels all pending
     * items and leaves, and the positive one only closes the dialog; with nothing pending it
     * leaves at once.
     */
    public void confirmCancelOrders() {
        if(hasPendingOrders()){
            AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
            builder.setCancelable(false);
            builder.setTitle("Xóa");
            builder.setMessage("Hủy món đang order");
            builder.setIcon(R.drawable.ic_icon);
            builder.setNegativeButton("Có", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelOrders();
                    dialog.dismiss();
                    returnToTableView();
                }
            });
            builder.setPositiveButton("Không", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog=builder.create();
            alertDialog.show();
        }
        else
            returnToTableView();
    }

    /**
     * Commits the dialog: the working quantity and note go to the selected row's views, to the
     * static selection and to the item's database row.
     */
    void saveSelectedNote(){
        // a quantity of 0 takes the item out of the order
        if(quantityValue.equals("0")){
            quantityValue="";
            noteText="";
        }
        quantityView.setText(quantityValue);
        noteView.setText(noteText);
        selectedQuantity=quantityValue;
        selectedNote=noteText;
        saveOrderNote(selectedCode,selectedQuantity,selectedNote);
    }
}
