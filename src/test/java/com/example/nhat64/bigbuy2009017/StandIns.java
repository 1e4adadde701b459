package com.example.nhat64.bigbuy2009017;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.provider.Settings;

import java.io.Closeable;

import org.robolectric.RuntimeEnvironment;

import standin.BackendServer;
import standin.NetworkPrinterStandIn;
import standin.PrinterServiceStandIn;
import standin.ZkcServiceStandIn;

/** The stand-ins from stubs/, started once for the test JVM and bound for each test's application. */
public final class StandIns {
    public static BackendServer backend;
    public static NetworkPrinterStandIn networkPrinter;
    public static PrinterServiceStandIn printerService;
    public static ZkcServiceStandIn zkcService;

    private StandIns() {
    }

    /**
     * Starts the servers if they don't run yet, empties what they kept, binds fresh printer services
     * to the app's intents and gives the device the id of stubs/backend-data.json's example machine
     * (bbcafe0123456789abcdef).
     */
    public static void start() {
        if (backend == null) {
            try {
                // a test class in another Robolectric sandbox (another class loader) may hold the ports:
                // its stand-ins are stopped first, through the JDK's Closeable that both loaders share
                Object others = System.getProperties().get("standin.stop");
                if (others != null) {
                    ((Closeable) others).close();
                }
                System.getProperties().put("standin.stop", (Closeable) () -> {
                    backend.stop();
                    networkPrinter.close();
                    backend = null;
                });
                backend = new BackendServer(System.getProperty("standin.data")).start();
                networkPrinter = new NetworkPrinterStandIn(9100);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        backend.reports.clear();
        backend.tableSyncs.clear();
        networkPrinter.received.clear();
        printerService = new PrinterServiceStandIn();
        zkcService = new ZkcServiceStandIn();
        bind("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.IWoyouService", printerService);
        bind("com.smartdevice.aidl", "com.zkc.aidl.all", zkcService);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0123456789abcdef");
    }

    static void bind(String pkg, String action, android.os.IBinder service) {
        Intent intent = new Intent(action);
        intent.setPackage(pkg);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(pkg, action), service);
    }
}
