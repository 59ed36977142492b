/*
 * Camera scanning screen that builds on the decode activity by feeding it live preview frames
 * instead of an image from the intent. The camera opens only once the preview SurfaceView exists,
 * either right away in onResume or later in surfaceCreated. Opening the camera installs a fresh
 * CaptureResultHandler as the parent's decoder. The parent's onPause stops that decoder and this
 * class closes the camera, so each resume builds both again. Decoded text goes through the
 * parent's handleDecode, after which this class beeps, resets the inactivity timer and clears the
 * viewfinder.
 */
package com.sankuai.xmpp.qrcode;

import com.google.zxing.Result;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.qrcode.view.ViewfinderView;

import java.io.IOException;

import unnamed.CameraManager;
import unnamed.CaptureResultHandler;
import unnamed.InactivityTimer;
import unnamed.Subscribe;
import unnamed.ScanResult;

/**
 * 扫码扫码界面
 */
public class QRCodeCaptureActivity extends QRCodeDecodeActivity implements
        SurfaceHolder.Callback {

    private boolean hasSurface;

    private InactivityTimer inactivityTimer;
    private BeepManager beepManager;

    private ViewfinderView viewfinderView;

    private boolean playBeepEnabled;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.capture_activity);
        // 初始化相机
        CameraManager.init(getApplication());
        findViewById(R.id.qrcode_captureback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // The beep is on unless the caller passes "beep"=false; the BeepManager itself is created
        // only when the surface appears.
        playBeepEnabled = getIntent().getBooleanExtra("beep", true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // After a pause that kept the surface alive, surfaceCreated will not fire again, so the
        // camera is opened here; otherwise the callback opens it once the surface exists.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The decoder is stopped and cleared by the parent's onPause; closing the camera here
        // leaves nothing running until the next resume.
        CameraManager.get().closeCamera();
    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        // Open and initialize the camera
        try {
            CameraManager.get().openCamera(surfaceHolder);
        } catch (IOException ioe) {
            // If the camera cannot be opened, the method returns quietly, no decoder is started
            // and the screen stays on an empty preview.
            return;
        } catch (RuntimeException e) {
            return;
        }

        startDecoder();
    }

    private void startDecoder() {
        try {
            // A new handler on each camera open replaces the decoder that the parent's onPause
            // cleared; any failure to build it shows a toast and closes the screen.
            CaptureResultHandler captureResultHandler = new CaptureResultHandler(this, null, null);
            setDecoder(captureResultHandler);
        } catch (Exception e) {
            Toast.makeText(this, "相机无法启动", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard stops a second camera open if the callback fires while a surface is
        // already live.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);

            // One BeepManager per surface lifetime: surfaceDestroyed releases it and sets it to
            // null, so the next surface builds a new one.
            if (playBeepEnabled && beepManager == null) {
                beepManager = new BeepManager(QRCodeCaptureActivity.this);
            }
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        if (beepManager != null) {
            beepManager.release();
            beepManager = null;
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * 清理渲染在取景界面上的二维码图片，准备重新进行识别
     */
    public void refreshViewfinder() {
        viewfinderView.clearBitmap();
    }

    @Override
    @Subscribe
    public void onScanValidationResponse(ScanResult scanResult) {
        // Carries @Subscribe on this class as well; the dialog dismissal and result dispatch are
        // done by the parent.
        super.onScanValidationResponse(scanResult);
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode) {
        super.handleDecode(rawResult, barcode);

        // The beep also needs beepManager, which is null whenever no surface exists.
        if (playBeepEnabled && beepManager != null) {
            beepManager.playBeep();
        }

        // Each successful decode restarts the inactivity countdown and removes the frozen frame
        // from the viewfinder.
        inactivityTimer.resetTimer();
        viewfinderView.clearBitmap();
    }

}
