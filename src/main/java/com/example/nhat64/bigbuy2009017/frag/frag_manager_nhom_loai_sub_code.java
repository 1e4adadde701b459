/*
 * Shows the menu items of one group, split into sub-groups by their tag, and offers delete or edit
 * for a tapped item. showSubGroupView stores the group's name and id in two header TextViews and
 * calls loadSubGroups. loadSubGroups queries the distinct tags for that category and, for each
 * tag, adds a header row and a GridExpand filled by loadItems. Tapping a grid cell runs
 * showEditItemDialog, which copies the cell's values into fields and a static view and shows the
 * non-cancelable dialog built in setupDialog. The delete path calls deleteItem and rebuilds the
 * grids, while the edit path hands the stored fields to frag_sua_mon_code. Later calls reread the
 * group id and title from the header TextViews.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.GridExpand;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.OrderMenuItemAdapter;
import com.example.nhat64.bigbuy2009017.model.ItemDetail;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_manager_nhom_loai_sub_code extends Fragment {
    LinearLayout itemsContainer;
    TextView groupTitle;
    TextView groupNumberText;
    /**
     * itemName, itemCode, itemUnit, subGroupName and itemPrice are filled by showEditItemDialog
     * from the last tapped cell and read by the edit and delete handlers.
     */
    String itemName;
    String itemCode;
    String itemUnit;
    String subGroupName;
    String itemPrice;
    AlertDialog itemDialog;
    View dialogView;
    RadioButton deleteRadio;
    RadioButton editRadio;
    GridExpand itemGrid;
    LinearLayout deleteButtonLayout;
    LinearLayout editButtonLayout;
    LinearLayout deleteLayout;
    OrderMenuItemAdapter itemAdapter;
    Button saveDeleteButton;
    Button cancelDeleteButton;
    TextView deleteNameText;
    Button closeButton;
    /**
     * Replaced by a fresh list for each tag in loadSubGroups, so every grid's adapter keeps its
     * own list.
     */
    ArrayList<ItemDetail> items = new ArrayList<ItemDetail>();
    static View selectedItemView;

    /**
     * Binds tag and category as parameters and keeps only rows with del=0. It clears the items
     * field, fills that same object and returns it; when no rows match, the cleared list is
     * returned.
     */
    private ArrayList loadItems(String tag, String category) {
        Cursor cursor;
        int count;
        String query;
        items.clear();
        query = "SELECT code,name,unit,price1,gh_chu,sl_oder,tag,SL_tonkho,category,image FROM menuitems where tag=?"
                + " and del=0 and category=?";
        cursor = frag_login_code.database.rawQuery(query, new String[]{tag, category});
        count = cursor.getCount();
        if (count == 0) {
            cursor.close();
            return items;
        }
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            String code = cursor.getString(0);
            String name = cursor.getString(1);
            String unit = cursor.getString(2);
            String price = cursor.getString(3);
            String ghchu = cursor.getString(4);
            String slord = cursor.getString(5);
            String smloai = cursor.getString(6);
            String SLtonkh = cursor.getString(7);
            // category is read as an int and image as a raw blob; the other eight columns are read
            // as strings in query order.
            int loai = cursor.getInt(8);
            byte[] image = cursor.getBlob(9);
            items.add(new ItemDetail(code, name, unit, price, ghchu, slord, smloai,
                    SLtonkh, loai, image));
        }
        cursor.close();
        return items;
    }

    /**
     * The category is concatenated into the query, so "7" gives "where category=7". With no ORDER
     * BY, header order follows whatever order the query returns.
     */
    private ArrayList loadSubGroupTags(String category) {
        String query;
        Cursor cursor;
        int count;
        query = "SELECT distinct tag FROM menuitems where category=" + category;
        ArrayList tags = new ArrayList<String>();
        cursor = frag_login_code.database.rawQuery(query, null);
        count = cursor.getCount();
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            tags.add(cursor.getString(0));
        }
        cursor.close();
        return tags;
    }

    /**
     * Needs dialogView to be inflated first, and onCreateView calls it right after inflating. It
     * binds the widgets, attaches the listeners and creates itemDialog once.
     */
    private void setupDialog() {
        deleteRadio = (RadioButton) dialogView.findViewById(R.id.radio_xoaMon);
        editRadio = (RadioButton) dialogView.findViewById(R.id.radio_suaMon);
        deleteNameText = (TextView) dialogView.findViewById(R.id.edt_tenMon_xoa);
        deleteButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_xoa_Mon);
        editButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_sua_Mon);
        closeButton = (Button) dialogView.findViewById(R.id.btn_close_dlogMon);
        saveDeleteButton = (Button) dialogView.findViewById(R.id.btn_save_xoa_Mon);
        cancelDeleteButton = (Button) dialogView.findViewById(R.id.btn_huy_xoa_Mon);
        deleteLayout = (LinearLayout) dialogView.findViewById(R.id.layout_xoa_Mon);
        // Hides the edit button row and reveals the delete panel. The item name is already in
        // deleteNameText from showEditItemDialog.
        deleteRadio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editButtonLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
            }
        });
        // Leaves this screen for the edit-dish layout. The group title and id come from the header
        // TextViews, and the item values come from the fields set on the last tap.
        editRadio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = "S";
                msg += "\u1eeda";
                msg += " ";
                msg += "m\u00f3n";

                MainActivity.actionBar.setTitle(msg);
                MainActivity.hideMenuItems();
                MainActivity.subCategoryManagerLayout.setVisibility(View.GONE);
                MainActivity.editDishLayout.setVisibility(View.VISIBLE);
                String topTitle = groupTitle.getText().toString().trim();
                String topStt = groupNumberText.getText().toString().trim();
                frag_sua_mon_code.FillItem_2_Edit(topTitle, topStt, subGroupName, itemCode, itemName,
                        itemUnit, itemPrice);
                itemDialog.dismiss();
            }
        });
        saveDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteItem returns false both when a payment references the code and when
                // execSQL throws. Both cases show the same toast and keep the dialog open.
                boolean result = deleteItem(itemCode);
                if (result) {
                    itemDialog.dismiss();
                    // Rebuilds every sub-group grid using the id stored in groupNumberText by
                    // showSubGroupView.
                    loadSubGroups(groupNumberText.getText().toString());
                } else {
                    String msg;
                    msg = "Kh";
                    msg += "\u00f4ng";
                    msg += " ";
                    msg += "x";
                    msg += "\u00f3";
                    msg += "a";
                    msg += " ";
                    msg += "\u0111\u01b0\u1ee3";
                    msg += "c";
                    msg += "!";
                    Toast.makeText(
                            getActivity(),
                            msg,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        // Cancel and close only dismiss; showEditItemDialog resets the layouts on the next open.
        cancelDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        itemDialog = builder.create();
        // Back and outside taps do not close itemDialog; only the buttons or a successful action
        // do.
        itemDialog.setCancelable(false);
    }

    public frag_manager_nhom_loai_sub_code() {
    }

    /**
     * Returns to the category manager: it sets the title, shows only newCategoryItem, and swaps
     * subCategoryManagerLayout for categoryManagerLayout.
     */
    public void showItemGroupScreen() {
        String msg;
        msg = "Nh";
        msg += "\u00f3";
        msg += "m";
        msg += " ";
        msg += "m";
        msg += "\u00f3n";
        MainActivity.actionBar.setTitle(msg);
        MainActivity.hideMenuItems();
        MainActivity.newCategoryItem.setVisible(true);
        MainActivity.categoryManagerLayout.setVisibility(View.VISIBLE);
        MainActivity.subCategoryManagerLayout.setVisibility(View.GONE);
    }

    /**
     * The tapped cell must contain these view ids, and its image drawable must be a
     * BitmapDrawable, otherwise the cast throws ClassCastException.
     */
    void showEditItemDialog(View v) {
        selectedItemView = v;
        itemCode = ((TextView) selectedItemView.findViewById(R.id.txtMaMon))
                .getText().toString().trim();
        TextView tenMonView = (TextView) selectedItemView
                .findViewById(R.id.txtTen);
        itemName = tenMonView.getText().toString().trim();
        deleteNameText.setText(tenMonView.getText().toString());
        itemPrice = ((TextView) selectedItemView.findViewById(R.id.txtGia))
                .getText().toString().trim();
        itemUnit = ((TextView) selectedItemView.findViewById(R.id.txtDvt))
                .getText().toString().trim();
        subGroupName = ((TextView) selectedItemView
                .findViewById(R.id.txt_nhomcon)).getText().toString().trim();
        ImageView img = (ImageView) selectedItemView
                .findViewById(R.id.img_menu_item);
        // Copies the bitmap straight into the edit screen's image view, since FillItem_2_Edit
        // receives only text values.
        frag_sua_mon_code.mFragMenuSuaimg.setImageBitmap(((BitmapDrawable) img
                .getDrawable()).getBitmap());
        // Starts with all panels hidden, then shows just the edit and delete button rows until a
        // radio is chosen.
        hideEditLayouts();
        editButtonLayout.setVisibility(View.VISIBLE);
        deleteButtonLayout.setVisibility(View.VISIBLE);
        deleteNameText.setText(itemName);
        itemDialog.show();
    }

    /**
     * Clears the container, then for each tag appends a header view followed by its grid, in the
     * same order as the tags.
     */
    public void loadSubGroups(String category) {
        itemsContainer.removeAllViews();
        ArrayList tags = loadSubGroupTags(category);
        for (int i = 0; i < tags.size(); i++) {
            View list = LayoutInflater.from(getActivity())
                    .inflate(R.layout.item_templet_1, null);
            TextView nhomcha = (TextView) list
                    .findViewById(R.id.radio_ten_khuvuc);
            String nhomcon = tags.get(i).toString();
            // A whitespace-only tag gets a blank header, but the untrimmed tag is still used in
            // the loadItems query, so the match stays exact.
            if (nhomcon.trim().length() == 0) {
                nhomcha.setText("");
            } else {
                nhomcha.setText(nhomcon);
            }
            itemGrid = new GridExpand(getActivity());
            itemAdapter = new OrderMenuItemAdapter(
                    getActivity(), items);
            itemAdapter.notifyDataSetChanged();
            // A new list is assigned before loadItems clears the field. Otherwise the clear would
            // empty the list already held by the previous tag's adapter.
            items = new ArrayList<ItemDetail>();
            items = loadItems(nhomcon, category);
            itemAdapter = new OrderMenuItemAdapter(
                    getActivity(), items);
            itemAdapter.notifyDataSetChanged();
            itemGrid.setAdapter(itemAdapter);
            itemGrid.setExpanded(true);
            // Each grid gets its own listener, and all of them route taps into showEditItemDialog.
            itemGrid.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(
                        android.widget.AdapterView<?> parent, View view,
                        int position, long id) {
                    showEditItemDialog(view);
                }
            });
            itemsContainer.addView(list);
            itemsContainer.addView(itemGrid);
        }
    }

    /**
     * Stores the id and title in the header views before loading, because the edit and delete
     * paths read them back from there.
     */
    public void showSubGroupView(String ten, String maNhom) {
        itemsContainer.removeAllViews();
        groupNumberText.setText(maNhom);
        groupTitle.setText(ten);
        loadSubGroups(maNhom);
    }

    /**
     * Hides the two button rows and the delete panel; the radio handlers later reveal the chosen
     * panel.
     */
    void hideEditLayouts() {
        editButtonLayout.setVisibility(View.GONE);
        deleteButtonLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
    }

    // True when no payment record contains this item code
    boolean isItemUnused(String ma) {
        String query = "select item_codes from pays where item_codes like ?";
        // The code is wrapped in commas, so "A1" becomes "%,A1,%". This matches ",B2,A1," but not
        // "A1,B2," because a code at the very start needs a leading comma to be found.
        Cursor cursor = frag_login_code.database.rawQuery(query, new String[]{"%," + ma + ",%"});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0)
            return false;
        return true;
    }

    /**
     * Resets the preview to the placeholder image, shows the create-dish layout and passes the
     * current group title and id from the header views.
     */
    public void openItemDetails() {
        frag_create_new_mon_code.imagePreview
                .setImageResource(R.drawable.noitem);
        MainActivity.subCategoryManagerLayout.setVisibility(View.GONE);
        MainActivity.createDishLayout.setVisibility(View.VISIBLE);
        MainActivity.createDishFragment.setCategory(groupTitle.getText()
                .toString().trim(), groupNumberText.getText()
                .toString().trim());
    }

    /**
     * Deletes only when no payment references the code. A referenced item, or any exception,
     * returns false. incrementMenuVersion runs only after a successful delete.
     */
    public boolean deleteItem(String code) {
        if (isItemUnused(code) == true) {
            String query;
            // Removes the row outright by code, whatever its del flag, while loadItems lists only
            // rows with del=0.
            query = "delete from menuitems  where code=?";
            try {
                frag_login_code.database.execSQL(query, new Object[]{code});
                com.example.nhat64.bigbuy2009017.Library.DatabaseHelper.incrementMenuVersion();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // All three views are found here before any other method uses them, so showSubGroupView
        // and loadSubGroups depend on this having run.
        View rootView = inflater.inflate(R.layout.frag_setup_nhom_loai_sub,
                container, false);
        groupTitle = (TextView) rootView
                .findViewById(R.id.tv_title_tennhom);
        groupNumberText = (TextView) rootView.findViewById(R.id.tv_title_STT);
        itemsContainer = (LinearLayout) rootView
                .findViewById(R.id.Layout_Monan_setup);
        dialogView = inflater.inflate(R.layout.dialog_option_mon, container,
                false);
        // Called only after dialogView is inflated, because setupDialog looks up every dialog
        // widget inside it.
        setupDialog();
        return rootView;
    }
}
