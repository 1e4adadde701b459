/*
 * Runs the settings screen: a menu list switches between panels inside this fragment
 * (registration, printer settings, printer list, add printer, invoice footer) and hands the other
 * menu entries to layouts held by MainActivity. Printer rows live in the SQLite table printer.
 * loadPrinters reads them into static lists and static kitchen/bill selection fields, and
 * savePrinterSettings writes the spinner and switch choices back, then reloads. A Bluetooth
 * printer goes through the static BluetoothService, whose callbacks reach mHandler. A built-in
 * print service binds through ZkcClient and reports to serviceHandler. Registration posts the form
 * from a background task and shows the checked reply, and goBackInSetup walks the panels
 * backwards, saving printer settings when it leaves that panel.
 */
package com.example.nhat64.bigbuy2009017.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.smartdevice.aidl.IZKCService;
import app.service.ZkcClient;

import com.example.nhat64.bigbuy2009017.BluetoothService;
import com.example.nhat64.bigbuy2009017.DeviceListActivity;
import com.example.nhat64.bigbuy2009017.LicenseUtil;
import com.example.nhat64.bigbuy2009017.MainActivity;
import com.example.nhat64.bigbuy2009017.UserSession;
import com.example.nhat64.bigbuy2009017.Library.DatabaseHelper;
import com.example.nhat64.bigbuy2009017.adapter.PrinterAdapter;
import com.example.nhat64.bigbuy2009017.handler.HandlerRegistry;
import com.example.nhat64.bigbuy2009017.model.PrinterInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * Holds view fields for the panels next to static printer state shared by all instances. Every
 * view field stays null until onCreateView binds it, so panel methods such as goBackInSetup or
 * fillPrinterSettings need that call to have run first.
 */
public class frag_setup_code extends Fragment {

    /**
     * Sent as the action field of the registration POST. It starts as "dangky" and becomes
     * "phuchoi" while the restore checkbox is ticked. The request button sets it again from the
     * checkbox before each send.
     */
    String registerAction;

    /**
     * Gives selectedPrinterName a value so the delete dialog message has something to show even
     * before any row was long-clicked.
     */
    public frag_setup_code() {
        selectedPrinterName = "";
        registerAction = "dangky";
    }

    /**
     * Holds the version code read from the bound print service on message 17 and stays 0 until
     * then. The printer-type spinner enables type 2 only when MainActivity.setupFragment reports
     * 5501 here.
     */
    public int printerStatus = 0;

    //Handler used to receive messages from printer service
    Handler serviceHandler = null;
    //ZKC service for printer
    IZKCService printService = null;

    //------------------------------------------------------------
    // MAY IN BLUETOOTH
    //------------------------------------------------------------

    private Button connectButton = null;
    /**
     * Set from the device_name extra of mHandler message 4 and shown in the connected toast.
     */
    private String connectedDeviceName = null;
    /**
     * Static, so other screens reach it. It reports to the mHandler of the instance that created
     * it, and onDestroy drops it with that instance.
     */
    public static BluetoothService mService;

    /**
     * Replaces mService with a new service that reports to this instance's mHandler. It neither
     * starts nor connects it. It is called from onStart when Bluetooth is already on, or when the
     * enable request returns OK.
     */
    private void initBluetoothService() {
        mService = new BluetoothService(getActivity(), mHandler);
    }

    /**
     * The type spinner enables it for type 1 and disables it for types 0, 2 and 3.
     */
    private Button searchBluetoothButton = null;

    /**
     * Local Bluetooth adapter
     */
    public BluetoothAdapter mBluetoothAdapter = null;

    /**
     * Dispatches BluetoothService callbacks by msg.what. Code 1 only logs arg1, 4 stores and
     * toasts the device name, 5 toasts the toast extra, 6 toasts and disables the device field,
     * image and connect button when they exist, and 7 toasts a failed connection. Any other code
     * is ignored.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // connection state changed
                    Log.i("MainActivity", "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    break;
                case 4:
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString("device_name");

                    Toast.makeText(getActivity(), "Đã kết nối: " + connectedDeviceName, Toast.LENGTH_SHORT)
                            .show();
                    break;
                case 5:
                    Toast.makeText(getActivity(), msg.getData().getString("toast"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 6:
                    Toast.makeText(getActivity(), "Bluetooth mất kết nối", Toast.LENGTH_SHORT).show();
                    if (deviceField != null) {
                        deviceField.setEnabled(false);
                    }
                    if (deviceImage != null) {
                        deviceImage.setEnabled(false);
                    }
                    if (connectButton != null) {
                        connectButton.setEnabled(false);
                    }
                    break;
                case 7:
                    Toast.makeText(getActivity(), "Không thể kết nối máy in Bluetooth", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    //-------------------------------------------------------------
    // END MAY IN BLUETOOTH
    //-------------------------------------------------------------

    private void loadInvoiceMessages() {
        // Footer slots 1 and 2 fill the two edit fields. The confirm button writes them back under
        // the same slot numbers.
        invoiceLine1.setText(DatabaseHelper.getFooterText(1));
        invoiceLine2.setText(DatabaseHelper.getFooterText(2));
    }

    private void fillPrinterSettings() {
        // One adapter over the static printerNames list feeds both printer spinners, so a spinner
        // position is also an index into printerList. loadPrinters must run just before, so that
        // the list and the stored indexes describe the same rows.
        printerNameAdapter = new ArrayAdapter<String>(getActivity(), R.layout.item_spinner_right, printerNames);
        kitchenPrinterSpinner.setAdapter(printerNameAdapter);
        billPrinterSpinner.setAdapter(printerNameAdapter);
        printerNameAdapter.setDropDownViewResource(R.layout.item_spinner_center);

        kitchenSwitch.setChecked(kitchenPrinterEnabled);
        billSwitch.setChecked(billPrinterEnabled);

        // kitchenPrinterIndex and billPrinterIndex come from loadPrinters and stay -1 when no row
        // names itself for that role.
        kitchenPrinterSpinner.setSelection(kitchenPrinterIndex);
        billPrinterSpinner.setSelection(billPrinterIndex);

        // Paper-feed values are spinner positions, because savePrinterSettings stores
        // getSelectedItemPosition into giaybep and giaybill.
        kitchenPaperSpinner.setSelection(kitchenPaperFeed);
        billPaperSpinner.setSelection(billPaperFeed);


        // The copy count is read from preferences again instead of from the static field, because
        // resetPrinterState sets that field to 0 on every loadPrinters.
        receiptCopies = MainActivity.prefs.getInt("solienin", 0);
        copiesSpinner.setSelection(receiptCopies - 1); //0 is 1, 1 is 2...
    }

    /**
     * Writes the printer panel back and returns false only when printerList is empty. Even then
     * the copy count is already saved and printerSettingsChanged is already set. Both printer
     * columns are updated on every row with no WHERE clause, so every row carries the chosen name,
     * and loadPrinters later picks the one row whose own name equals it. Example: with rows A and
     * B and kitchen printer B chosen, every inbep becomes 'B' and only row B matches.
     */
    private boolean savePrinterSettings() {
        String sqlKitchenPrinterOff, sqlBillPrinterOff;
        String sqlBillPrinterOn;

        // Spinner positions start at 0 and copies start at 1, so position 2 saves 3 copies.
        receiptCopies = copiesSpinner.getSelectedItemPosition() + 1;
		/* Save the number of receipt copies */
        MainActivity.prefsEditor.putInt("solienin", receiptCopies);
        MainActivity.prefsEditor.commit();

        MainActivity.printerSettingsChanged = true;
		/* Check printer lists	*/
        if (printerList.size() == 0) {
            Toast.makeText(getActivity(),
                    "Không có máy in nào được cài đặt!", Toast.LENGTH_SHORT).show();
            return false;
        }


        //Paper feed of kitchen and bill printers
        kitchenPaperFeed = kitchenPaperSpinner.getSelectedItemPosition();
        billPaperFeed = billPaperSpinner.getSelectedItemPosition();

        //Kitchen printer put on
        if (kitchenSwitch.isChecked() == true) {
            kitchenPrinterEnabled = true;
            // Only the printer name is a bound parameter. The paper feed is an int spinner
            // position appended to the statement text.
            String kitchenSql = "update printer set inbep=?,giaybep=" + kitchenPaperFeed;
            frag_login_code.database.execSQL(kitchenSql,
                    new Object[]{kitchenPrinterSpinner.getSelectedItem().toString().trim()});
        } else {
            // An empty inbep matches no row, because addPrinter rejects names that are blank after
            // trimming. The next loadPrinters therefore finds no kitchen printer.
            sqlKitchenPrinterOff = "update printer set inbep= ''"
                    + ", giaybep=" + kitchenPaperFeed;
            kitchenPrinterEnabled = false;
            frag_login_code.database.execSQL(sqlKitchenPrinterOff);
        }

        //bill printer put on
        if (billSwitch.isChecked() == true) {
            billPrinterEnabled = true;
            sqlBillPrinterOn = "update printer set inbill=?, giaybill=" + billPaperFeed;
            frag_login_code.database.execSQL(sqlBillPrinterOn,
                    new Object[]{billPrinterSpinner.getSelectedItem().toString().trim()});

        } else {
            billPrinterEnabled = false;
            // Same rule for the bill role: an empty inbill leaves billPrinterEnabled false after
            // the next load.
            sqlBillPrinterOff = "update printer set inbill= ''" + ",giaybill="
                    + billPaperFeed;
            frag_login_code.database.execSQL(sqlBillPrinterOff);
        }


        // The preview fragment reloads its own printer view, then loadPrinters refreshes this
        // class's static lists and indexes from the rows just written.
        MainActivity.previewFragment.reloadPrinters();
        //reload printer list
        loadPrinters();

        return true;
    }

