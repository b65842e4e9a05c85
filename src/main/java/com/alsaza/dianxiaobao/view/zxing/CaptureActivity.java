/*
 * Scans a barcode with the back camera and opens the device registration screen with what it read.
 * The camera is opened in onResume and released in onPause, while the preview surface comes and
 * goes through the SurfaceHolder callbacks. Preview starts only once both the camera and the
 * holder exist, whichever of the two arrives second. Each preview frame reaches onPreviewFrame,
 * which hands at most one frame at a time to a worker thread for ZXing decoding. The result comes
 * back on the UI thread.
 */
package com.alsaza.dianxiaobao.view.zxing;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alsaza.dianxiaobao.R;
import com.alsaza.dianxiaobao.tab4.ActivityTab4Register;
import com.alsaza.dianxiaobao.view.zxing.camera.open.CameraFacing;
import com.alsaza.dianxiaobao.view.zxing.camera.open.OpenCamera;
import com.alsaza.dianxiaobao.view.zxing.result.ResultHandler;
import com.alsaza.dianxiaobao.view.zxing.result.ResultHandlerFactory;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描设备二维码：后置摄像头预览，逐帧解码，识别后打开设备注册
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = CaptureActivity.class.getSimpleName();

    private OpenCamera openCamera;
    private SurfaceHolder surfaceHolder;
    /**
     * Shared by every decode; the decoding flag keeps two worker threads from using it at once.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * True while a frame is being decoded; frames that arrive meanwhile are dropped.
     */
    private boolean decoding = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera = open();
        // When no back camera is found the scan cannot work, so the screen closes.
        if (openCamera == null) {
            Toast.makeText(this, "无法打开相机！", Toast.LENGTH_SHORT).show();
            finish();
        } else if (surfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        if (openCamera != null) {
            // The frame callback is removed before stopping and releasing, so no more frames are
            // delivered.
            openCamera.getCamera().setPreviewCallback(null);
            openCamera.getCamera().stopPreview();
            openCamera.getCamera().release();
            // Null marks the camera as gone; onResume, onPreviewFrame and surfaceCreated all test
            // for it.
            openCamera = null;
        }
        super.onPause();
    }

    /**
     * 打开后置摄像头
     */
    private static OpenCamera open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first back-facing camera; if there is none, the loop ends and null is
        // returned.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                Camera camera = Camera.open(id);
                return camera == null ? null : new OpenCamera(id, camera, CameraFacing.BACK, info.orientation);
            }
        }
        return null;
    }

    private void startPreview() {
        try {
            openCamera.getCamera().setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            // A failed display hookup is only logged, and preview is still started.
            Log.w(TAG, e);
        }
        openCamera.getCamera().setPreviewCallback(this);
        openCamera.getCamera().startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (openCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview is not stopped here; onPause does that.
        surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        if (decoding || openCamera == null) {
            return;
        }
        decoding = true;
        // Read before the worker starts, because the worker needs the frame's width and height.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Result result = decode(data, size.width, size.height);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the UI thread so the next frame can be decoded; a failed
                        // decode (null) simply lets scanning go on.
                        decoding = false;
                        // A result that arrives after the screen began finishing is dropped.
                        if (result != null && !isFinishing()) {
                            handleDecode(result);
                        }
                    }
                });
            }
        }).start();
    }

    private Result decode(byte[] data, int width, int height) {
        // The whole frame is the scan area, without rotation; only the luminance plane at the
        // start of the YUV data is read.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code was found in this frame.
            return null;
        } finally {
            // Reset after every attempt so that no state from decodeWithState carries over to the
            // next frame.
            reader.reset();
        }
    }

    /**
     * 识别成功：打开设备注册并带上序列号
     */
    private void handleDecode(Result rawResult) {
        ResultHandler resultHandler = ResultHandlerFactory.createResultHandler(this, rawResult);
        Intent intent = new Intent(this, ActivityTab4Register.class);
        // The decoded display text becomes the serialNumber extra.
        intent.putExtra("serialNumber", resultHandler.getDisplayContents().toString());
        startActivity(intent);
        // Finishing ends scanning, and onPause then releases the camera.
        finish();
    }
}
