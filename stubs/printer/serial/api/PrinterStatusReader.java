// Stand-in for the built-in serial printer's status reader. Where the system property
// printer.serial.port names the printer's serial device, it opens that device on its own thread and,
// once the open returns (the printer is connected), tells the handler that the port is open (what 0,
// which starts the caller's polling). readStatus() then gives each status byte the printer sends,
// and -1 while there is no port. A named pipe (mkfifo) can play the device: its open returns when
// the printer side opens it for writing, and each byte written is a status byte.
package printer.serial.api;

import android.os.Handler;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PrinterStatusReader {
    private volatile InputStream port;

    public PrinterStatusReader(final Handler handler) {
        final String path = System.getProperty("printer.serial.port");
        if (path == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    port = new FileInputStream(path);
                    handler.sendEmptyMessage(0);
                } catch (IOException e) {
                    // no port: no readings
                }
            }
        }).start();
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
