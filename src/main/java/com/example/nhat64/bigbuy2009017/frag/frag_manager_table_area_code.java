/*
 * Lets the user manage sales areas and the tables inside them, all stored in a SQLite database
 * reached through frag_login_code.database. reloadAreas builds one button per area row. Tapping an
 * area button selects it and fills the grid through loadTables. Long-pressing an area button, or
 * tapping a table cell, opens one shared dialog for renaming or deleting it, and showAddAreaDialog
 * opens the same dialog for adding an area or a table. initDialog builds that dialog once, so
 * onCreateView must run before reloadAreas or showAddAreaDialog. Every successful write bumps the
 * matching DatabaseHelper version counter.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.nhat64.bigbuy2009017.Library.GridExpand;
import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.adapter.TableAdapter;
import com.example.nhat64.bigbuy2009017.model.IdCount;
import com.example.nhat64.bigbuy2009017.model.TableItem;

import java.util.ArrayList;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

public class frag_manager_table_area_code extends Fragment  {
    /**
     * Holds only the button made last in reloadAreas; each loop pass overwrites it, so the
     * listeners work from the clicked view instead.
     */
    Button areaButton;
    public static String selectedAreaName;
    public static String selectedTableName;
    /**
     * -1 means no area is chosen, at first or once the chosen area is deleted. The add-table option
     * refuses to open while it is -1.
     * These selection fields are static, so every instance of this fragment shares them.
     */
    public static int selectedAreaCode=-1;
    /**
     * Parsed from the code text of the tapped table cell; deleteTable and renameTable use it to
     * pick the row.
     */
    public static int selectedTableCode;
    /**
     * Replaced on every reloadAreas call with a fresh list from loadAreas.
     */
    ArrayList<IdCount> areaItems;
    /**
     * Static list behind the grid's adapter, rebuilt as a new list on each loadTables call.
     */
    static ArrayList<TableItem> tableItems;
    TextView selectedAreaLabel;
    LinearLayout areaButtonContainer;
    /**
     * The area button last clicked or long-pressed; renameArea writes the new name straight onto
     * it, so the strip shows the change without a rebuild.
     */
    static Button selectedButton;
    /**
     * Button rows and content panels of the dialog; hideAllPanels hides them all and each entry
     * point then shows only the ones it needs.
     */
    LinearLayout addAreaButtonsPanel,addTableButtonsPanel,addPanel;
    LinearLayout   editButtonsPanel ;

    LinearLayout   deleteButtonsPanel,deletePanel ,editPanel;
    EditText addNameInput,editNameInput;
    TextView deleteNameLabel;
    GridExpand tableGrid;
    AlertDialog dialog;
    TextView dialogTitle;
    View dialogView;
    RadioButton addAreaRadio,deleteRadio,editRadio,addTableRadio;
    Button saveAddButton,saveEditButton,saveDeleteButton,cancelAddButton,cancelEditButton,cancelDeleteButton,closeDialogButton;
    /**
     * Trimmed input is stored here before the insert and rename helpers run, because those helpers
     * take no parameters and read these fields.
     */
    static String pendingAreaName="",editAreaName="";
    static String pendingTableName="",editTableName="";





    /////           LOAD TABLES BY CODE AREA SELECTED

    private void loadTables(int khuvuc) {

        // A new list each call, so an older adapter keeps its old list while the new adapter gets
        // this one.
        tableItems = new ArrayList<>();
        tableItems.clear();
        final BaseAdapter adapter = new TableAdapter(getActivity(),tableItems);

        String sql = "SELECT name,code,offprice,area_code FROM tables where area_code=" + khuvuc;

        // Rows go into the list in cursor order, and every item gets the colour "white" whatever
        // its data.
        Cursor cursor = frag_login_code.database.rawQuery(sql, null);
        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);

            String dataName=cursor.getString(0);
            String dataCode=cursor.getString(1);
            int offprice = cursor.getInt(2);
            int aCode= cursor.getInt(3);

            TableItem model = new TableItem(dataName, dataCode, "white", offprice, aCode);

            tableItems.add(model);


        }
        cursor.close();

        // Set again on each load, replacing the previous listener; the tapped cell's own views
        // supply the table's name and code.
        tableGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                openTableEditor(view);

            }
        });


        tableGrid.setAdapter(adapter);

        // Example: a screen width of 1080 gives columns 270 wide, and AUTO_FIT then places as many
        // such columns as fit in the row.
        tableGrid.setColumnWidth(MainActivity.screenWidth/4);

        adapter.notifyDataSetChanged();
    }

    /**
     * Puts the dialog into table mode by setting editingTable and tableMode to true, so the
     * save-edit and save-delete buttons act on the tapped table. It reads the name and code from
     * the cell's txtTableName and txtTableCode views, not from tableItems.
     */
    private void openTableEditor(View view) {

        hideAllPanels();

        editingTable=true;
        tableMode = true;
        TextView txtName = (TextView)view.findViewById(R.id.txtTableName);
        TextView txtCode = (TextView)view.findViewById(R.id.txtTableCode);
        selectedTableName = (String)txtName.getText();
        editNameInput.setText(selectedTableName);
        deleteNameLabel.setText(selectedTableName);
        // Integer.parseInt throws NumberFormatException if the cell's code text is not a whole
        // number.
        selectedTableCode=Integer.parseInt(txtCode.getText().toString());

        // Only the edit and delete button rows appear; the panel itself opens when the matching
        // radio button is clicked.
        editButtonsPanel.setVisibility(View.VISIBLE);
            deleteButtonsPanel.setVisibility(View.VISIBLE);

            dialog.show();


        dialogTitle.setText("Thêm khu vực");
        dialogTitle.setText("Sửa/xóa điểm bán");
    }



    /////           SETUP DIALOG FOR ADD EDIT DELETE AREA OR TABLE
    boolean addingTable=false, editingTable=false, tableMode = false ;
    /**
     * Looks up every dialog view from dialogView, which must already be inflated, then wires the
     * buttons and builds the one AlertDialog that all modes reuse.
     */
    private void initDialog(){
        addTableRadio=(RadioButton)dialogView.findViewById(R.id.radio_themTablex);

        addAreaRadio=(RadioButton)dialogView.findViewById(R.id.radio_themkhux);
        deleteRadio=(RadioButton)dialogView.findViewById(R.id.radio_xoaTableAreax);
        editRadio=(RadioButton)dialogView.findViewById(R.id.radio_suaTableAreax);
        addNameInput=(EditText)dialogView.findViewById(R.id.edt_tenTableAreax_them);

        editNameInput=(EditText)dialogView.findViewById(R.id.edt_tenTableAreax_sua);

        deleteNameLabel=(TextView)dialogView.findViewById(R.id.edt_tenTableAreax_xoa);

        closeDialogButton=(Button)dialogView.findViewById(R.id.btn_close_dlogTableAreax);
        dialogTitle=(TextView)dialogView.findViewById(R.id.tv_title_dlogx);

        saveEditButton=(Button)dialogView.findViewById(R.id.btn_save_update_TableAreax);
        saveAddButton=(Button)dialogView.findViewById(R.id.btn_save_them_TableAreax);
        saveDeleteButton=(Button)dialogView.findViewById(R.id.btn_save_xoa_TableAreax);

        cancelAddButton=(Button)dialogView.findViewById(R.id.btn_huy_them_TableAreax);
        cancelEditButton=(Button)dialogView.findViewById(R.id.btn_huy_update_TableAreax);
        cancelDeleteButton=(Button)dialogView.findViewById(R.id.btn_huy_xoa_TableAreax);

        editButtonsPanel=(LinearLayout)dialogView.findViewById(R.id.layout_button_sua_TableAreax);
        addAreaButtonsPanel=(LinearLayout)dialogView.findViewById(R.id.layout_button_them_khux);
        addTableButtonsPanel=(LinearLayout)dialogView.findViewById(R.id.layout_button_them_Tablex);
        deleteButtonsPanel=(LinearLayout)dialogView.findViewById(R.id.layout_button_xoa_TableAreax);

        addPanel=(LinearLayout)dialogView.findViewById(R.id.layout_them_TableAreax);
        deletePanel=(LinearLayout)dialogView.findViewById(R.id.layout_xoa_TableAreax);
        editPanel=(LinearLayout)dialogView.findViewById(R.id.layout_sua_TableAreax);

        addAreaRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();
                // false sends save-add down the insertArea path.
                addingTable = false;
                addTableButtonsPanel.setVisibility(View.GONE);
                addPanel.setVisibility(View.VISIBLE);
                dialogTitle.setText(getResources().getString( R.string.db_caidat_kvdb_themkhuvuc));
            }
        });

        addTableRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideAllPanels();

                addingTable=true;
                // Needs both a chosen area code and a non-empty label; deleting an area clears
                // both, so adding a table stays refused until another area is tapped.
                if(selectedAreaCode!= -1 && selectedAreaLabel.getText().toString().length()!=0){


                    addAreaButtonsPanel.setVisibility(View.GONE);

                    addPanel.setVisibility(View.VISIBLE);

                    dialogTitle.setText("Tạo điểm bán");
                }else{
                    // addingTable stays true here, but no panel is visible, so nothing can be
                    // saved.
                    Toast.makeText(getActivity(),"Chưa xác đjnh khu vực",Toast.LENGTH_SHORT).show();
                }

            }
        });




        deleteRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();

                // tableMode decides whether the delete label shows the table's name or the area's
                // name.
                if(tableMode){
                    deleteNameLabel.setText(selectedTableName);

                    dialogTitle.setText("Xóa điểm bán");
                }else{
                    deleteNameLabel.setText(selectedAreaName);

                    dialogTitle.setText(getResources().getString(R.string.xoa));
                }

                addTableButtonsPanel.setVisibility(View.GONE);
                editButtonsPanel.setVisibility(View.GONE);
                    deletePanel.setVisibility(View.VISIBLE);
            }
        });

        editRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAllPanels();

                // editingTable picks which saved name goes into the edit box and which title is
                // shown.
                if(editingTable){
                    editNameInput.setText(selectedTableName);
                    dialogTitle.setText("Sửa tên điểm bán");
                }else{
                    editNameInput.setText(selectedAreaName);
                    dialogTitle.setText("Sửa tên khu vực");
                }

                addTableButtonsPanel.setVisibility(View.GONE);
                deleteButtonsPanel.setVisibility(View.GONE);
                editPanel.setVisibility(View.VISIBLE);
            }
        });

        saveEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed first: "  A1 " becomes "A1", and a name made only of spaces
                // is refused with a toast while the dialog stays open.
                if(editingTable){
                    editTableName = editNameInput.getText().toString().trim();
                    if(editTableName.length()>0){
                        // renameTable returns false if any table has this name, in any area,
                        // because its query has no area filter.
                        if(renameTable()){
                            dialog.dismiss();
                            loadTables(selectedAreaCode);
                            return;
                        } else{
                            Toast.makeText(getActivity(),"Tên bàn đã có",Toast.LENGTH_SHORT).show();
                        }
                    }
                    else{
                        Toast.makeText(getActivity(), "Tên Bàn không họp ",Toast.LENGTH_SHORT).show();
                        return;
                    }

                }else{
                    editAreaName = editNameInput.getText().toString().trim();

                    if (editAreaName.length()>0) {
                        if(renameArea()){
                            dialog.dismiss();
                            // The area button already shows the new name, set by renameArea; the
                            // grid is reloaded for the same area code.
                            loadTables(selectedAreaCode);
                            return;
                        } else{
                            Toast.makeText(getActivity(),"Tên khu vực đã có",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getActivity(), "Tên KV không họp ",Toast.LENGTH_SHORT).show();
                        return;
                    }

                }

            }
        });
        saveAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // addingTable, set by whichever add radio button was clicked last, picks whether
                // the table or the area is inserted.
                if(addingTable){
                    pendingTableName = addNameInput.getText().toString().trim();
                    if (pendingTableName.length()>0) {
                        // On a duplicate name insertTable shows its own toast, and then the
                        // failure toast below is shown as well.
                        if(insertTable()){
                            loadTables(selectedAreaCode);
                            dialog.dismiss();
                        }else{
                            Toast.makeText(getActivity(), "Không thêm đuoc",Toast.LENGTH_SHORT).show();
                        }

                    }else
                    {Toast.makeText(getActivity(), "Tên Table không hop lệ",Toast.LENGTH_SHORT).show();}

                }else{
                    pendingAreaName = addNameInput.getText().toString().trim();
                    if (pendingAreaName.length()>0) {
                        if(insertArea()){
                            // Rebuilds the area buttons so the new area appears; the current
                            // selection fields stay as they were.
                            reloadAreas();
                            dialog.dismiss();
                        }else{
                            Toast.makeText(getActivity(), "Không thêm đuoc",Toast.LENGTH_SHORT).show();
                        }
                    }else
                        Toast.makeText(getActivity(), "Tên KV không hop lệ",Toast.LENGTH_SHORT).show();
                }


            }
        });

        saveDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A table is deleted without any check; an area is deleted only when no table row
                // points to it.
                if(tableMode){
                    deleteTable();
                    dialog.dismiss();
                    loadTables(selectedAreaCode);
                }else{
                    if(deleteAreaIfEmpty()){
                        // Resetting to -1 and clearing the label makes the add-table option refuse
                        // until a new area is selected.
                        selectedAreaCode=-1; selectedAreaLabel.setText("");
                        dialog.dismiss();
                        reloadAreas();
                    }else{
                        Toast.makeText(getActivity(), "Xóa các bàn trong khu vuc truoc",Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        cancelEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        cancelDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        closeDialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);



        dialog=builder.create();
        // Not cancelable, so the back key and touches outside the dialog don't close it; only the
        // close and cancel buttons, or a successful save, dismiss it.
        dialog.setCancelable(false);
    }


    ///////////      DELETE AREA IF FOR AREA WITHOUT TABLES
    private boolean deleteAreaIfEmpty() {
        String sql="select area_code from tables where area_code='"+selectedAreaCode+"'";
        Cursor c=frag_login_code.database.rawQuery(sql,null);
        if(c.getCount()>0) {c.close(); return false;}
        c.close();
        sql="delete from areas where code='"+selectedAreaCode+"'";
        frag_login_code.database.execSQL(sql);
        DatabaseHelper.incrementAreaVersion();
        return true;
    }

    ////////////     DELETE TABLE
    private void deleteTable() {
        String sql="delete from tables where  code='"+selectedTableCode+"'";
        frag_login_code.database.execSQL(sql);

        DatabaseHelper.incrementTableVersion();
    }


    ////////////         LOAD AREAS NAME

    private ArrayList<IdCount> loadAreas(){
        ArrayList<IdCount> items = new ArrayList<>();
        Cursor cursor=frag_login_code.database.rawQuery("SELECT * FROM areas",null);

        for(int i=0;i<cursor.getCount();i++){
            cursor.moveToPosition(i);
            int fId = cursor.getInt(0);
            String fName = cursor.getString(1);
            IdCount item = new IdCount(fId,fName);

            items.add(item);
        }
        cursor.close();
        return items;
    }

    /////////        CHECK IF AREA EXISTS ALREADY BEFORE ADD

    private boolean insertArea(){
        String sql="select * from areas where name=?";
        Cursor mCursor=frag_login_code.database.rawQuery(sql,new String[]{pendingAreaName});
        if(mCursor.getCount()>0) return false;
        sql="insert into areas (name,unitmode) values (?,0)";
        frag_login_code.database.execSQL(sql,new Object[]{pendingAreaName});

        DatabaseHelper. incrementAreaVersion();
        return true;
    }

    /////////            CHECK IF TABLE EXIXSTS ALREADY.



    private boolean insertTable(){
        String sql="select * from tables where name=?";

        Cursor mCursor=frag_login_code.database.rawQuery(sql,new String[]{pendingTableName});
        if(mCursor.getCount()>0) {
            Toast.makeText(getActivity(),"Tên này đã có",Toast.LENGTH_SHORT).show();
            return false;
        }
        sql="insert into tables (area_code,name) values ('"+selectedAreaCode+"',?)";
        frag_login_code.database.execSQL(sql,new Object[]{pendingTableName});

        DatabaseHelper.incrementTableVersion();
        return true;
    }
    ///////////         AREA OR TABLE RENAME.

    private boolean renameArea(){
        String sql="select * from areas where name=?";
        Cursor mCursor=frag_login_code.database.rawQuery(sql,new String[]{editAreaName});
        if(mCursor.getCount()>0) return false;
        sql="Update areas set name=? where code="+selectedAreaCode;
        frag_login_code.database.execSQL(sql,new Object[]{editAreaName});
        selectedButton.setText(editAreaName);

        DatabaseHelper.incrementAreaVersion();
        return true;
    }

    private boolean renameTable(){
        String sql="select * from tables where name=? ";
        Cursor mCursor=frag_login_code.database.rawQuery(sql,new String[]{editTableName});
        if(mCursor.getCount()>0) return false;
        sql="update tables set name=? where code='"+selectedTableCode+"'";
        frag_login_code.database.execSQL(sql,new Object[]{editTableName});

        DatabaseHelper. incrementTableVersion();
        return true;
    }

    /////////        RELOAD AREAS AFTER AN AREA ADD OR DELETE

    public void reloadAreas(){
        areaButtonContainer.removeAllViews();
        areaItems = loadAreas();
        for(int i=0;i<areaItems.size();i++){
            IdCount item = areaItems.get(i);
            // The loop keeps the selection; each button takes its own area's name and code.
            String areaName = item.label;
            int areaCode = item.id;
            areaButton = new Button(getActivity());
            areaButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedButton=(Button)v;
                    selectedAreaCode= Integer.parseInt(v.getTag().toString());
                    selectedAreaName = ""+selectedButton.getText();
                    selectedAreaLabel.setText(selectedAreaName);
                    loadTables(selectedAreaCode);
                }
            });

            areaButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    hideAllPanels();
                    // false for both flags makes the dialog's save-edit and save-delete buttons
                    // act on this area rather than on the last table tapped.
                    editingTable=false;
                    tableMode = false;
                    selectedButton=(Button)v;
                    selectedAreaCode= Integer.parseInt(v.getTag().toString());
                    selectedAreaName = ""+selectedButton.getText();
                    selectedAreaLabel.setText(selectedAreaName);
                    // Loads this area's tables so the grid matches the area being edited.
                    loadTables(selectedAreaCode);

                    editButtonsPanel.setVisibility(View.VISIBLE);
                        deleteButtonsPanel.setVisibility(View.VISIBLE);

                        dialog.show();

                    dialogTitle.setText("Sửa/xóa khu vực");
                    return true;
                }
            });


            areaButton.setText(areaName);
            areaButton.setTag(areaCode);
            areaButtonContainer.addView(areaButton);
        }

    }
    /**
     * Switches the host screen back to the settings view through MainActivity's static action bar
     * and layouts, so those must already be set.
     */
    public void returnToSettings() {
        MainActivity.actionBar.setTitle(getResources().getString( R.string.db_caidat));
        MainActivity.hideMenuItems();
        MainActivity.setupLayout.setVisibility(View.VISIBLE);
        MainActivity.tableAreaManagerLayout.setVisibility(View.GONE);
    }
    /**
     * Puts the dialog back in a blank state, with every row and panel hidden and both name inputs
     * cleared; each entry point calls it before showing its own parts.
     */
    void hideAllPanels(){
        editButtonsPanel.setVisibility(View.GONE);
        addTableButtonsPanel.setVisibility(View.GONE);
        addAreaButtonsPanel.setVisibility(View.GONE);
        deleteButtonsPanel.setVisibility(View.GONE);
        editPanel.setVisibility(View.GONE);
        addPanel.setVisibility(View.GONE);
        deletePanel.setVisibility(View.GONE);
        addNameInput.setText("");
        editNameInput.setText("");
    }
    /**
     * Shows both add button rows so the user can choose between adding an area and adding a table;
     * addingTable is set when one of those radio buttons is clicked.
     */
    public void showAddAreaDialog() {
        hideAllPanels();
        addAreaButtonsPanel.setVisibility(View.VISIBLE);
        addTableButtonsPanel.setVisibility(View.VISIBLE);
        dialog.show();

        dialogTitle.setText("Thêm khu vực/bàn");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View  view = inflater.inflate(R.layout.frag_setup_table_area, container, false);

        // Inflated against the container but not attached to it, because the dialog builder in
        // initDialog adopts this view.
        dialogView=inflater.inflate(R.layout.dialog_option_table_area,container,false);

        selectedAreaLabel=(TextView) view.findViewById(R.id.tv_ten_kv_dangchon);
        // Must come after dialogView is inflated and before anything shows the dialog or touches
        // its panels.
        initDialog();

        areaButtonContainer = (LinearLayout)view.findViewById(R.id.Layout_DS_Khuvuc_manager);
        tableGrid=(GridExpand) view.findViewById(R.id.Gird_table_of_KV);
        // With AUTO_FIT, the number of columns comes from the column width that loadTables sets.
        tableGrid.setNumColumns(GridView.AUTO_FIT);
        tableGrid.setExpanded(true);

        LinearLayout tableLayout = (LinearLayout)view.findViewById(R.id.Layout_table_khuvuc);
        return view;
    }


}
