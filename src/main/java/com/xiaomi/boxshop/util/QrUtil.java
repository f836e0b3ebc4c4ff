/*
 * Turns text into a black-on-white QR code bitmap with ZXing. The encoder returns a bit matrix of
 * the requested size, and each set module becomes a black pixel.
 */
package com.xiaomi.boxshop.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * Draws QR codes.
 */
public class QrUtil {
    private static final int QR_SIZE = 400;

    /**
     * A QR_SIZE square bitmap of the QR code of content (UTF-8), black on white.
     */
    public static Bitmap Create2DCode(String content) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        // ZXing uses ISO-8859-1 unless told otherwise, so this hint lets content with other
        // characters be encoded.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, QR_SIZE,
                QR_SIZE, hints);
        // The bitmap takes the matrix's own width and height rather than assuming QR_SIZE.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Pixels are stored row by row at index y * width + x. This matches
                // Bitmap.createBitmap, which reads rows with a stride equal to the width.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
