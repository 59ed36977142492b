/*
 * Captures camera preview frames onto a TextureView and hands each one, H.264-encoded through the
 * SDK, to a record listener. startRecord registers a surface listener and starts this thread once
 * the surface exists; run opens the front camera, picks a preview size, opens the encoder, starts
 * the preview, then polls every 20 ms for a stop or camera-switch request. onPreviewFrame encodes
 * each NV21 frame into a shared output buffer and re-queues the single preview buffer. stopRecord
 * raises a volatile flag, interrupts this thread, waits up to about two seconds for it to release
 * the camera, then closes the encoder and hides the view.
 */
package com.sankuai.xm.video.record.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;

import com.sankuai.xm.video.VideoSDK;
import com.sankuai.xm.video.VideoSDK.IVideoRecordListener;
import com.sankuai.xm.video.codec.H264Encoder;
import com.sankuai.xm.video.record.IVideoRecorder;
import com.sankuai.xm.video.utils.VideoLog;

import java.util.List;

/**
 * 摄像头录制类。
 *
 */
@SuppressWarnings("deprecation")
public class CameraRecorder extends Thread implements Camera.PreviewCallback,IVideoRecorder {
    /**
     * The ID and TYPE constants number the two facings oppositely: front is ID 1 but TYPE 0.
     */
    public static final int CAMERA_ID_BACK = 0;
    public static final int CAMERA_ID_FRONT = 1;
    public static final int CAMERA_TYPE_BACK = 1;
    public static final int CAMERA_TYPE_FRONT = 0;

    TextureView mTextureView;

    private VideoSDK mSDK = null;
    private IVideoRecordListener mListner = null;

    private int mOritation = 0;
    private int mWidth = 0;
    private int mHeight = 0;

    private Bitmap mBmpRotation = null;
    private Camera mCamera = null;

    /**
     * One array reused for every frame: the listener receives this same array and the next encode
     * overwrites it.
     */
    private byte[] mEncBuf = null;

    private static final int H264_BUFFER_SIZE = 256 * 1024; //编码输出buffer size

    /**
     * Both come from System.currentTimeMillis, so getDuration is in milliseconds.
     */
    private long mStartTime = 0;
    private long mStopTime = 0;

    private Thread mThread = null;

    private boolean mStarted = false;
    /**
     * Volatile because stopRecord sets it from another thread while run and onPreviewFrame read
     * it.
     */
    private volatile boolean mStopping = false;
    /**
     * Holds the wanted facing (an ID constant) before openCamera and the device index after a
     * successful open.
     */
    private int mCameraId = CAMERA_ID_FRONT;
    private int mCameraType = CAMERA_TYPE_FRONT;

    /**
     * Cached in degrees; a nonzero value is reused, while 0 is recomputed on each
     * getCameraOrientation call.
     */
    private int mCameraOrientation = 0;

    /**
     * The single preview callback buffer, sized for NV21 at 12 bits per pixel.
     */
    byte[] mPreBuffer = null;
    int mPreBufferSize = 0;

    public CameraRecorder(VideoSDK mSDK) {
        super("CameraRecorder");
        this.mSDK = mSDK;
    }

