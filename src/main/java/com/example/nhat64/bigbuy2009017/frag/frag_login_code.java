/*
 * Shows the login form, opens the app database into the static database field and checks the
 * entered name and password against the users table. Saved credentials live in the configs row
 * whose number is 8888: loadSavedCredentials fills the form from it and saveCredentials overwrites
 * it, and the remember box decides whether a successful login is stored or the row is cleared. A
 * successful login publishes the user to currentUser and MainActivity's static fields, loads the
 * license through LicenseUtil and swaps the login layout for the dashboard. Other fragments, such
 * as the notes screen, query through the static database field, so onCreateView must run before
 * their queries.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.UserSession;
import com.example.nhat64.bigbuy2009017.LicenseUtil;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_login_code extends Fragment{

    TextView resultText;
    Button loginButton, cancelButton;
    CheckBox rememberCheckBox;
    EditText usernameInput, passwordInput;
    ImageView logoImage;
    /**
     * Last values typed into the form, refreshed on each press of the login button.
     */
    static String username, password;
    public static SQLiteDatabase database;
    /**
     * Null until a login succeeds; each non-empty attempt replaces it, with null when no user
     * matches.
     */
    public static UserSession currentUser;

    /**
     * Reads the key column as the saved name and the string column as the saved password. The box
     * is ticked only when the saved name is non-empty, and an empty name clears both fields. The
     * box is made visible only when the row exists.
     */
    void loadSavedCredentials() {
        String sql = "Select key,number,string from configs where number=8888";
        Cursor cus1 = database.rawQuery(sql,null);
        if (cus1!=null && cus1.moveToFirst()){ cus1.moveToPosition(0);
        usernameInput.setText(cus1.getString(0));
        passwordInput.setText(cus1.getString(2));
        if (cus1.getString(0).length()>0) rememberCheckBox.setChecked(true);
        else { usernameInput.setText("");passwordInput.setText("");rememberCheckBox.setChecked(false);}
        rememberCheckBox.setVisibility(View.VISIBLE);}
        cus1.close();
    }

    /**
     * An empty name or password is rejected before any query, leaving currentUser unchanged;
     * otherwise currentUser takes the result of queryUser and a null means failure.
     */
    boolean login(String userName, String password){
        if (userName.length()==0 || password.length()==0){resultText.setText("Tên / mật khẩu không hợp lệ");return false;}
        currentUser = queryUser(userName,password);
        if (currentUser == null) {resultText.setText("Đăng nhập thất bại");return false;}
        else return true;
    }

    /**
     * Runs a parameterised query and uses only the first matching row. When anyUser holds, the
     * condition becomes 1 and pass=?, so the password alone selects the row and only one argument
     * is bound; otherwise both user and pass must match. The code column is parsed as an int, so a
     * non-numeric code throws NumberFormatException.
     */
    public UserSession queryUser(String userName, String pass){
        boolean anyUser = userName == "<CODE_ofTable_current>";
        String userString = anyUser ? "1" : "user=?";
        String query = "select code,name,type,areas from users where " + userString + " and pass=?;";
        String[] args = anyUser ? new String[]{pass} : new String[]{userName, pass};
        Cursor userCursor = database.rawQuery(query, args);
        if (userCursor!=null && userCursor.moveToFirst()) {
        userCursor.moveToPosition(0); String areas = userCursor.getString(3); int code = Integer.parseInt(userCursor.getString(0));
        String name = userCursor.getString(1); String type = userCursor.getString(2);
        UserSession user1 = new UserSession(areas, code, name, pass, "0so dien thoai", type, userName);
        userCursor.close(); return user1;}
        else {userCursor.close(); return null;} }

    /**
     * Updates the existing 8888 row, so nothing is written if that row is missing. The values are
     * bound as arguments, so quotes in them need no escaping.
     */
    void saveCredentials(String userName, String password){
        String query = "update configs set key=?,string=? where number=8888";
        database.execSQL(query, new Object[]{userName, password});
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View D = inflater.inflate(R.layout.frag_login, container, false);
        // Must be open before loadSavedCredentials runs at the end of this method.
        database = DatabaseHelper.openDatabase(getActivity(),"data.db");
        resultText = (TextView) D.findViewById(R.id.tv_ketqua);
        rememberCheckBox = (CheckBox) D.findViewById(R.id.checkBox_remember);
        usernameInput = (EditText) D.findViewById(R.id.editText_tenDN);
        passwordInput = (EditText) D.findViewById(R.id.editText_matkhau);
        loginButton = (Button) D.findViewById(R.id.btn_login);
        cancelButton = (Button) D.findViewById(R.id.btn_cancel_login);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { MainActivity.exitDialog.show();
        }});
        logoImage = (ImageView) D.findViewById(R.id.imageView2);
        // A long press on the logo resets the admin user through DatabaseHelper without any login
        // or permission check.
        logoImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                DatabaseHelper.resetAdminUser();
                Toast.makeText(getActivity(),"Bigbuy", Toast.LENGTH_SHORT).show();
                return false;
            }});

        loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        // The login layout's width is read at press time, after it has been laid out.
        MainActivity.screenWidth = MainActivity.loginLayout.getWidth();
        username = usernameInput.getText().toString();
        password = passwordInput.getText().toString();
        // With the box unticked, the saved row is cleared before the attempt, even if the login
        // then fails; with it ticked, credentials are written only after success.
        if (!rememberCheckBox.isChecked()) saveCredentials("","");
        if (login(username,password)) {
            if (rememberCheckBox.isChecked()) saveCredentials(username,password);
            MainActivity.savedPass = password;
            MainActivity.savedUser = username;
            MainActivity.loggedIn = true;
            // authenticated, which every dashboard tile except cash flow requires, is set only
            // when a license record exists. loadLicense must succeed before checkLicenseDate runs,
            // and hasLicense becomes the inverse of licenseInvalid. licenseDays is parsed as an
            // int, so a non-numeric value throws.
            if(LicenseUtil.hasLicenseRecord()) {
                MainActivity.authenticated = true;
                if(LicenseUtil.loadLicense()) {
                    LicenseUtil.checkLicenseDate(LicenseUtil.licenseModule,
                            LicenseUtil.licenseLimit,
                            Integer.parseInt(LicenseUtil.licenseDays));
                    LicenseUtil.hasLicense = !LicenseUtil.licenseInvalid;
                }
            }
            MainActivity.loginLayout.setVisibility(View.GONE);
            MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
        } else resultText.setText("Lỗi đăng nhập");
        // The keyboard is hidden after every press, whether the login succeeded or not.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);}});

        loadSavedCredentials();
        return D;
    }
}
