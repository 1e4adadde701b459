/*
 * Shows the backup settings screen as a three-row list: restore from backup, delete sales and
 * stock data, and upload the report online. onCreateView builds both confirmation dialogs once,
 * binds the status EditTexts and wires list taps to click_item. The restore and delete rows only
 * open their dialog, and the work runs from the dialog's confirming button. The sync row starts
 * two upload tasks at once, each with a payload built by MainActivity.billTodayFragment.
 * set_loi_thoat flips the shared MainActivity layouts back to the setup screen.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.ReportUploadTask;
import com.example.nhat64.bigbuy2009017.RestoreTask;
import com.example.nhat64.bigbuy2009017.SyncTableTask;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_setup_backup_data_code extends Fragment {
    ListView lv_frag_backup_data;
    /**
     * Status fields that show progress text for the dialogs. They are public, so code outside this
     * class can write to them. This class writes only the first three and never writes
     * hienthiketqua_Restorenhom_mon.
     */
    public EditText hienthiketqua_RestoreMon, hienthiketqua_RestoreKV, hienthiketqua_Restorekhach, hienthiketqua_Restorenhom_mon;
    /**
     * The builders and the dialogs they create are kept as fields, so each dialog is built once in
     * onCreateView and the same instance is shown again on every tap.
     */
    AlertDialog.Builder m_alertDialogRestore_sach,m_alertDeleteData ;
    AlertDialog alertDialogRestore_sach,alertDialogDeleteData ;

    /**
     * Leaves the backup screen by showing the setup layout, hiding the backup layout, putting the
     * settings title back on the action bar and hiding the menu items.
     */
    public void set_loi_thoat() {
        MainActivity.setupLayout.setVisibility(View.VISIBLE);
        MainActivity.backupLayout.setVisibility(View.GONE);
        MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat));
        MainActivity.hideMenuItems();

    }
    /**
     * The positions follow the order in which onCreateView adds list_option: 0 is restore, 1 is
     * delete and 2 is online sync. Any other position does nothing. Both dialog rows clear the
     * first status field before showing their dialog, so no text from an earlier run is left.
     */
    public void click_item(int _position) {
        if (_position == 0) {
            hienthiketqua_RestoreMon.setText("");
            alertDialogRestore_sach.show();
        }
        if (_position == 1) {
            hienthiketqua_RestoreMon.setText("");
            alertDialogDeleteData.show();
        }
        if (_position == 2) {
            // The report upload and the table sync start one after the other, with no confirmation
            // step. Each payload is built on the calling thread before its task starts.
            new ReportUploadTask().execute(MainActivity.billTodayFragment.buildReportPayload());
            new SyncTableTask().execute(MainActivity.billTodayFragment.buildTableSyncPayload());
        }
    }
    public void create_alertDialogRestore() {
        m_alertDialogRestore_sach = new AlertDialog.Builder(getActivity());
        // With cancelable false, tapping outside the dialog or pressing back does not close it, so
        // only the two buttons can close it.
        m_alertDialogRestore_sach.setCancelable(false);
        m_alertDialogRestore_sach.setTitle("Phục hồi");
        m_alertDialogRestore_sach.setMessage("Thay thế danh sách khách hàng và danh mục hàng bằng dữ liệu đã sao lưu ");
        m_alertDialogRestore_sach.setIcon(R.drawable.ic_icon);
        // The negative button carries the confirming label and runs the restore. The positive
        // button further down carries the cancel label.
        m_alertDialogRestore_sach.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // RestoreTask gets no arguments. The status field is set to the processing text
                // right after the task starts.
                new RestoreTask().execute();
                hienthiketqua_RestoreMon.setText("Đang xử lý...");
                hienthiketqua_Restorekhach.setText("");
                hienthiketqua_RestoreKV.setText("");      dialog.dismiss();
            }
        });

        m_alertDialogRestore_sach.setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hienthiketqua_RestoreMon.setText("");
                hienthiketqua_Restorekhach.setText("");
                hienthiketqua_RestoreKV.setText("");
            }
        });
        alertDialogRestore_sach = m_alertDialogRestore_sach.create();
    }
    /**
     * Builds the delete confirmation. Like the restore dialog, it cannot be cancelled and puts the
     * confirming action on the negative button.
     */
    public void create_alert_delete(){
        m_alertDeleteData =new AlertDialog.Builder(getActivity());
        m_alertDeleteData.setCancelable(false);
        m_alertDeleteData.setTitle("Xóa");
        m_alertDeleteData.setMessage("Xóa dữ liệu bán hàng, nhập kho ?");
        m_alertDeleteData.setIcon(R.drawable.ic_icon);
        m_alertDeleteData.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hienthiketqua_RestoreMon.setText("Đang xử lý...");
                // These three statements run one at a time on the UI thread with no transaction:
                // sales and stock movements are deleted, every menu item's stock count is set to
                // 0, and payments are deleted. Menu items stay in place.
                frag_login_code.database.execSQL("delete from storetrans");
                frag_login_code.database.execSQL("update menuitems set SL_tonkho=0");
                frag_login_code.database.execSQL("delete from pays");
                // The processing text and this final text are both set inside the same click
                // callback, so the field ends up reading the done text once the statements return.
                hienthiketqua_RestoreMon.setText("Đã xóa");
                dialog.dismiss();
            }
        });
        m_alertDeleteData.setPositiveButton("Hủy", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hienthiketqua_RestoreMon.setText("");
                dialog.dismiss();
            }
        });

        alertDialogDeleteData=m_alertDeleteData.create();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        rootView = inflater.inflate(R.layout.frag_setup_backup, container, false);
        //------------- create alertdailog-----------------------//
        create_alertDialogRestore();
        create_alert_delete();
        //----------- connect layout contronl----------------------//
        lv_frag_backup_data = (ListView) rootView.findViewById(R.id.lv_backup_data);
        //------------------edittext------
        hienthiketqua_RestoreMon = (EditText) rootView.findViewById(R.id.hienthiketqua_RestoreMon);
        hienthiketqua_RestoreKV = (EditText) rootView.findViewById(R.id.hienthiketqua_RestoreKV);
        hienthiketqua_Restorekhach = (EditText) rootView.findViewById(R.id.hienthiketqua_Restorekhach);
        hienthiketqua_Restorenhom_mon = (EditText) rootView.findViewById(R.id.hienthiketqua_Restorenhom_mon);
        //-----------------add listview------
        hienthiketqua_RestoreMon.setText("");
        // The order of these labels sets the position numbers that click_item tests.
        ArrayList<String> list_option = new ArrayList<>();
        list_option.add("Phục hồi ");
        list_option.add("Xóa");
        list_option.add("Đồng bộ báo cáo Online");
        ArrayAdapter<String> _adt= new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1,
                list_option);
        lv_frag_backup_data.setAdapter(_adt);
        lv_frag_backup_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                click_item(position);
            }
        });
        return rootView;
    }


}