    @Override
    public void startRecord(int width, int height, int orientation, TextureView textureView, IVideoRecordListener listener) {

        if (mStarted) {
            VideoLog.error("CameraRecorder.startRecord, already started.");
            return;
        }
        mStarted = true;
        mTextureView = textureView;
        VideoLog.log("CameraRecorder.startRecord, this = " + this);


        // Returning false from onSurfaceTextureDestroyed tells the view not to release the
        // SurfaceTexture itself.
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                start();
                VideoLog.log("CameraRecorder.startRecord,onSurfaceTextureAvailable");
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                VideoLog.log("CameraRecorder.startRecord,onSurfaceTextureSizeChanged");
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                VideoLog.log("CameraRecorder.startRecord,onSurfaceTextureDestroyed.");
                stopRecord();
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });

        mListner = listener;
        mOritation = orientation;
        mWidth = width;
        mHeight = height;

        // The listener is not told about a surface that already exists.
        if (mTextureView.isAvailable()) {
            start();
        }
    }

    @Override
    public void stopRecord() {
        VideoLog.log("CameraRecorder.stopRecord, this = " + this);

        if (!mStarted) {
            VideoLog.error("CameraRecorder.stopRecord, not started.");
            return;
        }

        // Resets the wanted facing so a later openCamera picks the front camera again.
        mCameraId = CAMERA_ID_FRONT;

        // The flag and the interrupt are both needed: the private sleep swallows
        // InterruptedException, which clears the interrupt status, so the run loop still exits
        // through mStopping.
        mStopping = true;
        mStopTime = System.currentTimeMillis();
        if (mThread != null) {
            mThread.interrupt();
        }

        // 最多100 * 20，2秒后放弃。
        int i = 0;
        // Breaks at once when the thread was never started (mThread is null) or has already
        // released the camera.
        for(; i < 100; i++) {
            if (mThread == null || !mThread.isAlive()) {
                VideoLog.log("CameraRecorder.stopRecord, threads died at i=" + (i + 1));
                break;
            }

            try {
                // 等待线程自然死亡。
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
        // Logs when the thread was still alive after about two seconds of polling.
        if(i + 1 >= 100){
            VideoLog.error("CameraRecorder.stopRecord, failed with i=" + (i + 1));
        }

        // The encoder is closed whether or not the thread has finished.
        mSDK.closeEncoder();

        // View changes must run on the main thread, hence the post to the main Looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTextureView.setVisibility(View.INVISIBLE);

            }
        });
    }

    @Override
    public int getDuration() {
        return (int) (mStopTime - mStartTime);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames after a stop are dropped without re-queueing the buffer, so the camera gets no
        // further buffered frames.
        if(mStopping){
            return;
        }
        if(data == null || data.length <= 0)
        {
            return;
        }

        H264Encoder h264Encoder = mSDK.getH264Encoder();
        if (h264Encoder != null && mSDK.isEncodeReady()) {
            int size = 0;
            try {
                // Passes the cached camera orientation in degrees; the returned size is the number
                // of encoded bytes in mEncBuf.
                size = h264Encoder.encode(data, data.length, mEncBuf, H264_BUFFER_SIZE, mCameraOrientation);
            } catch(Exception e){
                VideoLog.log("CameraRecorder.onPreiewFrame encode e = " + e.getStackTrace().toString());
                // After logging, the exception is rethrown, so this frame's buffer is not
                // re-queued.
                throw e;
            }
            // Read after encode, so it describes the frame just encoded.
            int bKey = h264Encoder.getFrameType();
            if (size > 0) {
                mListner.onVideoRecordFrame(System.currentTimeMillis(), mEncBuf, 0, size, bKey);
            }
        } else {
            VideoLog.log("CameraRecoder.onPreviewFrame, encoder not ready.");
        }
        if(mPreBuffer == null){
            mPreBuffer = new byte[mPreBufferSize];
        }
        // With setPreviewCallbackWithBuffer the camera delivers frames only while a buffer is
        // queued, so the buffer is handed back after each frame.
        mCamera.addCallbackBuffer(mPreBuffer);
    }

    @Override
    public void run() {
        // Kept so stopRecord can interrupt this thread and poll whether it is alive.
        mThread = Thread.currentThread();
        mCamera = openCamera();
        // On failure the listener is told and the thread ends, so stopRecord's wait ends at once.
        if (mCamera == null) {
            mListner.onVideoError();
            VideoLog.error("CameraRecorder.startRecord, open camera failed.");
            return;
        }

        mCamera.setDisplayOrientation(getCameraOrientation());

        try {
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            // Keeps the smallest supported width in [mWidth, 1080], since each accepted size
            // lowers the cap; e.g. a requested width of 480 with 1920x1080, 1280x720, 640x480 and
            // 320x240 gives 640x480. If no width qualifies, 1080x0 is kept.
            if (sizes.size() > 0) {
                int width = 1080, height = 0;
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    if (size.width <= width && size.width >= mWidth) {
                        width = size.width;
                        height = size.height;
                    }
                }
                mWidth = width;
                mHeight = height;
            }
            // For example 640x480 gives 640 × 480 × 3/2 = 460800 bytes.
            mPreBufferSize = mWidth * mHeight * 3/2;
            mPreBuffer = new byte[mPreBufferSize];
            mCamera.addCallbackBuffer(mPreBuffer);
            mCamera.setPreviewCallbackWithBuffer(this);

            VideoLog.log("CameraRecorder.run, width = " + mWidth + ", height=" + mHeight);
            // The encoder is opened with the chosen preview size swapped, height first.
            mSDK.openEncoder(mHeight, mWidth);
            parameters.setPreviewSize(mWidth, mHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            mListner.onVideoPreviewSize(mWidth, mHeight);

            // 为编码数据分配空间。
            mEncBuf = new byte[H264_BUFFER_SIZE];

            // 屏幕适配
            updateTextureViewSize(mTextureView.getWidth(), mTextureView.getHeight(), mHeight, mWidth);

            mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
            // 开始预览。
            mCamera.startPreview();

            mStartTime = System.currentTimeMillis();
            mStopTime = 0;
            VideoLog.log("CameraRecorder.run, end");
        } catch (Exception e) {
            VideoLog.error("CameraRecorder.startRecord, exception="+e.getMessage() + e.getStackTrace().toString());
        }

        // The switch flag is cleared before switching, so one request causes one switch.
        while (true) {
            if (mThread.isInterrupted() || mStopping) {
                break;
            }

            if(mSDK.getSwitch()) {
                mSDK.setSwitch(false);
                // True when the current camera faces back, so the call flips to the other facing.
                changeCamera(mCameraType == CAMERA_TYPE_BACK);
            }

            sleep(20);
        }

        // The camera is stopped and released on this thread, which stopRecord waits for.
        if (mCamera != null) {
            VideoLog.log("CameraRecorder.run finished, release camera.");

            // 关闭并回收摄像头。
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }

        VideoLog.log("CameraRecorder.run finished, release camera finish.");

    }

    /**
     * Opens the first camera whose facing matches mCameraId; a failed open moves on to the next
     * matching index. On success mCameraId becomes that device index, e.g. a front camera at index
     * 1 leaves it 1. Returns null when nothing matching opened.
     */
    private Camera openCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int cameraCount = Camera.getNumberOfCameras();
        Camera cam = null;

        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if ((mCameraId == CAMERA_ID_FRONT) && (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                try {
                    mCameraId = camIdx;
                    cam = Camera.open(camIdx);
                    mCameraType = CAMERA_TYPE_FRONT;
                    break;
                } catch (RuntimeException e) {
                    VideoLog.error("CameraRecorder.openFrontCamera, exception=" + e.getMessage());
                }
            } else if ((mCameraId == CAMERA_ID_BACK) && (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
                try {
                    mCameraId = camIdx;
                    cam = Camera.open(camIdx);
                    mCameraType = CAMERA_TYPE_BACK;
                    break;
                } catch (RuntimeException e) {
                    VideoLog.error("CameraRecorder.openBackCamera, exception=" + e.getMessage());
                }
            }
        }

        return cam;
    }

    /**
     * 转换前置/后置摄像头。
     *
     * @param front true：前置摄像头；false：后置摄像头。
     */
    public void changeCamera(final boolean front) {
        // In this class it is called from the run loop, where the camera lives.
        if (front) {
            mCameraId = CAMERA_ID_FRONT;
            reOpenCamera();
        } else {
            mCameraId = CAMERA_ID_BACK;
            reOpenCamera();
        }
    }

    public Bitmap getBitmapRotation() {
        return mBmpRotation;
    }

    /**
     * Swallows interruption; callers rely on mStopping instead.
     */
    private void sleep(int msec) {
        try {
            Thread.sleep(msec);
        } catch (Exception e) {
        }
    }

    /**
     * Repeats run's setup for the newly wanted facing, but registers a plain preview callback and
     * reopens the encoder at the new size. mWidth now holds the previous choice, so the size
     * search picks the smallest width at least that wide. mCameraOrientation is not recomputed if
     * nonzero.
     */
    private void reOpenCamera() {
        try {
            // 关闭并回收摄像头。
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
            mCamera = openCamera();
            if (mCamera == null) {
                // mCamera stays null here, so run's final release step is skipped.
                mListner.onVideoError();
                VideoLog.error("CameraRecorder.startRecord, open camera failed.");
                return;
            }
            mCamera.setDisplayOrientation(getCameraOrientation());
            mCamera.setPreviewCallback(this);

            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes.size() > 0) {
                int width = 1080, height = 0;
                for (int i = 0; i < sizes.size(); i++) {
                    Camera.Size size = sizes.get(i);
                    VideoLog.log("CameraRecorder.run, width = " + size.width + ", height=" + size.height);
                    if (size.width <= width && size.width >= mWidth) {
                        width = size.width;
                        height = size.height;
                    }
                }
                mWidth = width;
                mHeight = height;
            }

            VideoLog.log("CameraRecorder.run, width = " + mWidth + ", height=" + mHeight);

            // An open encoder is closed first so it can be reopened at the new preview size.
            if (mSDK.isEncodeReady()) {
                mSDK.closeEncoder();
            }
            mSDK.openEncoder(mHeight, mWidth);
            parameters.setPreviewSize(mWidth, mHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);

            mListner.onVideoPreviewSize(mWidth, mHeight);

            // 为编码数据分配空间。
            mEncBuf = new byte[H264_BUFFER_SIZE];

            // 屏幕适配
            updateTextureViewSize(mTextureView.getWidth(), mTextureView.getHeight(), mHeight, mWidth);

            mCamera.setPreviewTexture(mTextureView.getSurfaceTexture());
            // 开始预览。
            mCamera.startPreview();

        } catch (Exception e) {
            VideoLog.error("CameraRecorder.startRecord, exception="+e.toString());
        }
    }


    /**
     * Scales the view about its centre so the frame of size w×h keeps its aspect ratio and
     * overflows (is cropped) on one axis. Example: a 1080x1920 view with w=480, h=640 gives
     * 640/480 = 1.33 < 1920/1080 = 1.78, so sx = 480 × 1920 / 640 / 1080 = 1.33 and sy = 1.
     */
    private void updateTextureViewSize(float viewWidth, float viewHeight, float w, float h) {
        float sx = 1;
        float sy = 1;
        if(h / w > viewHeight / viewWidth){
            sy = h * viewWidth / w / viewHeight;
        }else{
            sx = w * viewHeight / h / viewWidth;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(sx, sy, viewWidth/2, viewHeight/2);
        final Matrix finalMatrix = matrix;

        // setTransform must run on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mTextureView.setTransform(finalMatrix);
            }
        });

    }

    /**
     * Back camera: the sensor orientation as is; otherwise (360 − orientation) % 360, e.g. 270
     * gives 90 and 0 gives 0. It compares mCameraId, which holds a device index after openCamera,
     * with CAMERA_ID_BACK.
     */
    private int getCameraOrientation(){
        if(mCameraOrientation != 0){
            return mCameraOrientation;
        }
        android.hardware.Camera.CameraInfo info =
                new android.hardware.Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(mCameraId, info);

        if(mCameraId == CAMERA_ID_BACK) {
            mCameraOrientation = info.orientation;
        } else {
            mCameraOrientation = 360 - info.orientation;
            mCameraOrientation = mCameraOrientation % 360;
        }

        VideoLog.debug("CameraRecorder.getCameraOrientation, orientation=" + mCameraOrientation);
        return mCameraOrientation;
    }

}
