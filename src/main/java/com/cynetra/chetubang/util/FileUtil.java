/*
 * Two static helpers: one reads a whole file into a byte array, the other renders text as a QR
 * code bitmap. Both catch their checked failure, print it, and return an empty array or null
 * instead of throwing.
 */
package com.cynetra.chetubang.util;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtil {

    /**
     * 读取文件的全部内容，读取失败时返回空数组
     */
    public static byte[] getBytesFromFile(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                // The array is sized from file.length() cast to int, and readFully throws
                // EOFException, an IOException, if the file holds fewer bytes than that.
                byte[] bytes = new byte[(int) file.length()];
                new DataInputStream(in).readFully(bytes);
                return bytes;
            } finally {
                // Closed in finally, so the stream is released whether readFully succeeds or
                // throws.
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return new byte[0];
        }
    }

    /**
     * 生成二维码图片，黑色码点、白色底
     */
    public static Bitmap createQRCodeImage(String text, int width, int height) {
        try {
            // Requested at exactly width by height, so each matrix cell maps to one pixel; an
            // encoding error returns null.
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major index: with width 200, pixel (3, 2) lands at 2*200+3 = 403; set
                    // cells become opaque black, others opaque white.
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }
}
