/*
 * Manages the menu_group table from a list screen. onCreateView inflates the list and a separate
 * option dialog view and wires tap and long-press handlers. setupDialogListeners then binds that
 * view's widgets and builds one non-cancelable AlertDialog, which is reused for add, rename and
 * delete. A tap stores the row's name and id, hands them to MainActivity.subCategoryFragment and
 * swaps the visible layouts. A long press stores the same pair and opens the dialog in
 * choose-mode. Save handlers validate input, call insertGroup, updateGroup or deleteGroup against
 * the static frag_login_code.database, and on success call reloadGroups and dismiss. selectedName
 * and selectedId are shared between the list handlers and the dialog handlers, so the dialog acts
 * on whichever row was pressed last.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.CategoryOrderAdapter;
import com.example.nhat64.bigbuy2009017.model.IdLabel;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_manager_nhom_loai_code extends Fragment {
    LinearLayout addButtonLayout;
    LinearLayout deleteButtonLayout;
    TextView deleteNameText;
    LinearLayout updateButtonLayout;
    LinearLayout addLayout;
    LinearLayout deleteLayout;
    LinearLayout updateLayout;
    EditText addNameInput;
    EditText editNameInput;
    Button closeButton;
    Button cancelAddButton;
    Button cancelUpdateButton;
    Button cancelDeleteButton;
    Button saveAddButton;
    Button saveUpdateButton;
    Button saveDeleteButton;
    /**
     * Hold the last trimmed text read by the rename and add save handlers; they start as "" and
     * are overwritten on each save click.
     */
    String updatedName = "";
    String addedName = "";
    /**
     * Set by both list handlers and read by the dialog handlers. They stay null until a row is
     * pressed, and selectedId always passes through Integer.parseInt first, so it is a plain
     * decimal string.
     */
    String selectedName;
    String selectedId;
    ListView groupListView;
    AlertDialog dialog;
    View dialogView;
    RadioButton deleteRadio;
    RadioButton changeNameRadio;
    /**
     * One list object reused by loadGroups, which clears and refills it on every call and returns
     * this same instance.
     */
    ArrayList<IdLabel> groups = new ArrayList<>();

    public frag_manager_nhom_loai_code() {
    }

    /**
     * Needs dialogView to be inflated already, which is why onCreateView calls it last. It finds
     * every dialog widget, attaches all listeners and finally creates the single dialog instance
     * used by showAddDialog and the long-press handler.
     */
    private void setupDialogListeners() {
        deleteRadio = (RadioButton) dialogView.findViewById(R.id.radio_deleteMain);
        changeNameRadio = (RadioButton) dialogView.findViewById(R.id.radio_changenameMain);
        addNameInput = (EditText) dialogView.findViewById(R.id.edt_add_category);
        editNameInput = (EditText) dialogView.findViewById(R.id.edt_sua_category);
        deleteNameText = (TextView) dialogView.findViewById(R.id.edt_xoa_category);
        addButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_addCategory);
        deleteButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_deleteCategory);
        updateButtonLayout = (LinearLayout) dialogView.findViewById(R.id.layout_button_updateCategory);
        closeButton = (Button) dialogView.findViewById(R.id.btn_close_dlogCategory);
        saveUpdateButton = (Button) dialogView.findViewById(R.id.btn_save_update_category);
        saveAddButton = (Button) dialogView.findViewById(R.id.btn_save_add_category);
        saveDeleteButton = (Button) dialogView.findViewById(R.id.btn_save_delete_category);
        cancelAddButton = (Button) dialogView.findViewById(R.id.btn_huy_add_category);
        cancelUpdateButton = (Button) dialogView.findViewById(R.id.btn_huy_update_category);
        cancelDeleteButton = (Button) dialogView.findViewById(R.id.btn_huy_xoa_category);
        addLayout = (LinearLayout) dialogView.findViewById(R.id.layout_them_category);
        deleteLayout = (LinearLayout) dialogView.findViewById(R.id.layout_xoa_category);
        updateLayout = (LinearLayout) dialogView.findViewById(R.id.layout_sua_category);
        // Picking delete hides the rename button row and reveals the delete panel. It refills the
        // name from selectedName because clearDialogFields blanked it when the dialog opened.
        deleteRadio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateButtonLayout.setVisibility(View.GONE);
                deleteLayout.setVisibility(View.VISIBLE);
                deleteNameText.setText(selectedName);
            }
        });
        // Picking rename mirrors the delete radio: it hides the delete button row, shows the edit
        // panel and prefills the input with the current name.
        changeNameRadio.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteButtonLayout.setVisibility(View.GONE);
                updateLayout.setVisibility(View.VISIBLE);
                editNameInput.setText(selectedName);
            }
        });
        saveUpdateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty. For example "   " becomes
                // "", so the else branch is skipped, a toast is shown and the dialog stays open.
                updatedName = editNameInput.getText().toString().trim();
                String msg;
                if (updatedName.length() == 0) {
                    msg = "T\u00ean nh\u00f3m h\u00e0ng kh\u00f4ng ph\u00f9 h\u1ee3p";
                    Toast.makeText(
                            getActivity(),
                            msg,
                            Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // updateGroup returns false only when execSQL throws. In that case the dialog
                    // stays open with a toast, so the user can retry without retyping.
                    boolean result = updateGroup(updatedName, selectedId);
                    if (result) {
                        // Reload runs before dismiss so the list already shows the new name when
                        // the dialog closes.
                        reloadGroups();
                        dialog.dismiss();
                    } else {
                        msg = "U";
                        msg += "p";
                        msg += "d";
                        msg += "a";
                        msg += "t";
                        msg += "e";
                        msg += " ";
                        msg += "e";
                        msg += "r";
                        msg += "r";
                        msg += "o";
                        msg += "r";
                        Toast.makeText(
                                getActivity(),
                                msg,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
        saveAddButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addedName = addNameInput.getText().toString().trim();
                if (addedName.length() > 0) {
                    // Only the name is passed, so the id column is left to the table's own
                    // default.
                    boolean result = insertGroup(addedName);
                    if (result) {
                        reloadGroups();
                        dialog.dismiss();
                    } else {
                        String msg;
                        msg = "Kh";
                        msg += "\u00f4";
                        msg += "n";
                        msg += "g";
                        msg += " ";
                        msg += "th";
                        msg += "\u00ea";
                        msg += "m";
                        msg += " ";
                        msg += "d";
                        msg += "u";
                        msg += "o";
                        msg += "c";
                        Toast.makeText(
                                getActivity(),
                                msg,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // Reached when the trimmed name is empty. Nothing is written and the dialog
                    // stays open.
                    String msg;
                    msg = "T";
                    msg += "\u00ea";
                    msg += "n";
                    msg += " ";
                    msg += "Table";
                    msg += " ";
                    msg += "kh";
                    msg += "\u00f4";
                    msg += "ng";
                    msg += " ";
                    msg += "hop";
                    msg += " ";
                    msg += "l";
                    msg += "\u1ec7";
                    Toast.makeText(
                            getActivity(),
                            msg,
                            Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        saveDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blocks deleting a group that still has menu items. When any menuitems row has
                // category equal to selectedId, the message goes into the dialog's name text
                // instead of a toast, and no row is deleted.
                boolean status = isGroupEmpty(selectedId);
                if (status == false) {
                    String msg;
                    msg = "X\u00f3a c\u00e1c m\u00f3n trong nh\u00f3m n\u00e0y tr\u01b0\u1edbc!";
                    deleteNameText.setText(msg);
                } else {
                    boolean result = deleteGroup(selectedId);
                    if (result == true) {
                        reloadGroups();
                        dialog.dismiss();
                    } else {
                        String msg;
                        msg = "H";
                        msg += "i";
                        msg += "d";
                        msg += "e";
                        msg += "n";
                        msg += " ";
                        msg += "e";
                        msg += "r";
                        msg += "r";
                        msg += "o";
                        msg += "r";
                        Toast.makeText(
                                getActivity(),
                                msg,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
        // Cancel and close only dismiss. No state is reset here, because clearDialogFields resets
        // the dialog the next time it is opened.
        cancelUpdateButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelAddButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelDeleteButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new
                AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        dialog = builder.create();
        // With cancel disabled, back and outside taps do not close the dialog. It closes only
        // through these four buttons or after a successful save.
        dialog.setCancelable(false);
    }

    /**
     * Builds a fresh adapter over loadGroups' list on every call. It needs groupListView, so it
     * works only after onCreateView has run.
     */
    public void reloadGroups() {
        CategoryOrderAdapter adapter = new CategoryOrderAdapter(getActivity(), loadGroups());
        groupListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * The id is appended to the SQL text: groupId "7" gives "delete from menu_group where id=7".
     * Any exception from execSQL is caught and reported as false.
     */
    public boolean deleteGroup(String groupId) {
        String query;
        query = "delete from menu_group where id=";
        try {
            frag_login_code.database.execSQL(query + groupId);
            // Runs only when execSQL did not throw, so a failed write never bumps the category
            // version.
            com.example.nhat64.bigbuy2009017.Library.DatabaseHelper.incrementCategoryVersion();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public boolean updateGroup(String newName, String groupId) {
        String query;
        // The name is bound through ? while the id is concatenated; for example groupId "7" ends
        // the statement with "where id=7".
        query = "update menu_group set name_group =? where id=" + groupId;
        try {
            frag_login_code.database.execSQL(query, new Object[]{newName});
            com.example.nhat64.bigbuy2009017.Library.DatabaseHelper.incrementCategoryVersion();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns from the category manager to the settings layout: it hides the menu items, sets the
     * settings title, shows setupLayout and hides categoryManagerLayout.
     */
    public void openSettingsScreen() {
        MainActivity.hideMenuItems();
        MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat));
        MainActivity.setupLayout.setVisibility(View.VISIBLE);
        MainActivity.categoryManagerLayout.setVisibility(View.GONE);
    }

    /**
     * Same pattern as updateGroup: the name is bound as a parameter, and the version bump happens
     * only when the insert did not throw.
     */
    public boolean insertGroup(String nhomcha) {
        String query;
        query = "insert into menu_group (name_group) values(?)";
        try {
            frag_login_code.database.execSQL(query, new Object[]{nhomcha});
            com.example.nhat64.bigbuy2009017.Library.DatabaseHelper.incrementCategoryVersion();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Walks the cursor by position over getCount rows, reading column 0 as the int id and column 1
     * as the name. An empty table leaves the shared list empty.
     */
    public ArrayList<IdLabel> loadGroups() {
        groups.clear();
        String query = "SELECT id, name_group  FROM menu_group";
        Cursor cursor = frag_login_code.database.rawQuery(query, null);
        int count = cursor.getCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                int groupId = cursor.getInt(0);
                String tenNhom = cursor.getString(1);
                groups.add(new IdLabel(groupId, tenNhom));
            }
        }
        cursor.close();
        return groups;
    }

    // True when no menu item belongs to this group
    boolean isGroupEmpty(String groupId) {
        // groupId is concatenated into the query; callers pass selectedId, which parseInt has
        // already reduced to digits. Only the row count is used, and any count above zero means
        // the group is not empty.
        String query = "select category from menuitems  where category=" + groupId;
        Cursor cursor = frag_login_code.database.rawQuery(query, null);
        int count = cursor.getCount();
        cursor.close();
        if (count > 0)
            return false;
        return true;
    }

    /**
     * Hides all six mode layouts and blanks the three name fields. Each caller then reveals only
     * the layouts for its own mode.
     */
    void clearDialogFields() {
        updateButtonLayout.setVisibility(View.GONE);
        addButtonLayout.setVisibility(View.GONE);
        deleteButtonLayout.setVisibility(View.GONE);
        updateLayout.setVisibility(View.GONE);
        addLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        addNameInput.setText("");
        editNameInput.setText("");
        deleteNameText.setText("");
    }

    /**
     * Resets the dialog, then reveals only the add buttons and add panel before showing it. It
     * depends on setupDialogListeners having created the dialog.
     */
    public void showAddDialog() {
        clearDialogFields();
        addButtonLayout.setVisibility(View.VISIBLE);
        addLayout.setVisibility(View.VISIBLE);
        dialog.show();
        String them = "th";
        them += "e";
        them += "m";
        Toast.makeText(getActivity(), them + " " + "nhom", Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Both layouts are inflated without attaching. The root is returned to the fragment
        // manager, and dialogView is later handed to AlertDialog.Builder.
        View rootView = inflater.inflate(R.layout.frag_setup_nhom_loai,
                container, false);
        dialogView = inflater.inflate(R.layout.dialog_option_category,
                container, false);
        groupListView = (ListView) rootView
                .findViewById(R.id.lv_Ten_nhom_chinh_manager);
        groupListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view,
                                            int position, long id) {
                        TextView ten = (TextView) view
                                .findViewById(R.id.tv_ten_Category_oder);
                        TextView stt = (TextView) view
                                .findViewById(R.id.tv_stt_category_oder);
                        // The static screent_tittle on frag_sua_mon_code is set here on a tap,
                        // but not on a long press.
                        selectedName = ten.getText().toString().trim();
                        frag_sua_mon_code.screent_tittle = selectedName;
                        selectedId = stt.getText().toString().trim();
                        // The round trip through Integer.parseInt normalizes the id, for example
                        // "007" becomes "7". Text that is not an integer throws
                        // NumberFormatException out of this handler.
                        selectedId = "" + Integer.parseInt(selectedId);
                        // Passes the name and normalized id on, then sets the title and menu items
                        // and swaps categoryManagerLayout for subCategoryManagerLayout.
                        MainActivity.subCategoryFragment.showSubGroupView(selectedName, selectedId);
                        MainActivity.actionBar.setTitle(selectedName);
                        MainActivity.hideMenuItems();
                        MainActivity.newItemToCategory.setVisible(true);
                        MainActivity.subCategoryManagerLayout.setVisibility(View.VISIBLE);
                        MainActivity.categoryManagerLayout.setVisibility(View.GONE);
                    }

                });
        groupListView
                .setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view,
                                                   int position, long id) {
                        TextView tenNhom = (TextView) view
                                .findViewById(R.id.tv_ten_Category_oder);
                        TextView sttNhom = (TextView) view
                                .findViewById(R.id.tv_stt_category_oder);
                        selectedName = tenNhom.getText().toString().trim();
                        selectedId = sttNhom.getText().toString().trim();
                        selectedId = "" + Integer.parseInt(selectedId);
                        deleteNameText.setText(selectedName);
                        editNameInput.setText(selectedName);
                        // This call blanks the two fields just filled, so the name the user sees
                        // comes from the radio handlers, which reread selectedName.
                        clearDialogFields();
                        // Only the two choice button rows are visible at first. No edit or delete
                        // panel appears until a radio is picked.
                        updateButtonLayout.setVisibility(View.VISIBLE);
                        deleteButtonLayout.setVisibility(View.VISIBLE);
                        dialog.show();
                        // Returning true consumes the long press, so the tap handler does not also
                        // run for the same touch.
                        return true;
                    }
                });
        // Runs before any row can be pressed, so dialog is never null inside the list handlers.
        setupDialogListeners();
        return rootView;
    }
}
