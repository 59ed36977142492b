package unnamed;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.Pair;
import android.view.SurfaceHolder;

import java.io.File;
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
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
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
        VideoUtils.deleteFile(videoPath);
        VideoUtils.deleteFile(screenshotPath);
        relockCamera();
        callback.onUpdate(videoPath, screenshotPath);
    }

    /**
     * Ends the clip and hands it on, with its first frame as the screenshot. Duration and size come
     * from the file; where it can't tell them, the recording time and the recorder's size.
     */
    public void pause() {
        if (mediaRecorder == null) {
            return;
        }
        int duration = (int) (System.currentTimeMillis() - startTime);
        boolean recorded = stopRecorder();
        relockCamera();
        if (!recorded) {
            VideoUtils.deleteFile(videoPath);
            callback.onFail(5, "record failed");
            return;
        }
        VideoUtils.saveVideoFrame(videoPath, screenshotPath);
        int fileDuration = VideoUtils.getVideoDuration(videoPath);
        if (fileDuration > 0) {
            duration = fileDuration;
        }
        // (height, width) of the stored frames; the rotation hint turns them into a portrait clip,
        // the longer side upright
        short width = (short) VIDEO_HEIGHT;
        short height = (short) VIDEO_WIDTH;
        Pair<Integer, Integer> size = VideoUtils.getVideoSize(videoPath);
        if (size != null && size.first > 0 && size.second > 0) {
            width = (short) Math.min(size.first, size.second);
            height = (short) Math.max(size.first, size.second);
        }
        callback.onPortraitUpdated(videoPath, screenshotPath, duration, (int) new File(videoPath).length(),
                width, height);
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
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
