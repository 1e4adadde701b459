/*
 * Settings screen that lists the rows of the users table and adds new users through a dialog.
 * onCreateView inflates the layout and keeps the list view, which loadUsers then fills, so
 * loadUsers needs onCreateView to have run first. showAddForm reads four fields from the dialog
 * and hands them to saveUser, which checks them and inserts a row; only a successful insert
 * reloads the list. Every query goes through the database held statically by frag_login_code, and
 * goBack switches MainActivity's shared layouts back to the setup screen.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.UserAdapter;
import com.example.nhat64.bigbuy2009017.model.UserItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_create_new_user_code extends Fragment {
    ListView userList;

    // The role column shows the permission digits of users.type
    public void loadUsers(){
        ArrayList<UserItem> users = new ArrayList<UserItem>();
        // The five columns are read by index 0 to 4 in the same order as the UserItem
        // constructor's arguments, and rows are sorted by code.
        Cursor c = frag_login_code.database.rawQuery("select code,name,user,type,pass from users order by code", null);
        // Each index is visited once, so an empty table gives an empty list and an empty adapter
        // rather than an error.
        for (int i = 0; i < c.getCount(); i++){ c.moveToPosition(i);
            users.add(new UserItem(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4))); }
        c.close();
        userList.setAdapter(new UserAdapter(getActivity(), users));
    }
    // Login and password must be filled and the login unused; permissions are the digits 1-6 kept in users.type
    boolean saveUser(String name, String user, String pass, String type){
        if (user.length()==0 || pass.length()==0){ Toast.makeText(getActivity(),"Tên / mật khẩu không hợp lệ", Toast.LENGTH_SHORT).show(); return false; }
        // The login is passed as a bound argument and must match exactly for it to count as used.
        Cursor c = frag_login_code.database.rawQuery("select code from users where user=?", new String[]{user});
        boolean used = c.getCount() > 0; c.close();
        if (used){ Toast.makeText(getActivity(),"Tên đăng nhập đã tồn tại", Toast.LENGTH_SHORT).show(); return false; }
        // Areas starts as an empty string.
        frag_login_code.database.execSQL("insert into users (name,user,pass,type,areas) values (?,?,?,?,?)", new Object[]{name, user, pass, type, ""});
        return true;
    }
    public void showAddForm(){
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_user, null);
        new AlertDialog.Builder(getActivity()).setTitle("Thêm người dùng").setView(form)
                .setPositiveButton("Lưu", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {
                    // The dialog closes whichever way saveUser returns; on a refusal the toast
                    // gives the reason and the list stays as it was.
                    if (saveUser(((EditText) form.findViewById(R.id.edt_user_fullname)).getText().toString(),
                            ((EditText) form.findViewById(R.id.edt_user_username)).getText().toString(),
                            ((EditText) form.findViewById(R.id.edt_user_password)).getText().toString(),
                            ((EditText) form.findViewById(R.id.edt_user_type)).getText().toString())) loadUsers(); }})
                .setNegativeButton("Hủy", null).show();
    }
    public void goBack(){
        // The setup layout is made visible before this layout is hidden, with the setup title and
        // with the menu items hidden.
        MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat)); MainActivity.hideMenuItems(); MainActivity.setupLayout.setVisibility(View.VISIBLE);
        MainActivity.createUserLayout.setVisibility(View.GONE);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View D = inflater.inflate(R.layout.frag_setup_user, container, false);
        userList = (ListView) D.findViewById(R.id.lv_users);
        return D;
    }
}
