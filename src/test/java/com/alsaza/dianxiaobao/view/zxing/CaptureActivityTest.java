/*
 * Feeds synthetic camera preview frames into the scan screen. frameOf draws a QR code into the
 * luminance plane of an NV21 frame; the test starts the camera through the surface callbacks,
 * shows that blank frames open nothing, then keeps sending the QR frame until the screen finishes
 * and opens registration with the decoded serial number.
 */
package com.alsaza.dianxiaobao.view.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.ServerTestBase;
import com.alsaza.dianxiaobao.tab4.ActivityTab4Register;
import com.alsaza.dianxiaobao.view.zxing.camera.open.OpenCamera;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCamera;

public class CaptureActivityTest extends ServerTestBase {

    /** A camera preview frame (NV21) whose luminance shows a QR code of the text. */
    static byte[] frameOf(String text, int width, int height) throws Exception {
        // The code is a square half the frame height on a side and is centred below; for a 640x480
        // preview it is 240x240 starting at x 200, y 120.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height / 2, height / 2);
        // NV21 is a full-size Y plane followed by interleaved V and U at quarter resolution, hence
        // width*height*3/2 bytes, 460800 for 640x480; filling with 128 leaves the chroma neutral.
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        int left = (width - qr.getWidth()) / 2;
        int top = (height - qr.getHeight()) / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int qx = x - left;
                int qy = y - top;
                boolean black = qx >= 0 && qy >= 0 && qx < qr.getWidth() && qy < qr.getHeight() && qr.get(qx, qy);
                // Only the Y plane is written: 0 for dark modules, 255 for everything else,
                // including the margin around the code.
                frame[y * width + x] = (byte) (black ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void aPreviewFrameWithAQrCodeOpensRegistrationWithTheSerialNumber() throws Exception {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back-facing camera is registered under id 0 so the activity has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        CaptureActivity activity = Robolectric.setupActivity(CaptureActivity.class);
        SurfaceView preview = activity.findViewById(R.id.preview_view);
        // Robolectric's fake surface holder does not call surfaceCreated by itself, so the
        // callbacks are invoked here to open the camera and start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        Field field = CaptureActivity.class.getDeclaredField("openCamera");
        field.setAccessible(true);
        Camera camera = ((OpenCamera) field.get(activity)).getCamera();
        assertTrue(shadowOf(camera).isPreviewing());

        Camera.Size size = camera.getParameters().getPreviewSize();
        // the camera keeps delivering frames: blank ones open nothing
        for (int i = 0; i < 5; i++) {
            // All-zero frames hold no code; the sleep and the always-true wait give any decoding
            // and queued work time to run before the next frame.
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
            Thread.sleep(50);
            waitFor(() -> true);
        }
        assertTrue(!activity.isFinishing());
        byte[] frame = frameOf("SN2001", size.width, size.height);
        // The QR frame is sent again on every check, since one delivered frame is not assumed to
        // be decoded.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return activity.isFinishing();
        });

        Intent register = shadowOf(activity).getNextStartedActivity();
        assertEquals("SN2001", register.getStringExtra("serialNumber"));
        ActivityTab4Register registerActivity = Robolectric.buildActivity(ActivityTab4Register.class, register).setup().get();
        assertEquals("SN2001", ((EditText) registerActivity.findViewById(R.id.et_number)).getText().toString());
    }
}
