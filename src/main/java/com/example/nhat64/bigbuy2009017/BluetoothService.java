package com.example.nhat64.bigbuy2009017;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * Bluetooth (SPP) printer connection. States: 0 none, 1 started, 2 connecting, 3 connected.
 * Handler messages: 1 state change (arg1 = state), 4 device name ("device_name"),
 * 6 connection lost, 7 unable to connect.
 */
public class BluetoothService {
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final Handler handler;
    private BluetoothSocket socket;
    private Thread connectThread;
    private int state = 0;

    public BluetoothService(Context context, Handler handler) {
        this.handler = handler;
    }

    public synchronized int getState() {
        return state;
    }

    private synchronized void setState(int state) {
        this.state = state;
        handler.obtainMessage(1, state, -1).sendToTarget();
    }

    // Drops any connection and waits for connect
    public synchronized void start() {
        close();
        setState(1);
    }

    // Connects on a worker thread, since callers are on the UI thread
    public synchronized void connect(final BluetoothDevice device) {
        close();
        setState(2);
        connectThread = new Thread() {
            @Override
            public void run() {
                BluetoothSocket s = null;
                try {
                    s = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                } catch (IOException e) {
                    closeSocket(s);
                    failed(this, 7);
                    return;
                }
                synchronized (BluetoothService.this) {
                    // stopped or connecting elsewhere meanwhile
                    if (connectThread != this) { closeSocket(s); return; }
                    socket = s;
                    connectThread = null;
                    setState(3);
                }
                Message msg = handler.obtainMessage(4);
                Bundle bundle = new Bundle();
                bundle.putString("device_name", device.getName());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        };
        connectThread.start();
    }

    public synchronized void write(byte[] data) {
        if (state != 3) return;
        try {
            socket.getOutputStream().write(data);
        } catch (IOException e) {
            failed(null, 6);
        }
    }

    public synchronized void stop() {
        close();
        setState(0);
    }

    // Tells the handler what failed, unless the connection it belongs to was already replaced
    private synchronized void failed(Thread thread, int what) {
        if (thread != connectThread) return;
        close();
        setState(1);
        handler.obtainMessage(what).sendToTarget();
    }

    private void close() {
        connectThread = null;
        closeSocket(socket);
        socket = null;
    }

    private static void closeSocket(BluetoothSocket s) {
        try {
            if (s != null) s.close();
        } catch (IOException e) {
        }
    }
}
