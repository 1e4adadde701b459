/*
 * Stand-in for the ZKC device's printer service (com.smartdevice.aidl.IZKCService), bound in
 * this process: it reports status "Normal" and the 5501 model, and keeps every bitmap it is
 * asked to print.
 */
package standin;

import android.graphics.Bitmap;
import android.os.IBinder;

import com.smartdevice.aidl.IZKCService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ZkcServiceStandIn extends IZKCService.Stub {
    public final List<Bitmap> printed = new CopyOnWriteArrayList<>();

    public ZkcServiceStandIn() {
        attachInterface(this, "com.smartdevice.aidl.IZKCService");
    }

    @Override
    public String getSerialNo() {
        return "Normal";
    }

    @Override
    public void printBitmap(Bitmap data) {
        printed.add(data);
    }

    @Override
    public boolean isSupported(int func) {
        return true;
    }

    @Override
    public String getModel() {
        return "5501";
    }

    @Override
    public int getVersionCode() {
        return 5501;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
