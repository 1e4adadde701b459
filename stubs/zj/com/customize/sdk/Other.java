// Stand-in for a printer SDK's image helpers, used by print/BitmapPrintConverter: scale a bitmap,
// make it grey, threshold it to black and white, and turn it into ESC/POS raster commands
// (GS v 0 m xL xH yL yH d1...dk), one command per pixel row, bits MSB first, 1 = black.
package zj.com.customize.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

public class Other {
    public static Bitmap resizeImage(Bitmap src, int width, int height) {
        return Bitmap.createScaledBitmap(src, width, height, true);
    }

    // Luminance, with transparent parts taken as the white of the paper.
    public static Bitmap toGrayscale(Bitmap src) {
        int[] pixels = pixelsOf(src);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int grey = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000;
            grey = 255 - Color.alpha(p) * (255 - grey) / 255;
            pixels[i] = Color.rgb(grey, grey, grey);
        }
        return Bitmap.createBitmap(pixels, src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
    }

    public static Bitmap thresholdToBWPic(Bitmap grey) {
        int[] pixels = pixelsOf(grey);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.red(pixels[i]) < 128 ? Color.BLACK : Color.WHITE;
        }
        return Bitmap.createBitmap(pixels, grey.getWidth(), grey.getHeight(), Bitmap.Config.ARGB_8888);
    }

    // nWidth dots per row (a multiple of 8); dots past the bitmap's width stay white. mode is the
    // m byte: 0 normal, 1 double width, 2 double height, 3 both.
    public static byte[] eachLinePixToCmd(Bitmap bw, int nWidth, int mode) {
        int width = bw.getWidth();
        int height = bw.getHeight();
        int bytesPerRow = nWidth / 8;
        int[] pixels = pixelsOf(bw);
        byte[] data = new byte[height * (8 + bytesPerRow)];
        int k = 0;
        for (int y = 0; y < height; y++) {
            byte[] head = {0x1D, 0x76, 0x30, (byte) mode, (byte) (bytesPerRow % 256), (byte) (bytesPerRow / 256), 1, 0};
            System.arraycopy(head, 0, data, k, 8);
            k += 8;
            for (int x = 0; x < width && x < nWidth; x++) {
                if (pixels[y * width + x] == Color.BLACK) data[k + x / 8] |= (byte) (0x80 >> (x % 8));
            }
            k += bytesPerRow;
        }
        return data;
    }

    private static int[] pixelsOf(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }
}