    /**
     * Rebuilds the printer list panel from the table and wires the row gestures. A long click
     * copies the row's type code, type text, name and address from its TextViews into fields and
     * shows the delete menu item, and a short click hides that item again. The delete dialog later
     * uses the name from the last long click.
     */
    private void refreshPrinterList() {
        loadPrinters();
        printerListAdapter = new PrinterAdapter(getActivity(), printerList);
        printerListView.setAdapter(printerListAdapter);
        printerListView
                .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View v,
                                                   int pos, long id) {
                        // tv_loaimay must hold only digits, otherwise parseInt throws inside the
                        // listener.
                        printerTypeCode = Integer.parseInt(((TextView) v
                                .findViewById(R.id.tv_loaimay)).getText()
                                .toString());
                        printerType = ((TextView) v
                                .findViewById(R.id.tv_loaimay_chu)).getText()
                                .toString();
                        selectedPrinterName = ((TextView) v
                                .findViewById(R.id.tv_tenmayin)).getText()
                                .toString();
                        printerAddress = ((TextView) v
                                .findViewById(R.id.tv_diachi_mayin)).getText()
                                .toString();
                        MainActivity.deletePrinterItem.setVisible(true);
                        return true;
                    }
                });
        printerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                MainActivity.deletePrinterItem.setVisible(false);
            }
        });
        // Clears the static kitchen/bill selection that loadPrinters just filled. The printer
        // settings panel runs loadPrinters again before filling its spinners, in both
        // onSetupMenuSelected and goBackInSetup.
        resetPrinterState();
    }

    /**
     * Establish connection for BT printer with the given address
     *
     */
    public Boolean connectPrinter(String mac_adress) {
        // mBluetoothAdapter is null on devices without Bluetooth, and this method calls it
        // directly, so it needs an adapter.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            return false;
        } else {
            // mService is static, so a service created here reports to this instance's mHandler
            // until onDestroy drops it.
            if (mService == null) {
                mService = new BluetoothService(getActivity(), mHandler);
                mService.start();
                // getRemoteDevice needs a valid colon-separated MAC string and throws on a
                // malformed one.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac_adress);
                Toast.makeText(getActivity(), "Đang kết nối đến:" + mac_adress, Toast.LENGTH_SHORT).show();
                mService.connect(device);
                return false;
            }
            //Service state is not connected (3)
            else if (mService.getState() != 3) {
                mService.start();
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mac_adress);
                Toast.makeText(getActivity(), "Đang kết nối đến:" + mac_adress, Toast.LENGTH_SHORT).show();
                mService.connect(device);
                return false;
            }

            //Running and connected
            else if (mService.getState() == 3) {
                return true;
            } else {
                Toast.makeText(getActivity(), "Lỗi kết nối máy in: " + mac_adress, Toast.LENGTH_SHORT)
                        .show();
                return false;
            }
        }

    }


    /**
     * Top-level settings menu. Its positions follow the order in which onCreateView adds the
     * entries, and onSetupMenuSelected depends on that order.
     */
    ListView menuList;
    LinearLayout registrationLayout;
    LinearLayout printerAddLayout;
    LinearLayout printerListLayout;
    LinearLayout invoiceMessageLayout;
    LinearLayout printTestLayout;
    /**
     * Shows printerList through PrinterAdapter and is rebuilt by refreshPrinterList.
     */
    ListView printerListView;
    PrinterAdapter printerListAdapter;
    /**
     * Name from the last long-clicked printer row. The delete dialog removes every row that has
     * this name.
     */
    String selectedPrinterName;
    String printerType;
    String printerAddress;
    int printerTypeCode;
    Button printKitchenButton;
    Button printBillButton;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; they only
     * need to differ from each other.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_IMAGE_CAPTURE = 18;
    TextView printTestText;

    AlertDialog.Builder deletePrinterDialogBuilder;
    AlertDialog deletePrinterDialog;
    TextView addPrinterMessage;
    EditText newPrinterName;
    EditText newPrinterAddress;
    EditText invoiceLine1;
    EditText invoiceLine2;
    Button savePrinterButton;
    Spinner printerTypeSpinner;
    Button linkPrinterButton;

    /**
     * Builds a new non-cancelable dialog on each call. The negative button carries the delete and
     * the positive button only dismisses. The delete matches by name, so rows sharing that name
     * all go, and refreshPrinterList then rebuilds the panel.
     */
    void showDeletePrinterDialog() {
        deletePrinterDialogBuilder = new AlertDialog.Builder(getActivity());
        deletePrinterDialogBuilder.setCancelable(false);
        deletePrinterDialogBuilder.setTitle("Xóa");
        deletePrinterDialogBuilder.setMessage("Xóa máy in: " + selectedPrinterName);
        deletePrinterDialogBuilder.setIcon(R.drawable.ic_icon);
        deletePrinterDialogBuilder.setNegativeButton("ĐỒng ý",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String deleteQuery = "delete from printer where name=?";
                        frag_login_code.database.execSQL(deleteQuery, new Object[]{selectedPrinterName});
                        refreshPrinterList();
                        dialog.dismiss();
                    }
                });
        deletePrinterDialogBuilder.setPositiveButton("Hủy",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        deletePrinterDialog = deletePrinterDialogBuilder.create();
        deletePrinterDialog.show();
    }

    Button confirmMessageButton;
    TextView serverResultText;

    /*****************SERVER SEND DATA*************************/
    private class SendRegistrationTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... urls) {

            final String result;
            String ownerName = ownerNameField.getText().toString();
            String registerName = registerNameField.getText().toString();
            String address = addressField.getText().toString();
            String phoneNumber = phoneField.getText().toString();

            // When restoring, the four fields may be left empty. A registration needs all four
            // non-blank after trimming, otherwise the task stops before any network call.
            if (!restoreCheckBox.isChecked()) {
                if (ownerName.trim().length() == 0 ||
                        registerName.trim().length() == 0 ||
                        address.trim().length() == 0 ||
                        phoneNumber.trim().length() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            serverResultText.setText("Chưa nhập đầy đủ thông tin");
                        }
                    });
                    return null;
                }
            }

            try {
                // The fields are joined with '|' and URL-encoded as one value. Owner A, name B,
                // address C and phone 1 give A|B|C|1, which is sent as info=A%7CB%7CC%7C1.
                String message = ownerName + "|" + registerName + "|"
                        + address + "|" + phoneNumber;


                URL object = new URL(urls[0]);
                HttpURLConnection con;

                con = (HttpURLConnection) object.openConnection();

                StringBuilder postData = new StringBuilder();
                // The body holds three form fields in this order: mamay from getDeviceCode, info
                // with the encoded message, and action with registerAction.
                postData.append("mamay=" + getDeviceCode() + "&");
                postData.append("info=" + URLEncoder.encode(message, "UTF-8") + "&");
                postData.append("action=" + registerAction);

                // doOutput must be true before getOutputStream is called, or HttpURLConnection
                // refuses to hand out an output stream.
                con.setRequestMethod("POST");
                con.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(
                        con.getOutputStream());
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(wr, "UTF-8"));
                writer.write(postData.toString());
                // Closing the writer flushes the UTF-8 encoded body through to the connection
                // before the reply is read.
                writer.close();

                wr.flush();
                wr.close();

                StringBuilder sb = new StringBuilder("");
                BufferedReader buffered = new BufferedReader(
                        new InputStreamReader(con.getInputStream()));
                StringBuilder all = new StringBuilder();
                String linee = null;
                // Lines are appended without separators, so a reply of several lines reaches
                // checkRegistration as one line.
                while ((linee = buffered.readLine()) != null) {
                    all.append(linee);

                }

                buffered.close();
                // Three line separators are put in front of the reply. The result view shows what
                // LicenseUtil.checkRegistration returns for that text, not the raw reply.
                sb.append(System.getProperty("line.separator")
                        + System.getProperty("line.separator")
                        + System.getProperty("line.separator")
                        + all.toString());
                result = sb.toString();


                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        serverResultText.setText((LicenseUtil.checkRegistration(result)));
                    }
                });


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }


    }

    //Registration
    Button requestButton;
    /**
     * Registration inputs read by SendRegistrationTask. All four must be non-blank unless
     * restoreCheckBox is ticked.
     */
    EditText ownerNameField;
    EditText registerNameField;
    EditText addressField;
    EditText phoneField;

    //Clearing data:
    AlertDialog.Builder clearDataDialogBuilder;

    /**
     * commandName, commandName_En and commandData are parallel, 28 entries each, and entry i of
     * each belongs to the same command. An insertion has to go in at the same index in all three.
     */
    String[] commandName = {
            "复位打印机",
            "打印并走纸",
            "标准ASCII字体",
            "压缩ASCII字体",
            "正常大小",
            "二倍高倍宽",
            "三倍高倍宽",
            "四倍高倍宽",
            "取消加粗模式",
            "选择加粗模式",
            "取消倒置打印",
            "选择倒置打印",
            "取消黑白反显",
            "选择黑白反显",
            "取消顺时针旋转90°",
            "选择顺时针旋转90°",
            "走纸到切刀位置并切纸",
            "蜂鸣指令",
            "标准钱箱指令",
            "实时弹钱箱指令",
            "进入字符模式",
            "进入中文模式",
            "打印自检页",
            "禁止按键",
            "取消禁止按键",
            "设置汉字字符下划线",
            "取消汉字字符下划线",
            "进入十六进制模式"
    };

    String[] commandName_En = {
            "Print Init",
            "Print and Paper",
            "Standard ASCII font",
            "Compressed ASCII font",
            "Normal size",
            "Double high power wide",
            "Twice as high power wide",
            "Three times the high-powered wide",
            "Off emphasized mode",
            "Choose bold mode",
            "Cancel inverted Print",
            "Invert selection Print",
            "Cancel black and white reverse display",
            "Choose black and white reverse display",
            "Cancel rotated clockwise 90 °",
            "Select the clockwise rotation of 90 °",
            "Feed paper Cut",
            "Beep",
            "Standard CashBox",
            "Open CashBox",
            "Char Mode",
            "Chinese Mode",
            "Print SelfTest",
            "DisEnable Button",
            "Enable Button",
            "Set Underline",
            "Cancel Underline",
            "Hex Mode"
    };

    /**
     * Rows differ in length, from 1 to 6 bytes, so each row must be sent with its own length.
     */
    byte[][] commandData = {
            {0x1b, 0x40, 0x0a}, //复位打印机 0x0a
            {0x0a}, //打印并走纸
            {0x1b, 0x4d, 0x00}, //标准ASCII字体
            {0x1b, 0x4d, 0x01}, //压缩ASCII字体
            {0x1d, 0x21, 00}, //正常大小
            {0x1d, 0x21, 0x11}, //二倍高倍宽
            {0x1d, 0x21, 0x22}, //三倍高倍宽
            {0x1d, 0x21, 0x33}, //四倍高倍宽
            {0x1b, 0x45, 0x00}, //取消加粗模式
            {0x1b, 0x45, 0x01}, //选择加粗模式
            {0x1b, 0x7b, 0x00}, //取消倒置打印
            {0x1b, 0x7b, 0x01}, //选择倒置打印
            {0x1d, 0x42, 0x00}, //取消黑白反显
            {0x1d, 0x42, 0x01}, //选择黑白反显
            {0x1b, 0x56, 0x00}, //取消顺时针旋转90度
            {0x1b, 0x56, 0x01}, //选择顺时针旋转90度
            {0xA, 0x1D, 0x56, 0x42, 0x01, 0xA}, //走纸到切刀位置并切纸
            {0x1b, 0x42, 0x03, 0x03}, //蜂鸣指令
            {0x1b, 0x70, 0x00, 0x50, 0x50}, //标准钱箱指令
            {0x10, 0x14, 0x00, 0x05, 0x05}, //实时弹钱箱指令
            {0x1c, 0x2e}, //进入字符模式
            {0x1c, 0x26}, //进入中文模式
            {0x1f, 0x11, 0x04}, //打印自检页
            {0x1b, 0x63, 0x35, 0x01}, //禁止按键
            {0x1b, 0x63, 0x35, 0x00}, //取消禁止按键
            {0x1b, 0x2d, 0x02, 0x1c, 0x2d, 0x02}, //设置汉字字符下划线
            {0x1b, 0x2d, 0x00, 0x1c, 0x2d, 0x00}, //取消汉字字符下划线
            {0x1f, 0x11, 0x03} //进入十六进制模式
    };

    /**
     * Ten labels paired by index with the ten rows of barCodeData, which all hold the same two
     * bytes.
     */
    String[] barCodeName = {
            "UPC_A",
            "UPC_E",
            "JAN13(EAN13)",
            "JAN8(EAN8)",
            "CODE39",
            "ITF",
            "CODABAR",
            "CODE93",
            "CODE128",
            "QR Code"
    };

    byte[][] barCodeData = {
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40},
            {0x1b, 0x40}
    };

    EditText deviceField;
    ImageView deviceImage;

    /**
     * Inflates the settings layout, binds every view and listener, and leaves only menuList
     * visible. It also puts the shared preferences and their editor on MainActivity statics, which
     * fillPrinterSettings and savePrinterSettings read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_menu_setup, container, false);

        MainActivity.prefs = getContext().getSharedPreferences("bigbuy", Context.MODE_PRIVATE);
        MainActivity.prefsEditor = MainActivity.prefs.edit();
        // Seeds the static copy count from preferences, with 0 when nothing was ever saved.
        receiptCopies = MainActivity.prefs.getInt("solienin", 0);

        // The handler must be created and registered before ZkcClient.init, because init takes the
        // serviceHandler field directly and only getServiceHandler assigns that field.
        HandlerRegistry.getInstance().addHandler(getServiceHandler());
        ZkcClient.getInstance().init(getActivity(), serviceHandler); //init ZKC Client

        /****************************************************************************/
        invoiceMessageLayout = (LinearLayout) v
                .findViewById(R.id.ln_thongdiep_incuoihoadon);
        invoiceLine1 = (EditText) v.findViewById(R.id.edt_thongdiep1_incuoihoadon);
        invoiceLine2 = (EditText) v.findViewById(R.id.edt_thongdiep2_incuoihoadon);

        linkPrinterButton = (Button) v.findViewById(R.id.btn_link_printer);
        // Opens a fixed web page through ACTION_VIEW. Any exception, such as no activity able to
        // handle the intent, is caught and shown as a toast.
        linkPrinterButton
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://printer-shop.example"));
                            startActivity(browserIntent);
                        } catch (Exception e) {
                            Toast.makeText(
                                    getActivity(),
                                    "No application can handle this request."
                                            + " Please install a webbrowser",
                                    Toast.LENGTH_LONG).show();
                            e.printStackTrace();
                        }
                    }
                });
        confirmMessageButton = (Button) v
                .findViewById(R.id.btn_xacnhan_thongdiep_incuoihoadon);

        // Saves the two footer lines to slots 1 and 2 at once. Going back from this panel does not
        // save them.
        confirmMessageButton
                .setOnClickListener(new Button.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DatabaseHelper.saveFooter(invoiceLine1
                                .getText().toString(), 1);
                        DatabaseHelper.saveFooter(invoiceLine2
                                .getText().toString(), 2);
                    }
                });


        serverResultText = (TextView) v.findViewById(R.id.tv_ketquaServer);
        searchBluetoothButton = (Button) v
                .findViewById(R.id.btn_show_searchBluetooth);

        searchBluetoothButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type position 0 has no device search, so the notice is written into the name
                // field itself. For the other types, Bluetooth is enabled first if needed. A later
                // press opens DeviceListActivity, whose choice returns as REQUEST_CONNECT_DEVICE.
                if (printerTypeSpinner.getSelectedItemPosition() == 0) {
                    newPrinterName.setText("Chức năng này chỉ dùng cho máy in Bluetooth");
                } else {
                    //If Bluetooth is off
                    if (!mBluetoothAdapter.isEnabled()) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                        //Bluetooth is on
                    } else {
                        Intent serverIntent = new Intent(
                                getActivity(), DeviceListActivity.class);
                        //Start activity to search devices
                        startActivityForResult(serverIntent,
                                REQUEST_CONNECT_DEVICE);
                    }
                }
            }
        });
        printKitchenButton = (Button) v.findViewById(R.id.btn_in_thu_bep);

        // Each test print saves the settings first, and nothing prints when that save returns
        // false because no printer exists. The kitchen test passes an empty mode and the bill test
        // passes "bill". Both print printTestLayout after setting its text.
        printKitchenButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePrinterSettings() == true) {
                    printTestText
                            .setText(" In th\u01b0\u0309 tha\u0300nh c\u00f4ng ma\u0301y in b\u00ea\u0301p");
                    MainActivity.previewFragment.printView(printTestLayout, "");
                }
            }
        });
        printBillButton = (Button) v.findViewById(R.id.btn_in_thu_bill);
        printBillButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (savePrinterSettings() == true) {
                    printTestText
                            .setText(" In th\u01b0\u0309 tha\u0300nh c\u00f4ng ma\u0301y in bill");
                    MainActivity.previewFragment.printView(printTestLayout, "bill");
                }
            }
        });

        // Null means the device has no Bluetooth adapter. onStart skips service setup in that
        // case.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            Toast.makeText(getActivity(),
                    "Bluetooth is not available", Toast.LENGTH_LONG)
                    .show();
        }
        menuList = (ListView) v.findViewById(R.id.lv_menu_caidat);
        printerListView = (ListView) v.findViewById(R.id.lv_listPrinter);
        registrationLayout = (LinearLayout) v
                .findViewById(R.id.Layout_dangky);
        printerSetupLayout = (LinearLayout) v
                .findViewById(R.id.Layout_printerSetup);

        printerAddLayout = (LinearLayout) v
                .findViewById(R.id.Layout_printerAdd);
        printerListLayout = (LinearLayout) v
                .findViewById(R.id.layout_listPrinter);

        savePrinterButton = (Button) v.findViewById(R.id.btn_saveNewprint);
        newPrinterAddress = (EditText) v.findViewById(R.id.edt_diachi_them);
        addPrinterMessage = (TextView) v
                .findViewById(R.id.tv_thongbao_newPrinter);
        newPrinterName = (EditText) v.findViewById(R.id.edt_tenmay_them);
        printerTypeSpinner = (Spinner) v.findViewById(R.id.sp_loaimay_them);
        savePrinterButton
                .setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // addPrinter validates and inserts the row. Only on success is the list
                        // rebuilt, the inputs cleared and the panel stepped back, and from the add
                        // panel goBackInSetup lands on the printer list.
                        if (addPrinter(newPrinterName.getText().toString(),
                                newPrinterAddress.getText().toString(),
                                printerTypeSpinner.getSelectedItemPosition())) {
                            refreshPrinterList();
                            newPrinterAddress.setText("");
                            newPrinterName.setText("");
                            addPrinterMessage.setText("");
                            goBackInSetup();
                        }

                    }
                });

        // Each type position decides which inputs can be edited: 0 takes a typed name and address,
        // 1 fills them from the Bluetooth device picker, 2 is a built-in printer allowed only when
        // printerStatus is 5501, and 3 is a built-in printer with a fixed name and address. The
        // checks are separate ifs, but a position matches at most one.
        printerTypeSpinner
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v,
                                               int pos, long id) {
                        newPrinterName.setText("");
                        if (printerTypeSpinner.getSelectedItemPosition() == 0) {
                            newPrinterName.setText("");
                            newPrinterAddress.setText("");
                            newPrinterAddress.setEnabled(true);
                            newPrinterName.setEnabled(true);
                            searchBluetoothButton.setEnabled(false);
                            addPrinterMessage
                                    .setText(getResources()
                                            .getString(
                                                    R.string.db_caidat_mayin_haynhaptenvadiachidungdinhdang));
                            savePrinterButton.setEnabled(true);
                        }
                        if (printerTypeSpinner.getSelectedItemPosition() == 1) {
                            newPrinterAddress.setEnabled(false);
                            newPrinterName.setEnabled(false);
                            newPrinterName.setText("");
                            newPrinterAddress.setText("");
                            searchBluetoothButton.setEnabled(true);
                            addPrinterMessage
                                    .setText(getResources()
                                            .getString(
                                                    R.string.db_caidat_mayin_tenvadiachitucapnhatsaukhidctimthay));
                            savePrinterButton.setEnabled(true);
                        }
                        if (printerTypeSpinner.getSelectedItemPosition() == 2) {
                            newPrinterAddress.setEnabled(false);
                            newPrinterName.setEnabled(false);
                            searchBluetoothButton.setEnabled(false);
                            // printerStatus is set only when the print service binds with message
                            // 17, so until then this type keeps the save button disabled.
                            if (MainActivity.setupFragment.printerStatus == 5501) {
                                savePrinterButton.setEnabled(true);
                                newPrinterName.setText("Internal Printer");
                                newPrinterAddress.setText("Internal_ID");
                                addPrinterMessage
                                        .setText("Hãy 'ĐỒNG Ý' để thêm máy in vào danh sách.");
                            } else {
                                savePrinterButton.setEnabled(false);
                                addPrinterMessage
                                        .setText("Thiết bị này không tương thích máy in 5501!");
                            }
                        }

                        if (printerTypeSpinner.getSelectedItemPosition() == 3) {
                            newPrinterAddress.setEnabled(false);
                            newPrinterName.setEnabled(false);
                            searchBluetoothButton.setEnabled(false);
                            savePrinterButton.setEnabled(true);
                            // The fixed address Internal_ID passes the rule in addPrinter that a
                            // trimmed address has at least 3 characters.
                            newPrinterName.setText("Internal Sunmi Printer");
                            newPrinterAddress.setText("Internal_ID");
                            addPrinterMessage
                                    .setText("Hãy 'ĐỒNG Ý' để thêm máy in vào danh sách.");
                        }

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });

        //Fill list for MenuView
        List<String> listSetupMenu = new ArrayList<String>();
        // This order fixes the positions in onSetupMenuSelected: 0 registration, 1 groups, 2 table
        // areas, 3 notes, 4 printers, 5 users, 6 backup layout, 7 invoice footer.
        listSetupMenu.add(getResources().getString(R.string.db_caidat_dksd));
        listSetupMenu.add(getResources().getString(
                R.string.db_caidat_nhommon));
        listSetupMenu.add(getResources().getString(R.string.db_caidat_kvdb));
        listSetupMenu.add(getResources().getString(R.string.db_caidat_ghichu));
        listSetupMenu.add(getResources().getString(R.string.db_caidat_mayin));
        listSetupMenu.add(getResources().getString(
                R.string.db_caidat_nguoidung));
        listSetupMenu.add(getResources().getString(R.string.db_caidat_ttdl));
        listSetupMenu.add(getResources().getString(
                R.string.db_caidat_tdchd));
        menuAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, listSetupMenu);
        menuList.setAdapter(menuAdapter);
        menuList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View v,
                                            int pos, long id) {
                        onSetupMenuSelected(pos);
                    }
                });

        //Declare register (dang ky)
        requestButton = (Button) v.findViewById(R.id.btn_request);

        ownerNameField = (EditText) v.findViewById(R.id.edt_tenquan);
        addressField = (EditText) v.findViewById(R.id.edt_diachi);

        restoreCheckBox = (CheckBox) v.findViewById(R.id.checkbox_phuchoi);
        // Changes the button label and registerAction at once, so the button shows the mode before
        // anything is sent.
        restoreCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restoreCheckBox.isChecked()) {
                    requestButton.setText("Phục Hồi");
                    registerAction = "phuchoi";
                } else {
                    requestButton.setText("Đăng ký");
                    registerAction = "dangky";

                }
            }
        });
        registerNameField = (EditText) v.findViewById(R.id.edt_ten_dangky);
        phoneField = (EditText) v.findViewById(R.id.edt_sodienthoai);
        requestButton
                .setOnClickListener(new Button.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        serverResultText.setText(
                                "Đang thực hiện. . . ");
                        // Sets registerAction from the checkbox on every send, so the action sent
                        // matches the box at that moment.
                        if (restoreCheckBox.isChecked()) {
                            registerAction = "phuchoi";
                            requestButton.setText("Phục hồi");
                        } else {
                            registerAction = "dangky";
                            requestButton.setText("Đăng ký");
                        }
                        // A new task is made per click, because an AsyncTask instance can be
                        // executed only once.
                        new SendRegistrationTask().execute("https://printer-shop.example/dangkysudung_android.php");
                    }
                });

        // Clear data
        clearDataDialogBuilder = new AlertDialog.Builder(getActivity());
        clearDataDialogBuilder.setCancelable(false);
        clearDataDialogBuilder.setTitle("Xóa");
        clearDataDialogBuilder.setMessage("Xóa dữ liệu bán hàng, nhập kho ?");
        clearDataDialogBuilder.setIcon(R.drawable.ic_icon);
        clearDataDialogBuilder.setNegativeButton("ĐỒng ý",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        frag_login_code.database.execSQL("delete from storetrans");
                        frag_login_code.database
                                .execSQL("update menuitems set SL_tonkho=0");
                        frag_login_code.database.execSQL("delete from pays");
                        Toast.makeText(getActivity(), "delete", Toast.LENGTH_SHORT).show();

                        dialog.dismiss();
                    }
                });
        clearDataDialogBuilder.setPositiveButton("Hủy",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        clearDataDialogBuilder.create();

        // Starts with every inner panel hidden and only the menu shown.
        hideAllSetupLayouts();
        menuList.setVisibility(View.VISIBLE);

        // Bound here and read by fillPrinterSettings and savePrinterSettings, which both need
        // these views set.
        kitchenPaperSpinner = (Spinner) v.findViewById(R.id.sp_giaybep);
        billPaperSpinner = (Spinner) v.findViewById(R.id.sp_giaybill);
        kitchenPrinterSpinner = (Spinner) v.findViewById(R.id.sp_tenmayinbep);
        copiesSpinner = (Spinner) v.findViewById(R.id.sp_solienin);
        billPrinterSpinner = (Spinner) v.findViewById(R.id.sp_tenmayinbill);
        kitchenSwitch = (Switch) v.findViewById(R.id.switch_inbep);
        billSwitch = (Switch) v.findViewById(R.id.switch_inbill);

        printTestLayout = (LinearLayout) v.findViewById(R.id.ln_in_thu);
        printTestText = (TextView) v.findViewById(R.id.tv_noidung_in_thu);

        return v;
    }

    /**
     * Hides the six panels this class switches between. printTestLayout is not one of them.
     */
    void hideAllSetupLayouts() {
        registrationLayout.setVisibility(View.GONE);
        printerSetupLayout.setVisibility(View.GONE);
        printerAddLayout.setVisibility(View.GONE);
        printerListLayout.setVisibility(View.GONE);
        menuList.setVisibility(View.GONE);
        invoiceMessageLayout.setVisibility(View.GONE);
    }

    public void onSetupReady() {

    }

    /**
     * Positions 0, 4 and 7 open panels inside this fragment and hide menuList. Positions 1, 2, 3,
     * 5 and 6 hide MainActivity.setupLayout and show another layout held by MainActivity. Position
     * 4 runs loadPrinters before fillPrinterSettings, so the spinners see fresh lists and indexes.
     */
    public void onSetupMenuSelected(int position) {
        if (position == 0) {
            MainActivity.actionBar.setTitle(getResources()
                    .getString(R.string.db_caidat_dksd));
            registrationLayout.setVisibility(View.VISIBLE);
            menuList.setVisibility(View.GONE);

        }
        if (position == 1) {
            MainActivity.actionBar.setTitle(getResources()
                    .getString(R.string.db_caidat_nhommon));
            MainActivity.hideMenuItems();
            MainActivity.newCategoryItem.setVisible(true);
            MainActivity.categoryFragment.reloadGroups();
            MainActivity.setupLayout.setVisibility(View.GONE);
            MainActivity.categoryManagerLayout.setVisibility(View.VISIBLE);
        }
        if (position == 2) {
            MainActivity.actionBar.setTitle(getResources().getString(R.string.db_caidat_kvdb));
            MainActivity.newTableAreaItem.setVisible(true);
            MainActivity.setupLayout.setVisibility(View.GONE);
            MainActivity.tableAreaManagerLayout.setVisibility(View.VISIBLE);
            MainActivity.tableAreaManagerFragment.reloadAreas();

        }
        if (position == 3) {
            MainActivity.actionBar.setTitle(getResources()
                    .getString(R.string.db_caidat_ghichu));
            MainActivity.setupLayout.setVisibility(View.GONE);
            MainActivity.noteLayout.setVisibility(View.VISIBLE);
            MainActivity.noteFragment.showNotes();
        }
        if (position == 4) {
            MainActivity.actionBar.setTitle(getResources()
                    .getString(R.string.db_caidat_mayin));
            printerSetupLayout.setVisibility(View.VISIBLE);
            menuList.setVisibility(View.GONE);
            MainActivity.hideMenuItems();
            MainActivity.printerListItem.setVisible(true);
            loadPrinters();
            fillPrinterSettings();

        }

        if (position == 5) {
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat_nguoidung));
            MainActivity.hideMenuItems();
            MainActivity.newUserItem.setVisible(true);
            MainActivity.setupLayout.setVisibility(View.GONE);
            MainActivity.createUserLayout.setVisibility(View.VISIBLE);
            MainActivity.createUserFragment.loadUsers();
        }

        if (position == 6) {
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat_ttdl));
            MainActivity.hideMenuItems();
            MainActivity.setupLayout.setVisibility(View.GONE);
            MainActivity.backupLayout.setVisibility(View.VISIBLE);
        }

        /*********************************************************************/

        if (position == 7) {
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat_tdchd));
            MainActivity.hideMenuItems();
            menuList.setVisibility(View.GONE);
            loadInvoiceMessages();
            invoiceMessageLayout.setVisibility(View.VISIBLE);

        }

    }

    /**************************************************************************
     * 函数说明: 打印
     * 入口参数: Bitmap bitmap:	位图
     * 返回值:: 无
     **************************************************************************/
    public void printBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                printService.printBitmap(bitmap);
            } catch (RemoteException e) {
                Log.e("", "Remote service is not connected...");
                e.printStackTrace();
            }
        }
    }


    /**************************************************************************
     * 函数说明: Service消息接收
     * 入口参数: Message msg:	消息体
     * 返回值:: 无
     **************************************************************************/
    protected void handleServiceMessage(Message msg) {
        switch (msg.what) {
            case 22:
                // printer link timed out
                Toast.makeText(getActivity(), "printer_link_timeout",
                        Toast.LENGTH_SHORT).show();
                break;

            case 17:
                //Kết nối thành công
                Toast.makeText(getActivity(), "service_bind_success",
                        Toast.LENGTH_SHORT).show();
                printService = (IZKCService) msg.obj;
                ZkcClient.getInstance().start();
                try {
                    // If getVersionCode throws, printerStatus keeps its earlier value, which is 0
                    // at first.
                    printerStatus = printService.getVersionCode();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case 18:
                // service binding failed
                Toast.makeText(getActivity(), "service_bind_fail",
                        Toast.LENGTH_SHORT).show();
                break;

            case 21:
                // serial number returned by the service
                String sn = (String) msg.obj;
                break;

            default:
                break;

        }
    }

    /**
     * loadPrinters fills printerList and printerNames together, so index i of one matches index i
     * of the other and of the printer spinners. Being static, their contents are shared by every
     * instance.
     */
    public static ArrayList<PrinterInfo> printerList = new ArrayList<PrinterInfo>();
    public static ArrayList<String> printerNames = new ArrayList<String>();
    public static ArrayAdapter menuAdapter;
    /**
     * A new adapter is made on each fillPrinterSettings call, and both printer spinners share it.
     */
    public ArrayAdapter<String> printerNameAdapter;

    /**
     * Rejects a name that is blank after trimming and an address shorter than 3 characters after
     * trimming: " ab " fails. It then inserts seven values: the bound name and address, the type
     * appended as an int, and four fixed defaults. Any exception from the insert shows a toast and
     * returns false.
     */
    boolean addPrinter(String name, String address, int type) {
        if (name.trim().length() == 0
                || address.trim().length() < 3) {
            addPrinterMessage.setText("Tên / địa chỉ máy không hợp lệ");
            return false;
        }
        try {
            String PrinterCoditionQuery = "insert into printer values (?,?,"
                    + type
                    + ",0,0,-1,-1)";
            frag_login_code.database.execSQL(PrinterCoditionQuery, new Object[]{name, address});
        } catch (Exception ex) {
            Toast.makeText(getActivity(), "Không thêm được máy in.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Acts on the first visible panel in a fixed order and returns. The add panel goes to the
     * list, the list goes to the reloaded printer settings, registration goes to the menu, printer
     * settings go to the menu after a save, and the footer panel goes to the menu. With none of
     * these visible, it hides the action bar and shows the dashboard.
     */
    public void goBackInSetup() {
        if (printerAddLayout.getVisibility() == View.VISIBLE) {
            hideAllSetupLayouts();
            printerListLayout.setVisibility(View.VISIBLE);
            MainActivity.actionBar
                    .setTitle("Danh sách máy in");
            MainActivity.hideMenuItems();
            MainActivity.addPrinterItem.setVisible(true);
            return;
        }
        if (printerListLayout.getVisibility() == View.VISIBLE) {
            hideAllSetupLayouts();
            printerSetupLayout.setVisibility(View.VISIBLE);
            MainActivity.actionBar.setTitle("Cài đặt in bill- bếp");
            loadPrinters();
            MainActivity.hideMenuItems();
            fillPrinterSettings();
            MainActivity.printerListItem.setVisible(true);
            return;
        }
        if (registrationLayout.getVisibility() == View.VISIBLE) {
            registrationLayout.setVisibility(View.GONE);
            menuList.setVisibility(View.VISIBLE);
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat));
            return;
        }
        if (printerSetupLayout.getVisibility() == View.VISIBLE) {

            // Settings are saved on every exit from this panel. A failed save only toasts, and the
            // exit still goes on.
            if (!savePrinterSettings())
                Toast.makeText(getActivity(), "Chưa luu duod cài đặt máy in",
                        Toast.LENGTH_SHORT).show();

            // Users not listed in UserSession.privilegedUsers skip the settings menu and go
            // straight to the dashboard.
            if (!(UserSession.privilegedUsers.contains(frag_login_code.currentUser.username))) {
                MainActivity.actionBar.hide();
                MainActivity.setupLayout.setVisibility(View.GONE);
                MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
                return;
            }
            MainActivity.printerListItem.setVisible(false);
            printerSetupLayout.setVisibility(View.GONE);
            menuList.setVisibility(View.VISIBLE);
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat));
            return;
        }
        if (invoiceMessageLayout.getVisibility() == View.VISIBLE) {
            invoiceMessageLayout.setVisibility(View.GONE);
            menuList.setVisibility(View.VISIBLE);
            MainActivity.actionBar.setTitle(getResources().getString(
                    R.string.db_caidat));
            return;
        }
        MainActivity.actionBar.hide();
        registrationLayout.setVisibility(View.GONE);
        menuList.setVisibility(View.VISIBLE);
        MainActivity.setupLayout.setVisibility(View.GONE);
        MainActivity.dashboardLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows only the add panel, with every menu item hidden, so back from here goes through
     * goBackInSetup to the list.
     */
    public void showAddPrinter() {
        MainActivity.hideMenuItems();
        hideAllSetupLayouts();
        printerAddLayout.setVisibility(View.VISIBLE);
        MainActivity.actionBar.setTitle(getResources().getString(
                R.string.db_caidat_mayin_themmayinmoi));
    }

    /**
     * Switches to the list panel and rebuilds it from the table through refreshPrinterList.
     */
    public void showPrinterList() {
        hideAllSetupLayouts();
        MainActivity.addPrinterItem.setVisible(true);
        MainActivity.printerListItem.setVisible(false);
        printerListLayout.setVisibility(View.VISIBLE);
        MainActivity.actionBar.setTitle(getResources().getString(
                R.string.db_caidat_mayin_mayindacaidat));
        refreshPrinterList();
    }

    /**
     * The dialog targets selectedPrinterName as set by the last long click on a row.
     */
    public void openDeletePrinter(String printerName) {
        MainActivity.hideMenuItems();
        showDeletePrinterDialog();
        MainActivity.addPrinterItem.setVisible(true);
    }

    // ============ PRINTER SETTINGS =======================
    //Printer settings
    LinearLayout printerSetupLayout;
    Spinner kitchenPrinterSpinner;
    Spinner billPrinterSpinner;
    Spinner copiesSpinner;
    Spinner kitchenPaperSpinner;
    Spinner billPaperSpinner;
    Switch kitchenSwitch;
    Switch billSwitch;
    CheckBox restoreCheckBox;

    /**
     * Static selection state, rewritten by resetPrinterState and loadPrinters. An index of -1 with
     * enabled false means no row was chosen for that role.
     */
    public static boolean billPrinterEnabled = false;
    public static boolean kitchenPrinterEnabled = false;
    public static int kitchenPrinterType = 0;
    public static int billPrinterType = 0;
    public static String kitchenPrinterName = "";
    public static String billPrinterName = "";
    public static String kitchenPrinterAddress = "";
    public static String billPrinterAddress = "";

    public static int kitchenPrinterIndex = -1;
    public static int billPrinterIndex = -1;
    public static int kitchenPaperFeed = 0;
    public static int billPaperFeed = 0;
    /**
     * Saved copy counts start at 1; 0 appears only as the unset default.
     */
    public static int receiptCopies = 0;

    /**
     * Creates the handler once and then reuses it, so the handler registered with HandlerRegistry
     * is the same one passed to ZkcClient.init.
     */
    protected Handler getServiceHandler() {
        if (serviceHandler == null) {
            serviceHandler = new Handler() {
                @Override
                //Handle message receiving from PrinterService

                public void handleMessage(Message msg) {
                    handleServiceMessage(msg);
                }

            };
        }
        return serviceHandler;
    }

    /**
     * Puts every selection static back to no printer. loadPrinters calls it first, so a role that
     * no row matches ends up disabled instead of keeping an old value.
     */
    void resetPrinterState() {
        kitchenPrinterEnabled = false;
        billPrinterEnabled = false;
        kitchenPrinterName = "(Không) ";
        billPrinterName = "(Không) ";
        kitchenPrinterAddress = "(Không)";
        billPrinterAddress = "(Không)";
        kitchenPrinterType = 0;
        billPrinterType = 0;
        receiptCopies = 0;
        billPaperFeed = 0;
        kitchenPaperFeed = 0;
        kitchenPrinterIndex = -1;
        billPrinterIndex = -1;
    }

    /**
     * Loading printer information
     * from database
     */
    public ArrayList<PrinterInfo> loadPrinters() {
        String query = "SELECT name, adress,loai,inbep,inbill,giaybep,giaybill FROM printer order by name desc";
        resetPrinterState();
        Cursor resultSet = frag_login_code.database.rawQuery(query, null);
        //Reset printerList
        printerList.clear();
        printerNames.clear();
        MainActivity.currentPrinter = null;
        if (resultSet.getCount() > 0) {
            for (int i = 0; i < resultSet.getCount(); i++) {
                resultSet.moveToPosition(i);
                //Get associated details
                String printerName = resultSet.getString(0);
                String printerAddress = resultSet.getString(1);
                int printerType = resultSet.getInt(2);
                String kitchenPrinter = resultSet.getString(3);
                String billPrinter = resultSet.getString(4);
                int kitchenPaper = resultSet.getInt(5);
                int billPaper = resultSet.getInt(6);
                PrinterInfo newPrinter = new PrinterInfo(printerName, printerAddress,
                        printerType, kitchenPrinter, billPrinter, kitchenPaper,
                        billPaper);
                printerList.add(newPrinter);
                // Load the printerNames list
                printerNames.add(resultSet.getString(0));

                // One row can match both roles. The bill check runs second, and currentPrinter
                // points at that row either way.
                if (kitchenPrinter.equals(printerName)) {
                    MainActivity.currentPrinter = printerList.get(i);
                    kitchenPrinterEnabled = true;
                    kitchenPrinterName = printerName;
                    kitchenPrinterType = printerType;
                    kitchenPrinterAddress = printerAddress;
                    kitchenPrinterIndex = i;
                    kitchenPaperFeed = kitchenPaper;
                }
                if (billPrinter.equals(printerName)) {
                    MainActivity.currentPrinter = printerList.get(i);
                    billPrinterEnabled = true;
                    billPrinterName = printerName;
                    billPrinterType = printerType;
                    billPrinterAddress = printerAddress;
                    billPrinterIndex = i;
                    billPaperFeed = billPaper;
                }
            }
        }
        resultSet.close();
        return printerList;
    }

    /**
     * Builds the device code from a fixed prefix followed by Settings.Secure.ANDROID_ID. It is
     * sent as the mamay field of the registration request.
     */
    public String getDeviceCode() {
        Context context = getActivity().getApplicationContext();
        String deviceCodeString = "bbcafe";
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.getConnectionInfo();
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        deviceCodeString += androidID;
        return deviceCodeString;
    }

    /**
     * Handles three requests: a Bluetooth device picked from DeviceListActivity, the answer to the
     * Bluetooth enable prompt, and a camera capture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("MainActivity", "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address and check whether it is available or not
                    String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    // The picked value holds the device name, one skipped character and a
                    // 17-character MAC. For a 25-character value of "Printer", one character and
                    // "00:11:22:33:44:55", the name is substring(0, 7) and the address is
                    // substring(8). A value shorter than 18 characters makes substring throw.
                    String deviceNames = address.substring(0, address.length() - 18);
                    address = address.substring(address.length() - 17);
                    // Only a well-formed address fills the inputs and goes on to connect.
                    // Otherwise the choice is silently dropped.
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                        newPrinterName.setText(deviceNames);
                        newPrinterAddress.setText(address);

                        // Attempt to connect to the device
                        if (mService == null) {
                            mService = new BluetoothService(getActivity(), mHandler);
                            mService.start();
                        }
                        if (mService != null) {
                            // From state 0 the pick only starts the service and fills the inputs
                            // without connecting. Any other state calls connect with the picked
                            // device.
                            if (mService.getState() == 0) {
                                // Start the Bluetooth services
                                mService.start();
                            } else {
                                mService.connect(device);
                            }
                        }
                    }
                }
                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // A new service replaces any existing one. It is created here but not started.
                    initBluetoothService();
                } else {
                    Toast.makeText(getActivity(), "Bluetooth không được kích hoạt", Toast.LENGTH_SHORT).show();
                }
                break;
            // The camera returns a thumbnail Bitmap in the data extra, which is written into the
            // static fields of frag_create_new_mon_code so that screen shows it.
            case REQUEST_IMAGE_CAPTURE:
                Toast.makeText(getActivity(), "camera ok", Toast.LENGTH_SHORT).show();
                if (resultCode == Activity.RESULT_OK) {
                    Toast.makeText(getActivity(), "camera2 ok", Toast.LENGTH_SHORT).show();
                    frag_create_new_mon_code.capturedBitmap = (Bitmap) data.getExtras().get("data");
                    frag_create_new_mon_code.imagePreview.setImageBitmap(frag_create_new_mon_code.capturedBitmap);
                }
        }
    }

    /**
     * If Bluetooth is off, no service is made here. One comes later from the REQUEST_ENABLE_BT
     * answer or from connectPrinter.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Set up the session if Bluetooth is already on
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            if (mService == null) initBluetoothService();
        }
    }

    /**
     * Pause and stop only log; the Bluetooth service keeps its state until onDestroy.
     */
    @Override
    public synchronized void onPause() {
        super.onPause();
        Log.e("MainActivity", "- ON PAUSE -");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("MainActivity", "-- ON STOP --");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mService != null) {
            // The service reports to this instance's mHandler, so it is stopped and dropped; a later
            // instance makes its own in onStart or when it connects.
            mService.stop();
            mService = null;
        }
        Log.e("MainActivity", "--- ON DESTROY ---");
    }

    /**
     * Runs after onStart, so a service created there already exists here. Only state 0 triggers
     * start, and any other state is left alone.
     */
    @Override
    public synchronized void onResume() {
        super.onResume();
        if (mService != null) {
            //Restart BT Service if it was not running
            if (mService.getState() == 0) {
                mService.start();
            }
        }
    }

}
