/*
 * Screen for adding, editing or deleting one row of the moneys table, chosen by the key_action
 * extra: them shows the add panel, sua the edit panel and xoa the delete panel, each filled from
 * string extras. Each save or confirm button writes to frag_login_code.database through
 * insertMoney, updateMoney or deleteMoney, sets RESULT_OK and finishes; each cancel button sets
 * RESULT_CANCELED and finishes, so the caller can tell whether data changed. The stored
 * transaction type is the selected spinner position.
 */
package com.example.nhat64.bigbuy2009017;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.frag.frag_login_code;

import java.text.NumberFormat;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class ThuchiConfigActivity extends Activity {

    /**
     * Static, so the values from the last opened instance are shared by every instance of this
     * class; each edit or delete launch overwrites them.
     */
    static int typeNum,itemMoney,itemCode;
    static String typeChar;
    TextView idLabel,typeLabelDelete,contentLabelDelete,moneyLabelDelete;
    EditText newContentEdit;
    EditText editContentEdit;
    EditText addAmountEdit,editAmountEdit;
    Spinner typeSpinnerAdd,typeSpinnerEdit;
    Bundle extras;
    LinearLayout editLayout,addLayout,deleteLayout;
    Button saveEditButton,saveNewButton,deleteConfirmButton,
            cancelEditButton,cancelNewButton,cancelDeleteButton;

    /**
     * Hides all three panels first, then shows the chosen one, so it is the only one of the three
     * left visible.
     */
    void showOnlyLayout(View viewToShow){
        addLayout.setVisibility(View.GONE);
        editLayout.setVisibility(View.GONE);
        deleteLayout.setVisibility(View.GONE);
        viewToShow.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true whenever execSQL does not throw; any SQL error propagates to the click handler.
     */
    boolean deleteMoney(int id){
        String sql="delete from moneys where id="+id;
        frag_login_code.database.execSQL(sql);
        return true;
    }

    /**
     * Example: id 7, type 1, money 50000, comment Tea's gives update moneys set
     * type=1,comment='Tea''s', money=50000 where id=7.
     */
    boolean updateMoney(int id,int type,int money,String comment){

        // quotes in the comment are doubled so they stay inside the SQL string literal
        String sql="update moneys set type="+type+",comment='"+comment.replace("'","''")+
                "', money="+money+" where id="+id;
        frag_login_code.database.execSQL(sql);
        return true;
    }
    boolean insertMoney(int type,int money,String comment){
        // subtype is always 0, and time comes from SQLite's Datetime('now','localtime'), so the
        // stamp is the device's local time rather than UTC.
        String sql="insert into moneys (type,subtype,money,comment,time) values (" +
                type+",0,"+money+",'"+comment.replace("'","''")+"',Datetime('now','localtime'))";
        frag_login_code.database.execSQL(sql);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_thuchi_config);

        // Touches outside the window do not close it; the buttons close it after setting a result.
        setFinishOnTouchOutside(false);

        saveNewButton= (Button) findViewById(R.id.bnt_ok_luu_new_gd);
        deleteConfirmButton= (Button) findViewById(R.id.bnt_ok_xoa_gd);
        saveEditButton= (Button) findViewById(R.id.bnt_ok_luu_sua_gd);

        cancelNewButton= (Button) findViewById(R.id.btn_huy_luu_new_gd);
        cancelDeleteButton= (Button) findViewById(R.id.btn_huy_xoa_gd);
        cancelEditButton= (Button) findViewById(R.id.btn_huy_luu_sua_gd);

        typeSpinnerAdd = (Spinner) findViewById(R.id.sp_loai_gd_them);
        idLabel = (TextView) findViewById(R.id.tv_id_thuchi);
        typeSpinnerEdit = (Spinner) findViewById(R.id.sp_loai_gd_sua);
        typeLabelDelete= (TextView) findViewById(R.id.tv_loai_gd_xoa);

        contentLabelDelete= (TextView) findViewById(R.id.tv_content_gd_xoa);
        newContentEdit = (EditText) findViewById(R.id.edt_new_gd_content);
        addAmountEdit = (EditText) findViewById(R.id.edt_sotien_gd_them);

        editAmountEdit= (EditText) findViewById(R.id.edt_sotien_gd_sua);
        moneyLabelDelete= (TextView) findViewById(R.id.tv_money_gd_xoa);
        editContentEdit = (EditText) findViewById(R.id.edt_sua_gd_content);

        editLayout = (LinearLayout) findViewById(R.id.layout_sua_thuchi);
        deleteLayout= (LinearLayout) findViewById(R.id.layout_xoa_thuchi);
        addLayout= (LinearLayout) findViewById(R.id.layout_them_thuchi);

        // Null when the launching intent carries no extras; then no panel is hidden and the layout
        // shows as declared in XML.
        extras=getIntent().getExtras();

        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        cancelNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        deleteConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // idLabel holds the id set from key_itemCode, so it parses back to that integer.
                deleteMoney(Integer.parseInt(idLabel.getText().toString()));
                setResult(RESULT_OK);
                finish();
            }
        });
        saveNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int money;
                String moneyString=addAmountEdit.getText().toString();
                try{
                    // Only a whole number in int range passes; empty text, decimals or amounts
                    // that are too large show a toast and leave the screen open with nothing
                    // written.
                    money=Integer.parseInt(moneyString);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Số tiền không phù hợp",Toast.LENGTH_SHORT).show();
                    return;
                }
                // The spinner position, counted from 0, is stored as the type.
                insertMoney(typeSpinnerAdd.getSelectedItemPosition(),
                        money,newContentEdit.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
            }
        });
        saveEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int money;
                String moneyString=editAmountEdit.getText().toString();
                try{
                    money=Integer.parseInt(moneyString);
                }catch (Exception e){
                    Toast.makeText(getApplicationContext(),"Số tiền không phù hợp",Toast.LENGTH_SHORT).show();
                    return;
                }
                updateMoney(Integer.parseInt(idLabel.getText().toString()),
                        typeSpinnerEdit.getSelectedItemPosition(),money,
                        editContentEdit.getText().toString().trim());
                setResult(RESULT_OK);
                finish();
            }
        });
        if(extras!=null){
            String actionString=extras.getString("key_action");
            // key_action must be present: Bundle.getString returns null for a missing key, and
            // calling equals on null throws.
            if (actionString.equals("them")){
                showOnlyLayout(addLayout);
            }else{    //day la hanh dong sua hoac xoa
                // All numeric values arrive as strings and are parsed here, so a missing or
                // non-numeric extra throws NumberFormatException before any panel is shown.
                itemMoney=Integer.parseInt(extras.getString("key_itemMoney"));
                itemCode=Integer.parseInt(extras.getString("key_itemCode"));
                idLabel.setText(itemCode+"");

                typeNum=Integer.parseInt(extras.getString("key_typeNum"));
                typeChar=extras.getString("key_typeChar");
                if(extras.getString("key_action").equals("sua")){
                    showOnlyLayout(editLayout);
                    editContentEdit.setText(extras.getString("key_comment"));
                    editAmountEdit.setText(""+itemMoney);
                    // typeNum is used as the spinner position, matching how the type was saved
                    // from getSelectedItemPosition.
                    typeSpinnerEdit.setSelection(typeNum);
                }
                if(extras.getString("key_action").equals("xoa")){
                    showOnlyLayout(deleteLayout);
                    contentLabelDelete.setText(extras.getString("key_comment"));
                    typeLabelDelete.setText(typeChar);
                    // Digits are grouped per the default locale; in an English locale 1500000
                    // shows as 1,500,000.
                    moneyLabelDelete.setText(NumberFormat.getIntegerInstance().format(itemMoney));
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
