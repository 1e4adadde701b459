/*
 * Hosts every screen of the app as a fragment declared in one layout, each inside its own
 * LinearLayout container, and publishes the containers, fragments, action bar items and shared
 * date formatters through static fields so the fragments can drive one another. Navigation works
 * by changing container visibility: handleBack finds the first visible container in a fixed order
 * and tells that fragment to step back, and on the dashboard it may show the exit dialog. A vendor
 * printer service is bound in onCreate, wrapped in a static BillPrinter once it connects, and
 * unbound in onDestroy. Menu item fields stay null until onCreateOptionsMenu runs, so
 * hideMenuItems and the item handlers rely on it having run first. Login state goes into the
 * instance bundle on save and is read back on restore to choose between the login and dashboard
 * containers.
 */
package com.example.nhat64.bigbuy2009017;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import com.example.nhat64.bigbuy2009017.frag.frag_bill_selectDays_code;
import com.example.nhat64.bigbuy2009017.frag.frag_bill_today_code;
import com.example.nhat64.bigbuy2009017.frag.frag_create_new_mon_code;
import com.example.nhat64.bigbuy2009017.frag.frag_create_new_user_code;
import com.example.nhat64.bigbuy2009017.frag.frag_ct_hd_preview_code;
import com.example.nhat64.bigbuy2009017.frag.frag_ct_oder_code;
import com.example.nhat64.bigbuy2009017.frag.frag_daboard_code;
import com.example.nhat64.bigbuy2009017.frag.frag_manager_ghichu_code;
import com.example.nhat64.bigbuy2009017.frag.frag_manager_nhom_loai_code;
import com.example.nhat64.bigbuy2009017.frag.frag_manager_nhom_loai_sub_code;
import com.example.nhat64.bigbuy2009017.frag.frag_manager_table_area_code;
import com.example.nhat64.bigbuy2009017.frag.frag_menu_oder_code;
import com.example.nhat64.bigbuy2009017.frag.frag_setup_backup_data_code;
import com.example.nhat64.bigbuy2009017.frag.frag_setup_code;
import com.example.nhat64.bigbuy2009017.frag.frag_sua_mon_code;
import com.example.nhat64.bigbuy2009017.frag.frag_table_khuvuc_code;
import com.example.nhat64.bigbuy2009017.frag.frag_thuchi_code;
import com.example.nhat64.bigbuy2009017.frag.frag_tonkho_pays_his_code;
import com.example.nhat64.bigbuy2009017.model.PrinterInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class MainActivity extends Activity {
    /**
     * Assigned only in onServiceConnected, so it is null until the printer service bind completes,
     * and it stays null if the bind never connects.
     */
    public static BillPrinter printerHelper;
    public static PrinterInfo currentPrinter;
    public static ActionBar actionBar;
    public static boolean skipPrinting = false;
    public static boolean printerSettingsChanged = false;
    public static StringBuilder progressLog = new StringBuilder();
    public static LinearLayout orderDetailLayout;
    public static frag_ct_oder_code orderDetailFragment;
    public static LinearLayout tableAreaLayout;
    public static frag_table_khuvuc_code tableAreaFragment;
    public static LinearLayout menuOrderLayout;
    public static frag_menu_oder_code menuOrderFragment;
    public static MenuItem deletePrinterItem;
    public static MenuItem addPrinterItem;
    public static MenuItem switchTodayItem;
    public static MenuItem switchSelectDayItem;
    public static MenuItem printBillItem;
    public static MenuItem printKitchenItem;
    public static MenuItem newOdderItem;
    public static MenuItem newCategoryItem;
    public static MenuItem newItemToCategory;
    public static MenuItem newTableAreaItem;
    public static MenuItem completeItem;
    public static MenuItem saveDraftItem;
    public static MenuItem searchItem;
    public static MenuItem newUserItem;
    public static MenuItem printerWifiOnItem;
    public static MenuItem printerWifiOffItem;
    public static MenuItem printSelectDayItem;
    public static MenuItem printTodayItem;
    public static MenuItem printerListItem;
    public static LinearLayout loginLayout;
    /**
     * Read by onSaveInstanceState to decide whether savedUser and savedPass are written to the
     * bundle.
     */
    public static boolean loggedIn;
    public static String savedUser = "";
    public static String savedPass = "";
    /**
     * Starts true and is set back to true on every back press; onRestoreInstanceState sets it from
     * the saved bundle flag.
     */
    public static boolean authenticated = true;
    public static LinearLayout previewLayout;
    public static frag_ct_hd_preview_code previewFragment;
    public static LinearLayout dashboardLayout;
    public static frag_daboard_code dashboardFragment;
    public static LinearLayout setupLayout;
    public static frag_setup_code setupFragment;
    public static LinearLayout tableAreaManagerLayout;
    public static frag_manager_table_area_code tableAreaManagerFragment;
    public static LinearLayout categoryManagerLayout;
    public static frag_manager_nhom_loai_code categoryFragment;
    public static LinearLayout subCategoryManagerLayout;
    public static frag_manager_nhom_loai_sub_code subCategoryFragment;
    public static LinearLayout createDishLayout;
    public static frag_create_new_mon_code createDishFragment;
    public static LinearLayout editDishLayout;
    public static frag_sua_mon_code editDishFragment;
    public static LinearLayout billTodayLayout;
    public static frag_bill_today_code billTodayFragment;
    public static LinearLayout noteLayout;
    public static frag_manager_ghichu_code noteFragment;
    public static LinearLayout createUserLayout;
    public static frag_create_new_user_code createUserFragment;
    public static LinearLayout inventoryLayout;
    public static frag_tonkho_pays_his_code inventoryFragment;
    public static LinearLayout billSelectDayLayout;
    public static frag_bill_selectDays_code billSelectDayFragment;
    public static LinearLayout cashFlowLayout;
    public static frag_thuchi_code cashFlowFragment;
    public static LinearLayout backupLayout;
    public static frag_setup_backup_data_code backupFragment;
    /**
     * Year first, then month and day, each zero-padded, so sorting these strings as text gives the
     * same order as sorting the dates. SimpleDateFormat instances are not thread-safe, and each
     * formatter here is one static object shared by every caller.
     */
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day-first form used by formatDateDmy; unlike the ISO form, text order here does not follow
     * date order.
     */
    public static SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    /** HH is the 24-hour field, so 14:05:09 and 02:05:09 format apart. */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
    public static int pendingCount = 0;
    /** Width of the login screen at login; the table grids use a quarter of it per column. */
    public static int screenWidth;

    /**
     * Captured from the search item's action view in onCreateOptionsMenu; every text change is
     * forwarded to the menu-order fragment.
     */
    public static SearchView searchView;

    public static SharedPreferences prefs;
    public static SharedPreferences.Editor prefsEditor;

    /**
     * Raw AIDL interface; null before the bind completes and again after the service disconnects.
     */
    private IWoyouService printerService = null;
    /**
     * Binding callbacks arrive on the main thread, after bindService has returned, never inside
     * the onCreate call that starts the bind.
     */
    private ServiceConnection printerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // Turns the raw binder into the typed IWoyouService interface the printer helper
            // calls.
            printerService = IWoyouService.Stub.asInterface(iBinder);
            // Each connect builds a new BillPrinter and replaces the static one, so a reconnect
            // after the service restarts gets a fresh helper.
            printerHelper = new BillPrinter(MainActivity.this, printerService);

        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Only the raw interface field is cleared here; printerHelper keeps the BillPrinter
            // built on the last connect.
            printerService = null;
        }

    };
    /**
     * Built once in createExitDialog during onCreate.
     */
    AlertDialog.Builder exitDialogBuilder;
    /**
     * Shown by handleBack when back is pressed on the dashboard and the dashboard does not consume
     * the press; the same dialog object is reused each time.
     */
    public static AlertDialog exitDialog;
    /**
     * Bundle keys; authenKey is the only one read back, in onRestoreInstanceState, while nameKey
     * and passKey are only written.
     */
    String authenKey = "authen";
    String nameKey = "name";
    String passKey = "pas";

    /**
     * Setting the package makes the intent explicit, which bindService requires on newer Android
     * releases. BIND_AUTO_CREATE starts the service if it is not running; if the service package
     * is absent, the bind fails and printerHelper stays null.
     */
    private void bindPrinterService() {
        Intent serviceIntent = new Intent();
        serviceIntent.setPackage("woyou.aidlservice.jiuiv5");
        serviceIntent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        bindService(serviceIntent, printerConnection, BIND_AUTO_CREATE);

    }

    // Format and return current date in dd-MM-yyyy format
    public static String formatDateDmy() {
        // Calendar.getInstance gives the current moment in the device's default time zone, which
        // is the zone the formatter uses as well.
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        return dateFormat.format(date);
    }

    /**
     * Day, month and year then 24-hour time with seconds, all zero-padded, so every result has the
     * same length of 19 characters.
     */
    public static String formatDateTime() {
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        return dateTimeFormat.format(date);
    }

    public static String formatDateIso() {
        Calendar now = Calendar.getInstance();
        Date date = now.getTime();
        return isoDateFormat.format(date);
    }

    // Hide all action bar menu items
    public static void hideMenuItems() {
        // Every item here is dereferenced directly, so calling this before onCreateOptionsMenu has
        // run throws NullPointerException.
        addPrinterItem.setVisible(false);
        deletePrinterItem.setVisible(false);
        saveDraftItem.setVisible(false);
        completeItem.setVisible(false);
        searchItem.setVisible(false);
        printKitchenItem.setVisible(false);
        // The kitchen print item is both hidden and disabled, so a screen that only makes it
        // visible again still shows it greyed out until it is also re-enabled.
        printKitchenItem.setEnabled(false);
        printBillItem.setVisible(false);
        printSelectDayItem.setVisible(false);
        printTodayItem.setVisible(false);
        printerWifiOffItem.setVisible(false);
        printerWifiOnItem.setVisible(false);
        switchTodayItem.setVisible(false);
        switchSelectDayItem.setVisible(false);
        newOdderItem.setVisible(false);
        newCategoryItem.setVisible(false);
        newItemToCategory.setVisible(false);
        newTableAreaItem.setVisible(false);
        newUserItem.setVisible(false);
        printerListItem.setVisible(false);
    }

    // Central back-navigation handler: inspects visible layouts and delegates back action accordingly
    public void handleBack() {
        // The checks below run in a fixed order and only the first visible container handles the
        // press, so if two containers are visible at once, the earlier one in this chain wins. For
        // example, with the dashboard and the cash-flow screen both visible, the dashboard branch
        // runs.
        authenticated = true;

        // Check each layout visibility and delegate back handling
        if (MainActivity.orderDetailLayout.getVisibility() == View.VISIBLE) {
            orderDetailFragment.fn_main();
        } else if (MainActivity.noteLayout.getVisibility() == View.VISIBLE) {
            noteFragment.returnToSettings();
        } else if (MainActivity.billTodayLayout.getVisibility() == View.VISIBLE) {
            billTodayFragment.showMainView();
        } else if (MainActivity.editDishLayout.getVisibility() == View.VISIBLE) {
            editDishFragment.show_list_item();
        } else if (MainActivity.createDishLayout.getVisibility() == View.VISIBLE) {
            createDishFragment.showMainView();
        } else if (MainActivity.subCategoryManagerLayout.getVisibility() == View.VISIBLE) {
            subCategoryFragment.showItemGroupScreen();
        } else if (MainActivity.tableAreaManagerLayout.getVisibility() == View.VISIBLE) {
            tableAreaManagerFragment.returnToSettings();
        } else if (MainActivity.categoryManagerLayout.getVisibility() == View.VISIBLE) {
            categoryFragment.openSettingsScreen();
        } else if (MainActivity.setupLayout.getVisibility() == View.VISIBLE) {
            setupFragment.goBackInSetup();
        } else if (MainActivity.previewLayout.getVisibility() == View.VISIBLE) {
            previewFragment.showMenuForMode();
        } else if (MainActivity.menuOrderLayout.getVisibility() == View.VISIBLE) {
            // On the menu-order screen, back asks the fragment to confirm cancelling rather than
            // leaving directly.
            menuOrderFragment.confirmCancelOrders();
        } else if (MainActivity.tableAreaLayout.getVisibility() == View.VISIBLE) {
            tableAreaFragment.showTableView();
        } else if (MainActivity.createUserLayout.getVisibility() == View.VISIBLE) {
            createUserFragment.goBack();
        } else if (MainActivity.inventoryLayout.getVisibility() == View.VISIBLE) {
            inventoryFragment.restoreView();
        } else if (MainActivity.billSelectDayLayout.getVisibility() == View.VISIBLE) {
            billSelectDayFragment.showHome();
        } else if (MainActivity.backupLayout.getVisibility() == View.VISIBLE) {
            backupFragment.set_loi_thoat();
        } else if (MainActivity.dashboardLayout.getVisibility() == View.VISIBLE) {
            // closeUserInfo returning true means the dashboard consumed the press itself. Only otherwise
            // is the exit confirmation shown.
            if (dashboardFragment.closeUserInfo()) {
                // Return skips the exit dialog because the dashboard already handled the press.
                return;
            }
            exitDialog.show();
        } else if (MainActivity.cashFlowLayout.getVisibility() == View.VISIBLE) {
            // When no listed container is visible, the chain ends with no action, so the back
            // press does nothing.
            cashFlowFragment.showThuchiView();
        }
    }
    /**
     * Built once from onCreate; the dialog cannot be dismissed by tapping outside or by pressing
     * back, so the user must pick a button. The negative button runs the exit sequence and the
     * positive button only closes the dialog.
     */
    public void createExitDialog(){
        exitDialogBuilder =
                new AlertDialog.Builder(this);
        exitDialogBuilder.setCancelable(false);
        exitDialogBuilder.setTitle("Thoát chương trình ?");
        exitDialogBuilder.setNegativeButton("Đồng ý", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The Bluetooth print service is stopped only when the adapter is on and the
                // service object exists, so quitting with Bluetooth off skips this step.
                if(setupFragment.mBluetoothAdapter.isEnabled()&& frag_setup_code.mService!= null){
                    frag_setup_code.mService.stop();
                }
                // The task is sent to the background, the activity finished, and then the process
                // ended, so every static field here is discarded and the next launch starts again
                // from onCreate.
                moveTaskToBack(true);
                MainActivity.this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(1);
            }
        });
        exitDialogBuilder.setPositiveButton("Không", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Creating the dialog here lets handleBack show it straight away without building it on
        // each press.
        exitDialog=exitDialogBuilder.create();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the system back key never finishes the activity
        // by itself; leaving goes only through the exit dialog.
        handleBack();
    }

    @Override
    protected void onDestroy() {
        // releases the printer service bound in onCreate
        unbindService(printerConnection);
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the findViewById and findFragmentById calls below, since
        // it inflates the containers and the fragments declared in the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The bind only starts here; printerHelper is still null when onCreate returns.
        bindPrinterService();
        createExitDialog();

        actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(true);
        // The up arrow uses a custom drawable, and its clicks arrive as android.R.id.home in
        // onOptionsItemSelected, which routes them to handleBack.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.back_);
        actionBar.setHomeButtonEnabled(true);
        // The action bar starts hidden on launch.
        actionBar.hide();

        // Each cast assumes the view with that id is a LinearLayout; a different view type throws
        // ClassCastException here at startup.
        orderDetailLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_Chitiet_oder);
        tableAreaLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_table_khuvuc); //chọn bàn
        menuOrderLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_menuOder);
        loginLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_login);
        previewLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_preview);
        dashboardLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_daboard);
        setupLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_menu_setup);
        tableAreaManagerLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_manager_table_area);
        categoryManagerLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_manager_nhom_loai);
        subCategoryManagerLayout = (LinearLayout) findViewById(R.id.id_layoutfragment_manager_nhom_loai_sub);
        createDishLayout = (LinearLayout) findViewById(R.id.id_layout_create_new_mon);
        editDishLayout = (LinearLayout) findViewById(R.id.id_layout_sua_mon);
        billTodayLayout = (LinearLayout) findViewById(R.id.id_layout_bill_today);
        noteLayout = (LinearLayout) findViewById(R.id.id_layout_setup_ghichu);
        createUserLayout = (LinearLayout) findViewById(R.id.id_layout_create_user);
        inventoryLayout = (LinearLayout) findViewById(R.id.id_layout_tonkho_payhis);
        billSelectDayLayout = (LinearLayout) findViewById(R.id.id_layout_bill_selecDay);
        cashFlowLayout = (LinearLayout) findViewById(R.id.id_layout_thuchi);
        backupLayout = (LinearLayout) findViewById(R.id.id_layout_backup);


        // Fragments declared in the layout are created while it is inflated, so each lookup
        // already finds its instance right after setContentView.
        setupFragment = (frag_setup_code) getFragmentManager()
                .findFragmentById(R.id.fragment_setup);


        menuOrderFragment = (frag_menu_oder_code) getFragmentManager()
                .findFragmentById(R.id.fragment_menuOder);


        tableAreaFragment = (frag_table_khuvuc_code) getFragmentManager()
                .findFragmentById(R.id.fragment_table_khuvuc);


        orderDetailFragment = (frag_ct_oder_code) getFragmentManager()
                .findFragmentById(R.id.fragment_Chitiet_oder);

        previewFragment = (frag_ct_hd_preview_code) getFragmentManager()
                .findFragmentById(R.id.fragment_preview);


        tableAreaManagerFragment = (frag_manager_table_area_code) getFragmentManager()
                .findFragmentById(R.id.fragment_table_khuvuc_manager);


        subCategoryFragment = (frag_manager_nhom_loai_sub_code) getFragmentManager()
                .findFragmentById(R.id.fragment_nhom_loai_sub_manager);


        createDishFragment = (frag_create_new_mon_code) getFragmentManager()
                .findFragmentById(R.id.fragment_create_new_mon);


        editDishFragment = (frag_sua_mon_code) getFragmentManager()
                .findFragmentById(R.id.fragment_sua_mon);


        categoryFragment = (frag_manager_nhom_loai_code) getFragmentManager()
                .findFragmentById(R.id.fragment_nhom_loai_manager);


        billTodayFragment = (frag_bill_today_code) getFragmentManager()
                .findFragmentById(R.id.fragment_bill_today);


        dashboardFragment = (frag_daboard_code) getFragmentManager()
                .findFragmentById(R.id.fragment_daboard);


        noteFragment = (frag_manager_ghichu_code) getFragmentManager()
                .findFragmentById(R.id.fragment_setup_ghichu);


        inventoryFragment = (frag_tonkho_pays_his_code) getFragmentManager()
                .findFragmentById(R.id.fragment_tonkho_payhis);


        billSelectDayFragment = (frag_bill_selectDays_code) getFragmentManager()
                .findFragmentById(R.id.fragment_bill_selectDay);


        backupFragment = (frag_setup_backup_data_code) getFragmentManager()
                .findFragmentById(R.id.fragment_backup);


        cashFlowFragment = (frag_thuchi_code) getFragmentManager()
                .findFragmentById(R.id.fragment_thuchi);


        createUserFragment = (frag_create_new_user_code) getFragmentManager()
                .findFragmentById(R.id.fragment_create_user);
        // Needs setupFragment from the lookup above; the device code is copied into the static
        // license field once per activity creation.
        LicenseUtil.machineCode = setupFragment.getDeviceCode();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Runs after onCreate, so the menu item fields below are null before this point.
        getMenuInflater().inflate(R.menu.menubar, menu);
        addPrinterItem = menu.findItem(R.id.menu_mayin_them);
        deletePrinterItem = menu.findItem(R.id.menu_mayin_xoa);
        completeItem = menu.findItem(R.id.menu_hoantat);
        saveDraftItem = menu.findItem(R.id.menu_luucong);
        searchItem = menu.findItem(R.id.menu_search);
        printKitchenItem = menu.findItem(R.id.menu_print_bep);
        printBillItem = menu.findItem(R.id.menu_print_bill);
        printTodayItem = menu.findItem(R.id.menu_print_to_day);
        printSelectDayItem = menu.findItem(R.id.menu_print_select_day);
        switchTodayItem = menu.findItem(R.id.menu_switch_to_day);
        switchSelectDayItem = menu.findItem(R.id.menu_switch_select_day);
        newOdderItem = menu.findItem(R.id.menu_cong_new_order);
        newCategoryItem = menu.findItem(R.id.menu_cong_new_nhom_mon);
        newItemToCategory = menu.findItem(R.id.menu_cong_new_mon);
        newTableAreaItem = menu.findItem(R.id.menu_cong_khuvuc_ban);
        newUserItem = menu.findItem(R.id.menu_cong_user);
        printerWifiOnItem = menu.findItem(R.id.menu_mayin_wifi_on);
        printerWifiOffItem = menu.findItem(R.id.menu_mayin_wifi_off);
        printerListItem = menu.findItem(R.id.menu_ds_mayin);


        // The search item's action view must be a SearchView for this cast to succeed.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves the SearchView to its default submit behaviour; filtering
                // has already happened on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filtering runs on every keystroke, with the full current query text, and also
                // runs when the text is cleared.
                menuOrderFragment.showSearchResults(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    // Handle action bar item clicks
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Ids not matched by any case fall through to the superclass call below unchanged.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBack();
                break;
            case R.id.menu_mayin_them:
                setupFragment.showAddPrinter();
                break;
            case R.id.menu_mayin_xoa:
                // A fixed string argument is passed as is.
                setupFragment.openDeletePrinter("aaaa");
                break;
            case R.id.menu_hoantat:
                // Submits the order and then asks about cancelling, while the save-draft item
                // below submits and then reloads.
                menuOrderFragment.submitAndConfirmCancel();
                break;
            case R.id.menu_luucong:
                menuOrderFragment.submitAndReload();
                break;
            case R.id.menu_cong_new_order:
                orderDetailFragment.showOrderScreen();
                break;
            case R.id.menu_cong_khuvuc_ban:
                tableAreaManagerFragment.showAddAreaDialog();
                break;
            case R.id.menu_cong_new_nhom_mon:
                categoryFragment.showAddDialog();
                break;
            case R.id.menu_cong_new_mon:
                subCategoryFragment.openItemDetails();
                break;
            case R.id.menu_cong_user:
                createUserFragment.showAddForm();
                break;
            case R.id.menu_ds_mayin:
                setupFragment.showPrinterList();
                break;
            case R.id.menu_print_bill:
                previewFragment.printTempBill();
                break;
            case R.id.menu_print_to_day:
            // Both print-report items share this branch. The bill shown is printed, then handleBack
            // runs as if back were pressed on the current screen.
            case R.id.menu_print_select_day:
                // Print the bill shown from the list, then navigate back
                previewFragment.printTempBill();
                handleBack();
                break;
            case R.id.menu_switch_to_day:
                billTodayFragment.toggleSalesView();
                break;
            case R.id.menu_switch_select_day:
                billSelectDayFragment.showDoanhSoThuNgan();
                break;

        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean returns false when the key is absent, and onSaveInstanceState writes
        // authenKey only while loggedIn is true. So a state saved before login restores to the
        // login container with authenticated false. super is not called here, so the base class's
        // view-state restore does not run.
        if (savedInstanceState.getBoolean(authenKey)) {
            loginLayout.setVisibility(View.GONE);
            dashboardLayout.setVisibility(View.VISIBLE);
            authenticated = true;
        } else {
            loginLayout.setVisibility(View.VISIBLE);
            dashboardLayout.setVisibility(View.GONE);
            authenticated = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // When logged in, the user name, password and an authenticated flag set to true are saved.
        // Otherwise empty strings are saved and the flag is left out, which onRestoreInstanceState
        // reads as false.
        if (loggedIn) {
            outState.putString(nameKey, savedUser);
            outState.putString(passKey, savedPass);
            outState.putBoolean(authenKey, true);
        } else {
            outState.putString(nameKey, "");
            outState.putString(passKey, "");
        }
    }


}
