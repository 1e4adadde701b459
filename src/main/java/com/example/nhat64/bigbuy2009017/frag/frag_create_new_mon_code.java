/*
 * Collects a new menu item's name, code, unit, price, category, sub-group and photo from a form
 * and writes it to the menuitems table through the database held by frag_login_code. onCreateView
 * wires the buttons: two toggle buttons fill grids with category or sub-group choices, the camera
 * and gallery buttons start activities whose results reach onActivityResult and replace the
 * preview image, and the save button runs saveNewItem. saveNewItem checks the input in a fixed
 * order, then calls saveItem directly or through the sub-group prompt. saveItem updates a row that
 * already has the code or inserts a new one, then reloads MainActivity's sub-group list. The
 * selected category and the preview image live in static fields, shared by every instance.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.app.AlertDialog;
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

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.handler.BitmapUtils;
import com.example.nhat64.bigbuy2009017.model.IdLabel;

import java.io.IOException;
import java.io.InputStream;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.regex.Pattern;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_create_new_mon_code extends Fragment {
    /**
     * Static, so the last camera or gallery image is shared across instances; it is set only in
     * onActivityResult.
     */
    public static Bitmap capturedBitmap;
    /**
     * Static preview view; saveItem reads the image to store from its drawable, not from
     * capturedBitmap.
     */
    public static ImageView imagePreview;
    AlertDialog alertDialog;
    byte[] imageBytes = null;
    EditText categoryInput;
    ImageButton cameraButton;
    String code;
    EditText codeInput;
    String existingName = "";
    ImageButton galleryButton;
    GridLayout categoryLayout;
    LinearLayout categoryButtonLayout;
    String menuKey = "";
    String name;
    EditText nameInput;
    EditText priceInput;
    String price;
    Button saveButton;
    AlertDialog successDialog;
    /**
     * Static so a category chosen earlier survives view recreation; onCreateView copies it back
     * into categoryInput.
     */
    static String selectedCategory = "";
    /**
     * Id of the chosen category as text; this, not the displayed name, is stored in the category
     * column and used to look up sub-groups.
     */
    static String selectedCategoryCode = "";
    static String[] subCategories;
    GridLayout subCategoryLayout;
    LinearLayout subCategoryButtonLayout;
    String subGroup;
    EditText subGroupInput;
    Button showCategoryButton;
    Button showSubCategoryButton;
    String title = "Tạo món mới";
    String unit;
    EditText unitInput;

    /**
     * Request code 18 must match the camera case in onActivityResult. The intent starts only if
     * some app can handle it, so on a device without a camera app the tap does nothing.
     */
    private void openCamera() {
        Intent iCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        if (iCapture.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(iCapture, 18);
        }
    }

    /**
     * NFD splits accented letters into a base letter plus combining marks, and the regex deletes
     * the marks, so "Cà phê" becomes "Ca phe".
     */
    public static String removeAccents(String word) {
        return Pattern.compile("\\p{InCombiningDiacriticalMarks}+").matcher(Normalizer.normalize(word, Normalizer.Form.NFD)).replaceAll("");
    }

    /**
     * Request code 1 is shared by the permission request and the pick intent; onActivityResult
     * treats 1 as the gallery result. The picker starts at once, without waiting for the
     * permission answer.
     */
    private void openGallery() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        Intent iGallery = new Intent(Intent.ACTION_PICK);
        iGallery.setType("image/*");
        startActivityForResult(iGallery, 1);
    }

    /**
     * Adds one tappable row per group from MainActivity.categoryFragment.loadGroups() to
     * categoryLayout. It does not clear the grid first; the toggle in onCreateView clears it when
     * closing.
     */
    private void showCategories() {
        ArrayList<IdLabel> list_Category = MainActivity.categoryFragment.loadGroups();

        for (int i = 0; i < list_Category.size(); i++) {
            final View view_category = LayoutInflater.from(getActivity()).inflate(R.layout.item_templet_category1, null);

            final TextView tv_ten_Category = (TextView) view_category.findViewById(R.id.tv_ten_Category1);
            final TextView tv_stt_category = (TextView) view_category.findViewById(R.id.tv_stt_category1);

            // The field is reassigned on every pass, so after the loop it refers only to the last
            // row; each listener uses its own captured TextViews instead.
            categoryButtonLayout = (LinearLayout) view_category.findViewById(R.id.layout_button_Category);
            categoryButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Tapping a row stores both the name and the id, then closes the grid and
                    // resets the toggle text to "..." so the next toggle press reopens it.
                    selectedCategory = tv_ten_Category.getText().toString().trim();
                    selectedCategoryCode = tv_stt_category.getText().toString().trim();
                    categoryInput.setText(selectedCategory);
                    categoryLayout.removeAllViews();
                    showCategoryButton.setText("...");
                }
            });
            tv_stt_category.setText("" + list_Category.get(i).id);
            tv_ten_Category.setText(list_Category.get(i).label.toString());
            categoryLayout.addView(view_category);
        }
    }

    /**
     * Rebuilds the sub-group grid from tags already stored under selectedCategoryCode; with no
     * category chosen the code is "" and only rows whose category is "" match.
     */
    private void showSubCategories() {
        subCategoryLayout.removeAllViews();
        subCategories = getSubCategories(selectedCategoryCode);

        for (int i = 0; i < subCategories.length; i++) {

            final View view_subcate = LayoutInflater.from(getActivity()).inflate(R.layout.item_templet_subcate, null);
            final TextView tv_ten_subcate = (TextView) view_subcate.findViewById(R.id.tv_ten_subCate);
            tv_ten_subcate.setText(subCategories[i]);
            subCategoryButtonLayout = (LinearLayout) view_subcate.findViewById(R.id.layout_button_subCategory);

            subCategoryButtonLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    // Only copies the tag into subGroupInput; the saved tag is read from that
                    // field in saveNewItem, so the user can still edit it.
                    subGroupInput.setText(tv_ten_subcate.getText());
                    showSubCategoryButton.setText("...");
                    subCategoryLayout.removeAllViews();

                }
            });

            subCategoryLayout.addView(view_subcate);
        }
    }

    /**
     * Checks run in this order: price non-empty and above zero, name non-empty, name unused by an
     * active item (del=0), code non-empty, code unused by an active item. The first failure shows
     * a dialog and stops. Name and price are kept in fields because saveItem may run later from
     * the prompt's button.
     */
    private void saveNewItem() {
        name = nameInput.getText().toString().trim();
        code = codeInput.getText().toString().trim().toUpperCase();
        price = priceInput.getText().toString().trim();
        if (price.trim().length() > 0) {

            // Integer.parseInt is applied to the raw text, so a price such as "25000" passes and
            // "0" or "000" goes to the price message.
            if (Integer.parseInt(price) > 0) {
                unit = unitInput.getText().toString().trim();
                String category = categoryInput.getText().toString().trim();
                if (name.trim().length() == 0) {
                    showMessage("Chưa có tên món", this.title, this.alertDialog);
                } else if (findCodeByName(name).length() > 0) {
                    showMessage("Tên này đã tồn tại", this.title, this.alertDialog);
                } else if (code.trim().length() == 0) {
                    showMessage("Chưa có mã món", this.title, this.alertDialog);
                } else {
                    existingName = findActiveNameByCode(code).trim();
                    if (existingName.length() > 0) {
                        showMessage("Mã món " + code + " đã được dùng cho " + existingName + ".", this.title, this.alertDialog);
                    } else {
                        subGroup = subGroupInput.getText().toString().trim();

                        // Builds the word column, for example code "cf01" and name "Cà phê" give
                        // "CF01|Ca phe".
                        menuKey = code.toUpperCase() + "|" + removeAccents(name);
                        // With an empty sub-group the prompt decides: its positive button only
                        // closes the dialog so the user can type one, and its negative button
                        // saves with an empty tag.
                        if (subGroup.trim().length() > 0) {
                            saveItem();
                        } else {
                            showSubGroupPrompt("Nhập tên phân nhóm cho món mới", this.title);
                        }
                    }
                }
            } else {
                showMessage("Kiểm tra lại giá bán", this.title, this.alertDialog);
            }
        } else {
            showMessage("Kiểm tra lại giá bán", this.title, this.alertDialog);
        }
    }

    /**
     * Returns the code of the first active (del=0) row with this exact name, or "" when none
     * matches; saveNewItem uses a non-empty result to reject duplicate names.
     */
    public String findCodeByName(String tenMon) {
        String sql = "select code from menuitems where del=0 and  name=?";
        String code = "";
        Cursor cursor = frag_login_code.database.rawQuery(sql, new String[]{tenMon});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            code = cursor.getString(0);
        }
        cursor.close();
        return code;
    }

    /**
     * Switches MainActivity back from the create-dish panel to the sub-category manager panel.
     */
    public void showMainView() {
        MainActivity.subCategoryManagerLayout.setVisibility(View.VISIBLE);
        MainActivity.createDishLayout.setVisibility(View.GONE);
    }

    /**
     * Lets callers preset the category; it also empties the name, unit, price and code fields.
     */
    public void setCategory(String name, String code) {
        selectedCategory = name;
        selectedCategoryCode = code;
        categoryInput.setText(name);
        clearInputs();
    }

    void showMessage(String message, String title, AlertDialog dialog) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                di.cancel();
            }
        });
        builder.create().show();

    }

    /**
     * Price is bound as text while price2, price3 and kind are fixed at 0, 0 and 1. Each insert
     * ends with DatabaseHelper.incrementMenuVersion().
     */
    public void insertMenuItem(String code, String name, String unit, String price1, String category, String tag, String word, byte[] image) {
        SQLiteStatement statement = frag_login_code.database.compileStatement("insert into menuitems (code,name,unit,price1,price2,price3,kind,category,tag,word,image) values (?,?,?,?,?,?,?,?,?,?,?)");
        statement.clearBindings();
        statement.bindString(1, code);
        statement.bindString(2, name);
        statement.bindString(3, unit);
        statement.bindString(4, price1);
        statement.bindDouble(5, 0);//price2
        statement.bindDouble(6, 0);//price3
        statement.bindDouble(7, 1);//kind
        statement.bindString(8, category);
        statement.bindString(9, tag);
        statement.bindString(10, word);
        statement.bindBlob(11, image);
        statement.executeInsert();
        statement.close();
        DatabaseHelper.incrementMenuVersion();
    }

    /**
     * Same lookup as findCodeByName but by code, limited to del=0 rows, so a code held only by a
     * row with another del value returns "".
     */
    public String findActiveNameByCode(String code) {
        String sql = "select name from menuitems where del=0 and  code=?";
        String name = "";
        Cursor cursor = frag_login_code.database.rawQuery(sql, new String[]{code});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Resets the price to "000", which saveNewItem rejects as zero until a real price is typed.
     */
    void clearInputs() {
        nameInput.setText("");
        unitInput.setText("");
        priceInput.setText("000");
        codeInput.setText("");
    }

    /**
     * The buttons are swapped from their labels' look: the positive one cancels so the user can
     * fill the sub-group, and the negative one saves without it.
     */
    void showSubGroupPrompt(String message, String title) {
        AlertDialog.Builder abc = new AlertDialog.Builder(getActivity());
        abc.setMessage(message);
        abc.setTitle(title);
        abc.setCancelable(true);
        abc.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        abc.setNegativeButton("Không dùng nhóm con", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveItem();
                dialog.dismiss();
            }
        });
        abc.create().show();
    }

    /**
     * Overwrites every column of the row with this code and sets del=0 and sync=0, so a row marked
     * otherwise becomes active again; the new code goes into the last placeholder.
     */
    public void updateMenuItem(String code, String name, String unit, String price, String category, String tag, String word, byte[] image) {
        SQLiteStatement statement = frag_login_code.database.compileStatement("update menuitems set name=?,unit=?,price1=?,price2=0,price3=0,kind=1,category=?,tag=?,word=?, del=0,sync=0,image=? where code=?");
        statement.clearBindings();
        statement.bindString(1, name);
        statement.bindString(2, unit);
        statement.bindString(3, price);
        statement.bindString(4, category);
        statement.bindString(5, tag);
        statement.bindString(6, word);
        statement.bindBlob(7, image);
        statement.bindString(8, code);
        statement.executeUpdateDelete();
        statement.close();
        DatabaseHelper.incrementMenuVersion();
    }

    /**
     * Unlike findActiveNameByCode there is no del filter, so this also finds rows that are not
     * active.
     */
    public String findNameByCode(String code) {
        String sql = "select name from menuitems where code=?";
        String name = "";
        Cursor cursor = frag_login_code.database.rawQuery(sql, new String[]{code});
        if (cursor.getCount() > 0) {
            cursor.moveToPosition(0);
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * The preview drawable is cast to BitmapDrawable and passed to BitmapUtils.scaleBitmap with
     * 170 by 170 before conversion to bytes, so the stored blob always comes from whatever the
     * preview shows.
     */
    void saveItem() {
        imageBytes = BitmapUtils.toByteArray(
                BitmapUtils.scaleBitmap(((BitmapDrawable) imagePreview.getDrawable()).getBitmap(), 170, 170));
        // saveNewItem has already rejected codes used by active rows, so a match here is an
        // inactive row with the same code, which is updated and restored instead of inserted
        // again.
        existingName = findNameByCode(code).trim();
        if (existingName.length() > 0) {// đã có 1 món
            try {
                updateMenuItem(code, name, unit, price, selectedCategoryCode, this.subGroup, menuKey, imageBytes);
                showMessage("Cập nhật thành công món", title, successDialog);
                clearInputs();
                // Reloads the sub-group list of the current category in MainActivity so the new or
                // restored item shows there.
                MainActivity.subCategoryFragment.loadSubGroups(selectedCategoryCode);

            } catch (Exception ex) {
                showMessage("Có lỗi trong quá trình cập nhật", title, alertDialog);
            }
            return;
        } else {//insert món mới
            insertMenuItem(code, name, unit, price, selectedCategoryCode, this.subGroup, menuKey, imageBytes);
            showMessage("Thêm thành công.", title, successDialog);
            clearInputs();
            MainActivity.subCategoryFragment.loadSubGroups(selectedCategoryCode);
        }
    }

    /**
     * Joins every non-blank distinct tag with "|" and splits the result; tags "Hot" and "Cold"
     * give "Hot|Cold|", which split returns as two elements. With no non-blank tags the string is
     * "" and split returns one empty element.
     */
    public String[] getSubCategories(String category) {
        String subguoup = "";
        String sql = "SELECT distinct tag FROM menuitems where category=?";
        Cursor cursor = frag_login_code.database.rawQuery(sql, new String[]{category});
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String temp = cursor.getString(0);
            if (temp.trim().length() > 0)
                subguoup += temp + "|";
        }
        cursor.close();
        return subguoup.split("\\|");
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // Request codes match openCamera (18) and openGallery (1); any other code and any
        // cancelled or empty result leaves the preview unchanged.
        switch (request) {
            case 18:
                if (result == Activity.RESULT_OK && data != null) {
                    Bundle extras = data.getExtras();
                    // Without an output URI, the camera app returns a small bitmap under the
                    // "data" extra, which becomes the preview.
                    capturedBitmap = (Bitmap) extras.get("data");
                    imagePreview.setImageBitmap(capturedBitmap);

                }
                break;// camera
            case 1:
                if (result == Activity.RESULT_OK && data != null) {
                    Uri imageUri = data.getData();
                    // try-with-resources closes the stream after decoding; a read failure is only
                    // printed and the previous preview stays.
                    try (InputStream in = getActivity().getContentResolver().openInputStream(imageUri)) {
                        capturedBitmap = BitmapFactory.decodeStream(in);
                        imagePreview.setImageBitmap(capturedBitmap);

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                break;// gallery
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frag_create_new_mon, container, false);
        categoryLayout = (GridLayout) root.findViewById(R.id.Layout_Ten_nhom_chinh1);
        subCategoryLayout = (GridLayout) root.findViewById(R.id.Layout_sub_cate);
        nameInput = (EditText) root.findViewById(R.id.edt_ten_mon_themmoi);
        unitInput = (EditText) root.findViewById(R.id.edt_donvi_themmoi);
        codeInput = (EditText) root.findViewById(R.id.edt_mamon_moi);
        categoryInput = (EditText) root.findViewById(R.id.edt_readonly_tennhomchinh);
        // Restores the category shown in the form from the static selection.
        categoryInput.setText(selectedCategory);
        subGroupInput = (EditText) root.findViewById(R.id.edt_nhomcon);
        priceInput = (EditText) root.findViewById(R.id.edt_price);
        showCategoryButton = (Button) root.findViewById(R.id.btn_show_selectCate);
        showCategoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opening either picker closes the other: this handler resets the sub-group toggle
                // and clears its grid first.
                showSubCategoryButton.setText("...");
                subCategoryLayout.removeAllViews();
                // The button text works as the open/closed flag: ":" means the grid is showing and
                // "..." means it is closed.
                if (showCategoryButton.getText() == (":")) {
                    categoryLayout.removeAllViews();
                    showCategoryButton.setText("...");

                } else {
                    showCategories();
                    showCategoryButton.setText(":");
                }
            }
        });
        showSubCategoryButton = (Button) root.findViewById(R.id.btn_show_subCate);
        showSubCategoryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Mirror of the category toggle: the category grid is closed before the sub-group
                // grid is shown or hidden.
                showCategoryButton.setText("...");
                categoryLayout.removeAllViews();
                if (showSubCategoryButton.getText() == (":")) {
                    subCategoryLayout.removeAllViews();
                    showSubCategoryButton.setText("...");
                } else {
                    showSubCategories();
                    showSubCategoryButton.setText(":");

                }
            }
        });
        saveButton = (Button) root.findViewById(R.id.btn_save_new_mon);
        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveNewItem();
            }
        });
        imagePreview = (ImageView) root.findViewById(R.id.img_menu_mon_new);
        cameraButton = (ImageButton)root.findViewById(R.id.btn_open_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        galleryButton=(ImageButton)root.findViewById(R.id.btn_open_galery);
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });
        return root;
    }
}
