/*
 * Turns a bitmap into printer command bytes by scaling it, making it gray and then black and
 * white, and encoding each pixel line.
 */
package com.example.nhat64.bigbuy2009017.print;

import android.graphics.Bitmap;

import zj.com.customize.sdk.Other;

public class BitmapPrintConverter {

    public static byte[] toPrintBytes(Bitmap bitmap, int pageWidth, int columnCount) {
        int nWidth = ((pageWidth + 7) / 8) * 8; // must be multiple of 8
        // Keeps the aspect ratio and rounds up to a multiple of 8: a 300x200 bitmap at width 384
        // gives 384*200/300=256.
        int nHeight = (nWidth * bitmap.getHeight() / bitmap.getWidth() + 7) / 8
                * 8;
        if (bitmap.getWidth() != nWidth)
            bitmap = Other.resizeImage(bitmap, nWidth, nHeight);
        bitmap = Other.toGrayscale(bitmap);
        bitmap = Other.thresholdToBWPic(bitmap);
        return Other.eachLinePixToCmd(bitmap, nWidth, columnCount);
    }
}
