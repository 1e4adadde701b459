/*
 * Stand-in for a network receipt printer (raw TCP, port 9100 as the app's NetworkPrinter uses):
 * it listens on this machine and keeps every byte each connection sends, so that a test can
 * decode the ESC/POS raster images the app printed.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkPrinterStandIn implements Runnable {
    /** One entry per connection: the bytes it sent. */
    public final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;

    public NetworkPrinterStandIn(int port) throws IOException {
        server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this, "network-printer-stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                // each connection is read on its own thread until the app closes it
                new Thread(() -> keep(socket)).start();
            } catch (IOException closed) {
                // the listener was closed
            }
        }
    }

    private void keep(Socket socket) {
        try (Socket s = socket; InputStream in = s.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            if (bytes.size() > 0) {
                received.add(bytes.toByteArray());
            }
        } catch (IOException e) {
            // the connection broke off; what came before is lost
        }
    }

    public void close() throws IOException {
        server.close();
    }
}
