// Stand-in for the built-in printer service's binder interface (bound by MainActivity with the
// action woyou.aidlservice.jiuiv5.IWoyouService), with the calls BillPrinter makes. Stub.asInterface
// gives the service object when the binder belongs to this process. The service's transaction codes
// are not known here, so there is no proxy for a binder from another process: asInterface gives null.
package woyou.aidlservice.jiuiv5;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    public void setAlignment(int alignment, ICallback callback) throws RemoteException;

    public void sendRawData(byte[] data, ICallback callback) throws RemoteException;

    public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) throws RemoteException;

    public void printText(String text, ICallback callback) throws RemoteException;

    public void lineWrap(int lines, ICallback callback) throws RemoteException;

    public void cutPaper(ICallback callback) throws RemoteException;

    /**
     * Told of each call's result by the service; the callers pass null.
     */
    public interface ICallback extends IInterface {
    }

    public static abstract class Stub extends Binder implements IWoyouService {
        public Stub() {
            attachInterface(this, "woyou.aidlservice.jiuiv5.IWoyouService");
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * A null binder yields null.
         */
        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface localInterface = binder.queryLocalInterface("woyou.aidlservice.jiuiv5.IWoyouService");
            return localInterface instanceof IWoyouService ? (IWoyouService) localInterface : null;
        }
    }
}
