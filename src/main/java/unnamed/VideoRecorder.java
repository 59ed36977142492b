package unnamed;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Records a short portrait clip from the back camera into a folder, for the video message screen.
 * Calls and the events they lead to on the UinfoListener:
 * <ul>
 * <li>attachSurface: opens the camera and its preview; onStart, or onFail(2) when the camera can't
 * be opened and onFail(3) when its preview can't start.</li>
 * <li>setOutputPath(folder): starts recording into a new .mp4 in that folder; onSuccess(video,
 * screenshot), or onFail(5) when the recorder can't start.</li>
 * <li>pause: ends the recording and keeps it; onPortraitUpdated(video, screenshot, duration in ms,
 * size in bytes, width, height).</li>
 * <li>start: drops the recording and its files and returns to the preview; onUpdate(video,
 * screenshot).</li>
 * <li>stop: focuses the camera. resume: releases recorder and camera.</li>
 * </ul>
 */
public class VideoRecorder {
    /** Sensor frame size; the clip is rotated 90 degrees, so the result is 288 x 352. */
    static final int VIDEO_WIDTH = 352;
    static final int VIDEO_HEIGHT = 288;

    private final UinfoListener callback;
    private SurfaceHolder holder;
    private Camera camera;
    private MediaRecorder mediaRecorder;
    private Camera.Size previewSize;
    private volatile byte[] lastFrame;

    private String videoPath;
    private String screenshotPath;
    private long startTime;

    public VideoRecorder(UinfoListener callback) {
        this.callback = callback;
    }

    public void attachSurface(SurfaceHolder sh) {
        holder = sh;
        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            callback.onFail(2, "camera unavailable");
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = choosePreviewSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
                camera.setParameters(params);
            }
            previewSize = camera.getParameters().getPreviewSize();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    lastFrame = data;
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            releaseCamera();
            callback.onFail(3, "preview failed: " + e.getMessage());
            return;
        }
        callback.onStart();
    }

    private static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || Math.abs(size.width - VIDEO_WIDTH) + Math.abs(size.height - VIDEO_HEIGHT)
                        < Math.abs(best.width - VIDEO_WIDTH) + Math.abs(best.height - VIDEO_HEIGHT)) {
                    best = size;
                }
            }
        }
        return best;
    }

    /** The folder for the clip; recording starts at once. */
    public void setOutputPath(String outputPath) {
        if (camera == null || mediaRecorder != null) {
            return;
        }
        File folder = new File(outputPath);
        folder.mkdirs();
        String name = String.valueOf(System.currentTimeMillis());
        videoPath = new File(folder, name + ".mp4").getAbsolutePath();
        screenshotPath = new File(folder, name + ".jpg").getAbsolutePath();
        try {
            camera.unlock();
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setCamera(camera);
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setVideoSize(VIDEO_WIDTH, VIDEO_HEIGHT);
            mediaRecorder.setVideoEncodingBitRate(512 * 1024);
            mediaRecorder.setOrientationHint(90);
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.setOutputFile(videoPath);
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            relockCamera();
            callback.onFail(5, "record failed: " + e.getMessage());
            return;
        }
        startTime = System.currentTimeMillis();
        callback.onSuccess(videoPath, screenshotPath);
    }

    /** Drops the clip being recorded. */
    public void start() {
        if (mediaRecorder == null) {
            return;
        }
        stopRecorder();
        new File(videoPath).delete();
        new File(screenshotPath).delete();
        relockCamera();
        callback.onUpdate(videoPath, screenshotPath);
    }

    /** Ends the clip and hands it on. */
    public void pause() {
        if (mediaRecorder == null) {
            return;
        }
        int duration = (int) (System.currentTimeMillis() - startTime);
        boolean recorded = stopRecorder();
        relockCamera();
        if (!recorded) {
            new File(videoPath).delete();
            callback.onFail(5, "record failed");
            return;
        }
        saveScreenshot();
        callback.onPortraitUpdated(videoPath, screenshotPath, duration, (int) new File(videoPath).length(),
                (short) VIDEO_HEIGHT, (short) VIDEO_WIDTH);
    }

    /** Releases recorder and camera. */
    public void resume() {
        if (mediaRecorder != null) {
            stopRecorder();
        }
        releaseCamera();
    }

    /** Focuses the camera on the scene. */
    public void stop() {
        if (camera != null && mediaRecorder == null) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // a camera without autofocus
            }
        }
    }

    /** False when the recorder had no data: MediaRecorder.stop throws right after start. */
    private boolean stopRecorder() {
        boolean ok = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        releaseRecorder();
        return ok;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    private void relockCamera() {
        if (camera != null) {
            try {
                camera.reconnect();
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                releaseCamera();
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The last preview frame, as a JPEG next to the clip. */
    private void saveScreenshot() {
        byte[] frame = lastFrame;
        if (frame == null || previewSize == null) {
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(screenshotPath);
            try {
                YuvImage image = new YuvImage(frame, ImageFormat.NV21, previewSize.width, previewSize.height, null);
                image.compressToJpeg(new Rect(0, 0, previewSize.width, previewSize.height), 80, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            new File(screenshotPath).delete();
        }
    }
}
