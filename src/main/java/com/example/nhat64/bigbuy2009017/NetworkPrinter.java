package com.example.nhat64.bigbuy2009017;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Sends raw bytes to host:port over TCP, opening a new connection for each send. connected holds
 * the outcome of the latest attempt.
 */
public class NetworkPrinter {
    private Socket socket = null;
    private BufferedReader reader = null;
    private OutputStream outputStream = null;
    private boolean connected = false;
    public String host = "192.168.1.248";
    public int port = 9100;
    int timeout = 1300;

    public NetworkPrinter(Context context) {}

    /**
     * Each resource is closed separately so one failure does not stop the rest. Socket and reader
     * stay set if their close throws; outputStream is cleared either way.
     */
    public void closeSocket() {
        Socket socket = this.socket;
        if (socket != null) {
            try {
                socket.close();
                this.socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedReader reader = this.reader;
        if (reader != null) {
            try {
                reader.close();
                this.reader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.outputStream = null;
        }
    }

    public void setConnected(Boolean value) {
        connected = value;
    }

    /**
     * Resets port to 9100. The result is the flag after a 100 ms wait, but a connect may take up
     * to timeout (1300 ms). The flag is cleared first, so a slower attempt reads as not connected
     * yet.
     */
    public boolean checkConnection(String host) {
        port = 9100;
        this.host = host;
        setConnected(false);
        connectInBackground();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true once the socket opened and the bytes were written and flushed.
     */
    public boolean sendData(byte[] data) {
        boolean sent;
        if (openSocket()) {
            sent = write(data);
            closeSocket();
        } else {
            sent = false;
        }
        setConnected(sent);
        return sent;
    }

    public void setHost(String host) {
        port = 9100;
        this.host = host;
    }

    /**
     * Closes any previous connection first. connect waits at most timeout milliseconds.
     */
    public boolean openSocket() {
        closeSocket();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(this.host, port), timeout);
            outputStream = socket.getOutputStream();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            setConnected(false);
            return false;
        }
    }

    /**
     * Same 100 ms wait and cleared flag as checkConnection. The send runs on its own thread and
     * may finish later.
     */
    public boolean print(byte[] data) {
        setConnected(false);
        printInBackground(data);
        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected()) {
            return true;
        }
        return false;
    }

    public void printInBackground(byte[] data) {
        new PrintThread(data);
    }

    public boolean isConnected() {
        return connected;
    }

    public void connectInBackground() {
        new ConnectThread();
    }

    public boolean write(byte[] data) {
        OutputStream outputStream = this.outputStream;
        if (outputStream != null) {
            try {
                outputStream.write(data);
                this.outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    // Sends the data on its own thread; started from the constructor
    private class PrintThread extends Thread {
        byte[] data;

        public PrintThread(byte[] data) {
            this.data = data;
            start();
        }

        @Override
        public void run() {
            if (NetworkPrinter.this.sendData(data)) {
                NetworkPrinter.this.setConnected(true);
            }
        }
    }

    // Tries to open a socket of its own on its own thread, records the result, then closes it;
    // the shared socket is left to a print running meanwhile
    private class ConnectThread extends Thread {
        public ConnectThread() {
            start();
        }

        @Override
        public void run() {
            try (Socket probe = new Socket()) {
                probe.connect(new InetSocketAddress(NetworkPrinter.this.host, port), timeout);
                NetworkPrinter.this.setConnected(true);
            } catch (IOException e) {
                e.printStackTrace();
                NetworkPrinter.this.setConnected(false);
            }
        }
    }
}
