/*
 * Stand-in for the device's built-in printer service (bound by the action
 * woyou.aidlservice.jiuiv5.IWoyouService), living in this process: it keeps, in order, every
 * alignment, raw byte block, text, line feed and cut it is sent, as one line each.
 */
package standin;

import woyou.aidlservice.jiuiv5.IWoyouService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PrinterServiceStandIn extends IWoyouService.Stub {
    public final List<String> received = new CopyOnWriteArrayList<>();

    @Override
    public void setAlignment(int alignment, ICallback callback) {
        received.add("align " + alignment);
    }

    @Override
    public void sendRawData(byte[] data, ICallback callback) {
        StringBuilder hex = new StringBuilder("raw");
        for (byte b : data) {
            hex.append(String.format(" %02X", b));
        }
        received.add(hex.toString());
    }

    @Override
    public void printTextWithFont(String text, String typeface, float fontSize, ICallback callback) {
        received.add("text " + text);
    }

    @Override
    public void printText(String text, ICallback callback) {
        received.add("text " + text);
    }

    @Override
    public void lineWrap(int lines, ICallback callback) {
        received.add("feed " + lines);
    }

    @Override
    public void cutPaper(ICallback callback) {
        received.add("cut");
    }
}
