/*
 * Opens the QR encoding screen with ENCODE_DATA SN1001 and checks both the caption and the image:
 * the bitmap's ARGB pixels are read into a luminance source, binarized and decoded with ZXing's
 * QRCodeReader, so the test passes only if the rendered code itself reads back as SN1001.
 */
package com.alsaza.dianxiaobao.view.zxing;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaza.dianxiaobao.AppTestBase;
import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.view.zxing.encode.EncodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EncodeActivityTest extends AppTestBase {

    @Test
    public void showsAQrCodeThatDecodesBackToItsText() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EncodeActivity.class).putExtra("ENCODE_DATA", "SN1001");
        EncodeActivity activity = Robolectric.buildActivity(EncodeActivity.class, intent).setup().get();
        assertEquals("SN1001", ((TextView) activity.findViewById(R.id.contents_text_view)).getText().toString());

        Bitmap bitmap = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image_view)).getDrawable()).getBitmap();
        // getPixels copies row by row with the bitmap width as stride, giving the packed layout
        // RGBLuminanceSource expects.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals("SN1001", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
