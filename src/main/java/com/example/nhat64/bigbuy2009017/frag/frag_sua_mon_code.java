/*
 * Runs the edit-dish screen for one row of the menuitems table, keyed by its dish code.
 * FillItem_2_Edit puts a dish into the static EditTexts and remembers its old name and code. The
 * user can pick a new category or subcategory from button grids inflated on demand, and can take a
 * new photo with the camera or pick one from the gallery. The save button runs _Ok, which checks
 * the form and then calls DangKiNhomMon, either directly or through the subgroup prompt.
 * DangKiNhomMon scales the shown picture and calls update_menu_utems to rewrite the row. Because
 * the form fields are static, the helpers share them, and other classes can fill them once this
 * fragment's view exists.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.handler.BitmapUtils;
import com.example.nhat64.bigbuy2009017.model.IdLabel;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_sua_mon_code extends Fragment {

    /**
     * customercategorylayout holds one inflated button per category and _layout2 one per
     * subcategory. Each grid is emptied when its panel closes or when a choice is made.
     */
    GridLayout customercategorylayout, _layout2;
    LinearLayout fragSuamonCategoryButton, fragSuamonSubCatebutton;
    /**
     * DangKiNhomMon reads the picture to save from this view's drawable and casts it to
     * BitmapDrawable, so the view must hold a bitmap when the user saves.
     */
    public static ImageView mFragMenuSuaimg;
    // cung view voi mFragMenuSuaimg, giu rieng cho fragment nay de hien anh vua chon
    ImageView mImgMonSua;
    ImageButton mBtnFragOpencamerasua, mBtnFragOpengalerysua;
    static EditText mEdtFragTenmonSua, mEdtFragDonviSua, mEdtFragMamonSua,
            mEdtFragReadonlyCateSua, mEdtFragSubcateSua, mEdtFragPriceSua;
    Button mBtnFragShowSelectCateSua, mBtnFragShowSubcateSua, mBtnFragsaveSuamon;
    /**
     * The category label and the category id. Both are set by FillItem_2_Edit or by a tap in
     * showcate. Being static, the label survives a view rebuild, and onCreateView copies it back
     * into the category field.
     */
    static String   static_cAppellation = "", static_cCodeTypes = "";
    static String cNameItem_old;
    static String cCodeItem_old;
    static String[] m_cCode_subgroup;
    /**
     * show_list_item puts this on the action bar when leaving the screen.
     */
    public static String screent_tittle = "";
    /**
     * Holds the last picked or captured bitmap. The save reads the picture back from the image
     * view, not from this field.
     */
    public static Bitmap mImageBitmap_frag_sua_mon;
    /**
     * _Ok fills these from the form and DangKiNhomMon reads them. The "save without subgroup"
     * button in showdialogtitle therefore saves the values from the last _Ok run.
     */
    String _tenmon, _sub_cate, _thanhtoan, _dai_gia, dialog_tittle = "Sửa món", _word_search = "";
    String _ma_mon;


    /**
     * Call this only after onCreateView has assigned the static EditTexts. cNameItem_old and
     * cCodeItem_old keep the loaded name and code so _Ok can let them skip the duplicate checks.
     * static_cCodeTypes is the category used for the subgroup list and the save.
     */
    public static void FillItem_2_Edit(String _Description, String _cCodeTypes,
                                       String _cSubgroup, String _code_menu,
                                       String _Namefood, String _unit, String _Price) {
        static_cAppellation = _Description;
        static_cCodeTypes = _cCodeTypes;
        mEdtFragReadonlyCateSua.setText(_Description);
        mEdtFragSubcateSua.setText(_cSubgroup);
        mEdtFragTenmonSua.setText(_Namefood);
        mEdtFragDonviSua.setText(_unit);
        mEdtFragPriceSua.setText(_Price);
        mEdtFragMamonSua.setText(_code_menu);
        cNameItem_old = _Namefood;
        cCodeItem_old = _code_menu;
    }

    /**
     * NFD splits each accented letter into its base letter plus combining marks, and the pattern
     * deletes the marks. For example, "Cà phê" becomes "Ca phe". Vietnamese đ has no
     * decomposition, so it stays đ.
     */
    public static String removeDat(String _key) {
        String temp = Normalizer.normalize(_key, Normalizer.Form.NFD);
        Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
        return pattern.matcher(temp).replaceAll("");
    }

    /**
     * Request code 18 is used both for the permission request and for the capture result, and
     * onActivityResult branches on it. The permission request does not wait for an answer before
     * the intent is sent.
     */
    private void dispatchTakePictureIntent() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 18);
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no app can take pictures, nothing is started and the current image stays.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, 18);
        }
    }
    /**
     * Request code 1 marks a gallery pick for onActivityResult.
     */
    private void openImagePickup() {
        // permission external storage
        ActivityCompat.requestPermissions(getActivity(), new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        Intent openImagePickupIntent = new Intent(Intent.ACTION_PICK);
        openImagePickupIntent.setType("image/*");
        startActivityForResult(openImagePickupIntent, 1);
    }
    /**
     * Adds one button per group from loadGroups to customercategorylayout and does not clear the
     * grid first. Each button has a TextView holding the group id. A tap copies the label and id
     * into the static fields, shows the label in the read-only field and closes the grid.
     */
    private void showcate() {
        View childLayout;
        ArrayList<IdLabel> l_category = MainActivity.categoryFragment.loadGroups();
        LayoutInflater mInflater;
        TextView static_tv_ten_cate;
        TextView static_tv_id_cate;
        for (int i = 0; i < l_category.size(); i++) {
            mInflater = LayoutInflater.from(getActivity());
            childLayout = mInflater.inflate(R.layout.item_templet_category1, null);
            static_tv_ten_cate = (TextView) childLayout.findViewById(R.id.tv_ten_Category1);
            static_tv_id_cate = (TextView) childLayout.findViewById(R.id.tv_stt_category1);
            fragSuamonCategoryButton = (LinearLayout) childLayout.findViewById(R.id.layout_button_Category);
            final TextView finalStatic_tv_ten_cate = static_tv_ten_cate;
            final TextView finalStatic_tv_id_cat = static_tv_id_cate;
            fragSuamonCategoryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    static_cAppellation = finalStatic_tv_ten_cate.getText().toString().trim();
                    static_cCodeTypes = finalStatic_tv_id_cat.getText().toString().trim();
                    mEdtFragReadonlyCateSua.setText(static_cAppellation);
                    customercategorylayout.removeAllViews();
                    mBtnFragShowSelectCateSua.setText("...");
                }
            });
            // The id is stored as text so the click handler can read it back as the string kept in
            // static_cCodeTypes.
            static_tv_id_cate.setText("" + l_category.get(i).id);
            static_tv_ten_cate.setText(l_category.get(i).label);
            customercategorylayout.addView(childLayout);
        }
    }

    /**
     * Clears the grid, then adds one button for each subcategory name of the current
     * static_cCodeTypes. An empty array leaves the grid empty. A tap only fills the subcategory
     * field and leaves the category unchanged.
     */
    private void show_subcate() {
        _layout2.removeAllViews();
        m_cCode_subgroup = MainActivity.createDishFragment.getSubCategories(static_cCodeTypes);
        View childSubCate;
        LayoutInflater mInflaterSub;
        for (int i = 0; i < m_cCode_subgroup.length; i++) {
            mInflaterSub = LayoutInflater.from(getActivity());
            childSubCate = mInflaterSub.inflate(R.layout.item_templet_subcate, null);
            TextView tv_ten_subCate = (TextView) childSubCate.findViewById(R.id.tv_ten_subCate);
            final TextView finaltv_ten_subCate = tv_ten_subCate;
            tv_ten_subCate.setText(m_cCode_subgroup[i]);
            fragSuamonSubCatebutton = (LinearLayout) childSubCate.findViewById(R.id.layout_button_subCategory);
            fragSuamonSubCatebutton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEdtFragSubcateSua.setText(finaltv_ten_subCate.getText());
                    mBtnFragShowSubcateSua.setText("...");
                    _layout2.removeAllViews();
                }
            });
            _layout2.addView(childSubCate);
        }
    }

    /**
     * Checks run in this order: name present, name unique unless unchanged, code present, code
     * not another dish's unless unchanged, price present and above 0. The first failure shows a
     * message and stops. A price that is not a number, such as "12,5", gets the same message as a
     * price of 0.
     */
    private void _Ok() {
        _tenmon = mEdtFragTenmonSua.getText().toString().trim();
        // The code is upper-cased before checks and save. For example, "cf1" becomes "CF1", and
        // the check against cCodeItem_old ignores case.
        _ma_mon = mEdtFragMamonSua.getText().toString().trim().toUpperCase();
        _thanhtoan = mEdtFragPriceSua.getText().toString().trim();
        _dai_gia = mEdtFragDonviSua.getText().toString().trim();

        if (!(_tenmon.trim().length() > 0)) {
            Showmsg("Chưa có tên món", dialog_tittle);
            return;
        } else {
            // The name check is skipped only when the typed name is exactly the loaded one,
            // including letter case.
            if (!_tenmon.equals(cNameItem_old)) {
                String _code = Check_name_menu(_tenmon);
                // Check_name_menu returns the code of a non-deleted dish with this exact name, or
                // "" if there is none.
                if (_code.length() > 0) {
                    Showmsg("Tên này đã tồn tại/" + cNameItem_old + "/" + _tenmon + ".", dialog_tittle);
                    return;
                }
            }
            if (!(_ma_mon.trim().length() > 0)) {
                Showmsg("Chưa có mã món", dialog_tittle);
                return;
            } else {
                // the save updates the dish with the typed code, so another dish's code would
                // overwrite that dish
                if (!_ma_mon.equalsIgnoreCase(cCodeItem_old)
                        && MainActivity.createDishFragment.findNameByCode(_ma_mon).trim().length() > 0) {
                    Showmsg("Mã này đã tồn tại/" + cCodeItem_old + "/" + _ma_mon + ".", dialog_tittle);
                    return;
                }
                if (_thanhtoan.trim().length() > 0) {
                    float _gia;
                    try {
                        // For example, "25000" parses to 25000 and passes, while "-5" parses but
                        // fails the check below. The saved price is the typed string _thanhtoan,
                        // not the parsed float.
                        _gia = Float.valueOf(_thanhtoan);
                    } catch (NumberFormatException e) {
                        _gia = 0;
                    }
                    if (_gia > 0) {
                        _sub_cate = mEdtFragSubcateSua.getText().toString().trim();
                        // The search word is the code, a bar, then the name without diacritics.
                        // For example, code "CF1" and name "Cà phê" give "CF1|Ca phe".
                        _word_search = _ma_mon.toUpperCase() + "|" + removeDat(_tenmon);
                        if (_sub_cate.trim().length() > 0) {
                            DangKiNhomMon();
                        } else {
                            // With no subgroup the save does not run yet. The prompt lets the user
                            // go back and type one, or save with an empty subgroup.
                            showdialogtitle("Nhập tên phân nhóm cho món mới", dialog_tittle);
                        }
                    } else {
                        Showmsg("Kiểm tra lại giá bán", dialog_tittle);
                        return;
                    }
                } else {
                    Showmsg("Kiểm tra lại giá bán", dialog_tittle);
                    return;
                }
            }
        }
    }

    /**
     * Uses a bound parameter, so names with quotes need no escaping. Only the first matching row
     * is read, and rows with del other than 0 are ignored.
     */
    public String Check_name_menu(String _search_name) {
        String user_search = "";
        String query = "select code from menuitems where del=0 and  name=?";
        Cursor cursor = frag_login_code.database.rawQuery(query, new String[]{_search_name});
        int rowcount = cursor.getCount();
        if (rowcount > 0) {
            cursor.moveToPosition(0);
            user_search = cursor.getString(0);
        }
        cursor.close();
        return user_search;
    }

    /**
     * Returns to the subcategory manager: it sets the title, hides menu items except the one for
     * adding a new item to a category, and swaps the edit layout out.
     */
    public void show_list_item() {
        MainActivity.actionBar.setTitle(screent_tittle);
        MainActivity.hideMenuItems();
        MainActivity.newItemToCategory.setVisible(true);
        MainActivity.subCategoryManagerLayout.setVisibility(View.VISIBLE);
        MainActivity.editDishLayout.setVisibility(View.GONE);
    }

    /**
     * Shows a one-button message that can also be closed with back or by tapping outside.
     */
    void Showmsg(String str, String dialog_tittle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(str);
        builder.setTitle(dialog_tittle);
        builder.setCancelable(true);
        builder.setPositiveButton("Đồng ý",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int i) {
                        d.cancel();
                    }
                });

        builder.create().show();
    }

    // cap nhat mon trong bang menuitems theo ma mon
    public void update_menu_utems(String code, String name, String unit, String price1, String category,
                                  String tag, String word, byte[] image) {
        // Parameter code is the item code and is bound last, to the WHERE clause, so the code
        // itself is never changed here. The other binds are name, unit, price1, category, tag, the
        // search word and image. price2 and price3 are reset to 0, and sync=0 marks the row as
        // not yet synced.
        SQLiteStatement sms = frag_login_code.database.compileStatement("update menuitems set name=?,unit=?,price1=?,price2=0,price3=0,kind=1,category=?,tag=?,word=?, del=0,sync=0,image=? where code=?");
        sms.clearBindings();
        sms.bindString(1, name);
        sms.bindString(2, unit);
        sms.bindString(3, price1);
        sms.bindString(4, category);
        sms.bindString(5, tag);
        sms.bindString(6, word);
        sms.bindBlob(7, image);
        sms.bindString(8, code);
        // No row has the code when the code field was changed to an unused one. That reaches the
        // caller as an error, and the menu version is bumped only when a row was updated.
        int updated = sms.executeUpdateDelete();
        sms.close();
        if (updated == 0) {
            throw new SQLException("no menu item " + code);
        }
        DatabaseHelper.incrementMenuVersion();
    }

    /**
     * Passes the shown bitmap, 170 and 170 to BitmapUtils.scaleBitmap before converting it to
     * bytes. Any exception, including the SQLException thrown when no row has the code, ends in
     * the same generic error message. The subgroup list for the category is reloaded only after a
     * successful update.
     */
    void DangKiNhomMon() {
        Bitmap bmp = BitmapUtils.scaleBitmap(((BitmapDrawable) mFragMenuSuaimg.getDrawable()).getBitmap(), 170, 170);
        try {
            update_menu_utems(_ma_mon, _tenmon, _dai_gia, _thanhtoan, static_cCodeTypes,
                    _sub_cate, _word_search, BitmapUtils.toByteArray(bmp));
            Showmsg("Cập nhật thành công món", dialog_tittle);
            MainActivity.subCategoryFragment.loadSubGroups(static_cCodeTypes);
        } catch (Exception e) {
            Showmsg("Có lỗi trong quá trình cập nhật", dialog_tittle);
        }

    }

    /**
     * The confirming button only closes the prompt so a subgroup can be typed. The second button
     * saves right away with the empty subgroup that _Ok left in _sub_cate.
     */
    void showdialogtitle(String msg, String title) {
        AlertDialog.Builder m_alertDialogTittle = new AlertDialog.Builder(getActivity());
        m_alertDialogTittle.setMessage(msg);
        m_alertDialogTittle.setTitle(title);
        m_alertDialogTittle.setCancelable(true);
        m_alertDialogTittle.setPositiveButton("Đồng ý",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        m_alertDialogTittle.setNegativeButton("Không dùng nhóm con", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                DangKiNhomMon();
                dialog.dismiss();
            }
        });
        m_alertDialogTittle.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // A gallery pick is read through the content resolver as a full-size stream.
        // try-with-resources closes the stream, and on an IOException the image stays unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                    mImageBitmap_frag_sua_mon = BitmapFactory.decodeStream(in);
                    mImgMonSua.setImageBitmap(mImageBitmap_frag_sua_mon);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 18 && resultCode == Activity.RESULT_OK && resultData != null) {
            // With no output location set on the capture intent, the camera returns only a small
            // thumbnail in the "data" extra, and that thumbnail is what gets shown and later
            // saved.
            Bundle extras = resultData.getExtras();
            mImageBitmap_frag_sua_mon = (Bitmap) extras.get("data");
            mImgMonSua.setImageBitmap(mImageBitmap_frag_sua_mon);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_sua_mon, container, false);
        mFragMenuSuaimg = (ImageView) rootView.findViewById(R.id.img_menu_mon_sua);
        mBtnFragOpencamerasua = (ImageButton) rootView.findViewById(R.id.btn_open_camera_sua);
        mImgMonSua = (ImageView) rootView.findViewById(R.id.img_menu_mon_sua);
        mBtnFragOpengalerysua = (ImageButton) rootView.findViewById(R.id.btn_open_galery_sua);

        mBtnFragOpencamerasua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

        mBtnFragOpengalerysua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePickup();
            }
        });
        customercategorylayout = (GridLayout) rootView.findViewById(R.id.Layout_Ten_nhom_chinhsua);
        _layout2 = (GridLayout) rootView.findViewById(R.id.Layout_sub_catesua);
        mEdtFragTenmonSua = (EditText) rootView.findViewById(R.id.edt_ten_mon_sua);
        mEdtFragDonviSua = (EditText) rootView.findViewById(R.id.edt_donvi_sua);
        mEdtFragMamonSua = (EditText) rootView.findViewById(R.id.edt_mamon_sua);
        mEdtFragReadonlyCateSua = (EditText) rootView.findViewById(R.id.edt_readonly_Cate_sua);
        mEdtFragReadonlyCateSua.setText(static_cAppellation);
        mEdtFragSubcateSua = (EditText) rootView.findViewById(R.id.edt_subCate_sua);
        mEdtFragPriceSua = (EditText) rootView.findViewById(R.id.edt_price_sua);
        mBtnFragShowSelectCateSua = (Button) rootView.findViewById(R.id.btn_show_selectCate_sua);
        // Opening the category grid closes the subcategory grid, and the subcategory button does
        // the reverse. After opening, the button text is set to ":" and after closing to "...",
        // and the branch tests that text to decide whether to open or close.
        mBtnFragShowSelectCateSua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnFragShowSubcateSua.setText("...");
                _layout2.removeAllViews();
                if (mBtnFragShowSelectCateSua.getText() == ":") {
                    customercategorylayout.removeAllViews();
                    mBtnFragShowSelectCateSua.setText("...");
                } else {
                    showcate();
                    mBtnFragShowSelectCateSua.setText(":");
                }
            }
        });
        mBtnFragShowSubcateSua = (Button) rootView.findViewById(R.id.btn_show_subCate_sua);
        mBtnFragShowSubcateSua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBtnFragShowSelectCateSua.setText("...");
                customercategorylayout.removeAllViews();
                if (mBtnFragShowSubcateSua.getText() == ":") {
                    _layout2.removeAllViews();
                    mBtnFragShowSubcateSua.setText("...");
                } else {
                    show_subcate();
                    mBtnFragShowSubcateSua.setText(":");
                }
            }
        });
        mBtnFragsaveSuamon = (Button) rootView.findViewById(R.id.btn_save_sua_mon);
        // The whole save runs through _Ok. Nothing is written until all of its checks pass.
        mBtnFragsaveSuamon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _Ok();
            }
        });
        return rootView;
    }
}
