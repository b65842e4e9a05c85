/*
 * Shows a barcode built from the data of the launching Intent. onCreate sets the layout, or
 * finishes when there is no Intent. Each onResume takes a size from the screen, has BarcodeEncoder
 * render the Intent into a bitmap, and puts it in the image view with the encoded text and a
 * title. A failed encode logs a warning, leaves the views untouched and clears the encoder field.
 */
package com.alsaza.dianxiaobao.view.zxing.encode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.alsaza.dianxiaobao.R;

public final class EncodeActivity extends Activity {

    private static final String TAG = EncodeActivity.class.getSimpleName();
    private BarcodeEncoder encoder;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (getIntent() == null) {
            finish();
        } else {
            setContentView(R.layout.zxing_encode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 查询屏幕的宽度和高度
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;
        int height = point.y;
        int smallerDimension = width < height ? width : height;

        // Uses 7/8 of the shorter screen side, so a 1080x1920 screen gives 1080*7/8 = 945 pixels.
        // Multiplying before dividing keeps the integer result from losing the fraction early.
        smallerDimension = smallerDimension * 7 / 8;

        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        try {

            // Runs on every resume, so the bitmap is rebuilt from the same Intent each time the
            // screen comes back.
            encoder = new BarcodeEncoder(this, intent, smallerDimension, false);
            Bitmap bitmap = encoder.encodeAsBitmap();

            if (bitmap == null) {
                Log.w(TAG, "Could not encode barcode");

                // Dropped so that a failed encode leaves no encoder referenced.
                encoder = null;
                return;
            }
            ImageView view = (ImageView) findViewById(R.id.image_view);
            view.setImageBitmap(bitmap);

            TextView contents = (TextView) findViewById(R.id.contents_text_view);
            // The extra defaults to true. When it is false, both the text and the window title are
            // blanked and only the image shows.
            if (intent.getBooleanExtra("ENCODE_SHOW_CONTENTS", true)) {
                contents.setText(encoder.getContents());
                setTitle(encoder.getTitle());
            } else {
                contents.setText("");
                setTitle("");
            }
        } catch (WriterException e) {
            Log.w(TAG, "Could not encode barcode", e);

            encoder = null;
        }
    }
}
