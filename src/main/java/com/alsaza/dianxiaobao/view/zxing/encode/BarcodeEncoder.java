/*
 * Renders a string taken from an Intent as a barcode Bitmap. The constructor reads the text and
 * the format name once. encodeAsBitmap then asks ZXing for a square BitMatrix of the given
 * dimension, with the text treated as UTF-8, and copies it into opaque black and white pixels.
 */
package com.alsaza.dianxiaobao.view.zxing.encode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * 把Intent中的ENCODE_DATA编码为条码图片，格式取ENCODE_FORMAT，默认二维码
 */
final class BarcodeEncoder {

    /**
     * Packed ARGB colors: set modules are drawn black and empty ones white.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    private final String contents;
    private final BarcodeFormat format;
    private final int dimension;

    BarcodeEncoder(Context context, Intent intent, int dimension, boolean useVCard) {
        this.dimension = dimension;
        contents = intent.getStringExtra("ENCODE_DATA");
        String formatName = intent.getStringExtra("ENCODE_FORMAT");
        // A name that is not a BarcodeFormat constant makes valueOf throw
        // IllegalArgumentException.
        format = formatName == null ? BarcodeFormat.QR_CODE : BarcodeFormat.valueOf(formatName);
    }

    String getContents() {
        return contents;
    }

    String getTitle() {
        return format.toString();
    }

    Bitmap encodeAsBitmap() throws WriterException {
        // With nothing to encode it returns null rather than calling the writer.
        if (contents == null || contents.isEmpty()) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix matrix = new MultiFormatWriter().encode(contents, format, dimension, dimension, hints);
        // The Bitmap takes its size from the matrix, not from the requested dimension.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major layout: pixel (x, y) sits at y * width + x; for example, x 3 and y 2
                // with width 10 give index 23.
                pixels[y * width + x] = matrix.get(x, y) ? BLACK : WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
