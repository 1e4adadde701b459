/*
 * Shows the bonded devices of the default Bluetooth adapter in a list and returns the one the user
 * taps. onCreate builds one "name, newline, address" string per bonded device, binds the list to
 * it, and the click listener returns that same string as the result before finishing.
 */
package com.example.nhat64.bigbuy2009017;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import phi.bigbuy.bigbuycafe.bigbuy2009017.R;

/**
 * Lists the paired Bluetooth devices. A tap returns RESULT_OK with EXTRA_DEVICE_ADDRESS holding the
 * device name, a newline and the 17-character MAC address.
 */
public class DeviceListActivity extends Activity {
    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list);
        final ArrayAdapter<String> devices = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        for (BluetoothDevice device : BluetoothAdapter.getDefaultAdapter().getBondedDevices())
            devices.add(device.getName() + "\n" + device.getAddress());
        ListView list = (ListView) findViewById(R.id.lv_paired_devices);
        list.setAdapter(devices);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem(position) reads back the exact row string built above, so the result
                // always matches the row the user saw.
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_DEVICE_ADDRESS, devices.getItem(position)));
                finish();
            }
        });
    }
}
