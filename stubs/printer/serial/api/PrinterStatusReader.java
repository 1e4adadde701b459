// Stand-in for the built-in serial printer's status reader. Where the system property
// printer.serial.port names the printer's serial device, it opens it, tells the handler that the
// port is open (what 0, which starts the caller's polling), and readStatus() gives each status byte
// the printer sends. Otherwise it posts nothing and readStatus() reports no reading (-1).
package printer.serial.api;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrinterStatusReader {
    private InputStream port;

    public PrinterStatusReader(Handler handler) {
        String path = System.getProperty("printer.serial.port");
        if (path == null) return;
        try {
            port = new FileInputStream(path);
            handler.sendEmptyMessage(0);
        } catch (IOException e) {
            // no port: no readings
        }
    }

    // The next status byte, or -1 when there is none.
    public int readStatus() {
        if (port == null) return -1;
        try {
            return port.read();
        } catch (IOException e) {
            return -1;
        }
    }
}
