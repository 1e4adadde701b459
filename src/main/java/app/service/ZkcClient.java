/*
 * Binds to a device service over AIDL and, once a scan is started, polls it from a background
 * thread until it returns a non-empty string or a time limit passes. The connection callbacks
 * publish the service in a shared static field that the poll thread reads on each pass. Every
 * outcome reaches the caller only as a handler message, so init must set the handler before the
 * bind completes or a scan can report.
 */
package app.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.smartdevice.aidl.IZKCService;

public class ZkcClient {
    private volatile boolean polling = true;
    PollThread pollThread;

    private Context context;
    private Handler handler;
    private volatile boolean scanActive = false;
    /** When the current scan started, on the uptime clock. */
    private long scanStart;
    /**
     * Milliseconds; e.g. a scan started at uptime 1000 times out on the first empty poll after
     * uptime passes 31000.
     */
    private float timeout = 30 * 1000;
    public static IZKCService service;
    private static ZkcClient instance;
    /**
     * Set when the singleton is first created; the first successful connection makes one
     * isSupported(8) call and clears it, while a RemoteException leaves it set so the call is
     * retried on the next connection.
     */
    private static boolean pendingInit;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            service = IZKCService.Stub.asInterface(serviceBinder);
            if (service != null) {
                if (pendingInit) {
                    try {
                        service.isSupported(8);
                        pendingInit = false;
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                Message message = new Message();
                // service connected
                message.what = 17;
                message.obj = service;
                handler.sendMessage(message);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            // service disconnected
            handler.sendEmptyMessage(18);
        }
    };

    private void bindService() {
        Intent intent = new Intent("com.zkc.aidl.all");
        intent.setPackage("com.smartdevice.aidl");
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public static ZkcClient getInstance() {
        if (instance == null) {
            instance = new ZkcClient();
            pendingInit = true;
        }
        return instance;
    }

    public void start() {
        // Ignored while a scan runs, so a repeated start does not push back the timeout.
        if (scanActive) return;
        scanStart = SystemClock.uptimeMillis();
        scanActive = true;
        // The thread is created on the first start only; it keeps looping after a scan ends, and
        // later starts just reset the fields it reads.
        if (pollThread == null) {
            polling = true;
            pollThread = new PollThread();
            pollThread.start();
        }
    }

    public void init(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        bindService();
    }

    class PollThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (polling) {
                if (scanActive) {
                    try {
                        // While the service is unbound nothing is polled and the timeout check is
                        // skipped too, so a scan cannot time out until a connection exists.
                        if (service != null) {
                            String result = service.getModel();
                            // A null or empty string means no result yet; a non-empty one ends the
                            // scan.
                            if (TextUtils.isEmpty(result)) {
                                service.isSupported(0);
                                if (SystemClock.uptimeMillis() - scanStart > timeout) {
                                    scanActive = false;
                                    // timed out
                                    handler.sendEmptyMessage(22);
                                }
                            } else {
                                Message message = new Message();
                                // result received
                                message.what = 21;
                                message.obj = result;
                                handler.sendMessage(message);
                                scanActive = false;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
                SystemClock.sleep(1);
            }
        }
    }
}
