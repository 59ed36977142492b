/*
 * Reads a local video file to save one frame as a JPEG, to get its pixel size, and to get its
 * duration in milliseconds. Each reader first checks the path with isValidVideo and opens a
 * MediaMetadataRetriever on it, and most readers hand it to release once done. An empty path, a
 * missing file or an empty file gives a no-op, null or -1 before any retriever is created.
 */
package unnamed;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Static helpers that read a local video file through MediaMetadataRetriever and log failures
 * through FileLogUtils.
 */
public final class VideoUtils {

    /**
     * Writes the frame to savePath at JPEG quality 100, creating the file or overwriting its
     * contents. Nothing is written when either path is empty, the video fails isValidVideo, or no
     * frame comes back.
     */
    public static void saveVideoFrame(String videoPath, String savePath) {
        if (TextUtils.isEmpty(videoPath) || TextUtils.isEmpty(savePath)) {
            return;
        }
        if (!isValidVideo(videoPath)) {
            return;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            FileLogUtils.exception(TAG, e);
        }
        Bitmap bitmap = retriever.getFrameAtTime();
        // The retriever is released before the file write, so it is not held during it.
        release(retriever);
        if (bitmap != null) {
            FileOutputStream fileOut;
            File file = new File(savePath);
            try {
                file.createNewFile();
                fileOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOut);
                fileOut.flush();
                fileOut.close();
            } catch (IOException e) {
                FileLogUtils.exception(TAG, e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the pair (height, width), or null if either is missing.
     */
    public static Pair<Integer, Integer> getVideoSize(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return null;
        }
        if (!isValidVideo(videoPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            FileLogUtils.exception(TAG, e);
        }
        String strWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        FileLogUtils.debug(TAG, "METADATA_KEY_VIDEO_WIDTH: %s", strWidth);
        if (TextUtils.isEmpty(strWidth)) {
            return null;
        }
        int width = 0;
        int height = 0;
        try {
            width = Integer.parseInt(strWidth);
        } catch (NumberFormatException e) {
            FileLogUtils.exception(TAG, e);
        }
        String strHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        FileLogUtils.debug(TAG, "METADATA_KEY_VIDEO_HEIGHT: %s", strHeight);
        if (TextUtils.isEmpty(strHeight)) {
            return null;
        }
        try {
            height = Integer.parseInt(strHeight);
        } catch (NumberFormatException e) {
            FileLogUtils.exception(TAG, e);
        }
        release(retriever);
        return Pair.create(height, width);
    }

    /**
     * The duration comes in milliseconds. The result is -1 for an empty path, an invalid file, a
     * failed setDataSource, or a missing or non-numeric value.
     */
    public static int getVideoDuration(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return -1;
        }
        if (!isValidVideo(videoPath)) {
            return -1;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
        } catch (Exception e) {
            FileLogUtils.exception(TAG, e);
            return -1;
        }

        String strDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        FileLogUtils.debug(TAG, "METADATA_KEY_DURATION: %s", strDuration);

        // The retriever is released before parsing, because only the string is needed from here
        // on.
        release(retriever);
        if (TextUtils.isEmpty(strDuration)) {
            return -1;
        }
        try {
            return Integer.parseInt(strDuration);
        } catch (NumberFormatException e) {
            FileLogUtils.exception(TAG, e);
            return -1;
        }
    }


    /**
     * Only checks that the file exists and is non-empty, so a zero-byte file is rejected; the
     * content is never checked.
     */
    public static boolean isValidVideo(String videoPath) {
        if (TextUtils.isEmpty(videoPath)) {
            return false;
        }
        try {
            File video = new File(videoPath);
            return video.exists() && video.length() > 0L;
        } catch (Exception e) {
            FileLogUtils.exception(TAG, e);
        }
        return false;
    }

    /**
     * Reports nothing, so a failed delete goes unnoticed. A null path throws from the File
     * constructor.
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        }
    }

    private static final String TAG = "VideoUtils";

    /**
     * Newer SDKs declare release() as throwing IOException; a failed release is only logged.
     */
    private static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            FileLogUtils.exception(TAG, e);
        }
    }
}
