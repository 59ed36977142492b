/*
 * Decodes one user's H.264 packets with the manager's shared decoder into an RGB_565 pixel buffer,
 * wraps each picture in a Bitmap and draws it onto the owning thread's SurfaceView. The
 * destination rectangle is the view's drawing rect. The source rectangle is a centered crop of the
 * decoded picture, cut to the destination's aspect ratio and recomputed only when the decoded size
 * changes. Visibility changes are posted to the main looper because play runs on the playback
 * thread; play shows the view once frames decode, and stopPlay hides it.
 */
package com.sankuai.xm.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;

import com.sankuai.xm.video.codec.H264Decoder;
import com.sankuai.xm.video.utils.VideoLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 *
 * 视频播放工具类
 */
public class VideoPlayer {

    /**
     * Static, so decode calls from all players in the process are serialized, since the manager
     * hands every thread the same decoder.
     */
    private static final Lock mLock = new ReentrantLock();
    VideoPlayThread mThread = null;
    private boolean mStarted = false;
    /**
     * Decoder output; copyPixelsFromBuffer reads width*height*2 bytes from it for RGB_565.
     */
    private byte[] mBuffer = new byte[786432];
    /**
     * Stays empty until the view has a size; play fills it in and skips that frame while it is
     * still empty.
     */
    private Rect mDestRect = new Rect();
    private Rect mSrcRect = new Rect();
    private boolean mDecoderReady = false;
    /**
     * Size of the picture that mSrcRect was last computed for; stopPlay zeroes it so the next
     * frame recomputes the crop.
     */
    private int mSrcHeight;
    private int mSrcWidth;

    public VideoPlayer(VideoPlayThread thread) {
        mThread = thread;
    }

    public void startPlay() {
        if (mStarted) {
            VideoLog.error("VideoPlayer.startPlay, already started.");
            mStarted = true;
        } else {
            mStarted = true;
            // Reads the view's size here, which needs VideoPlayThread to have stored the view
            // already. A view that is not laid out yet gives an empty rect, which play fills in
            // later.
            mThread.getSurfaceView().getDrawingRect(mDestRect);
            VideoLog.log("mDestRect = " + mDestRect);
        }
    }

    public void stopPlay() {
        VideoLog.log("VideoPlayer.stopPlay, mStarted=" + mStarted);
        if (!mStarted) {
            VideoLog.log("VideoPlayer.stopPlay, not started.");
        } else {
            mSrcHeight = 0;
            mSrcWidth = 0;
            mStarted = false;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (mThread.getSurfaceView() != null) {
                        mThread.getSurfaceView().setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    public boolean isPlaying() {
        return mStarted;
    }

    public void setDecoderReady(boolean bReady) {
        mDecoderReady = bReady;
    }

    public void play(byte[] packet, int packetLen) {
        final SurfaceView surfaceView = mThread.getSurfaceView();
        if (surfaceView == null) {
            VideoLog.error("VideoPlayer.play, mSurface == null.");
            return;
        }

        H264Decoder decoder = mThread.getMgr().getDecoder();
        if (decoder != null && decoder.isOpen(mThread.getUid())) {
            int picLen;

            mLock.lock();
            try {
                picLen = decoder.decode(mThread.getUid(), packet, packetLen, mBuffer, mBuffer.length);
            } finally {
                mLock.unlock();
            }

            // Both 0 and -1 mean there is no picture to draw for this packet.
            if (picLen == 0) {
                return;
            } else if (picLen == -1) {
                return;
            }

            if (surfaceView.getVisibility() != View.VISIBLE) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (surfaceView != null) {
                            surfaceView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

            int sourceH = decoder.getHeight(mThread.getUid());
            int sourceW = decoder.getWidth(mThread.getUid());

            // If the destination is still empty, take the view's current rect and drop this frame,
            // so drawing starts with the next one.
            if ((mDestRect.bottom == 0) || (mDestRect.right == 0)) {
                surfaceView.getDrawingRect(mDestRect);
                return;
            }

            // The source crop is redone only when the decoded size changes, and then against the
            // current mDestRect.
            if ((sourceH != mSrcHeight) || (sourceW != mSrcWidth)) {
                mSrcRect.top = 0;
                mSrcRect.left = 0;
                mSrcRect.bottom = sourceH;
                mSrcRect.right = sourceW;
                resizeRect(mSrcRect, mDestRect);
                VideoLog.log("mSrcRect = " + mSrcRect);

                mSrcHeight = sourceH;
                mSrcWidth = sourceW;
            }

            // A new Bitmap is made for each frame and recycled after the canvas is posted or when
            // an exception occurs.
            Bitmap bitmap = Bitmap.createBitmap(sourceW, sourceH, Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(mBuffer));
            if (bitmap != null) {
                try {
                    Canvas canvas = surfaceView.getHolder().lockCanvas();
                    // lockCanvas returns null when the surface isn't available, and the frame is
                    // then skipped.
                    if (canvas == null) {
                        VideoLog.error("VideoPlayer.play, canvas == null");
                    } else {
                        canvas.save();
                        canvas.drawBitmap(bitmap, mSrcRect, mDestRect, null);
                        canvas.restore();

                        mThread.getSurfaceView().getHolder().unlockCanvasAndPost(canvas);
                        bitmap.recycle();
                    }
                } catch (Exception e) {
                    VideoLog.error("VideoPlayer.play, exception=" + e.getMessage());
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        } else {
            VideoLog.error("VideoPlayer.play, h264decoder == null.");
        }
    }

    /**
     * Crops src in place to the aspect ratio of target, trimming equal amounts from both sides.
     * Example: for src 640x480 and target 1080x1920, 480/640 = 0.75 is below 1920/1080, so the
     * kept width is 1080*480/1920 = 270, with left 185 and right 455. A zero source side leaves
     * src unchanged; play returns before calling this with a zero target side.
     */
    private void resizeRect(Rect src, Rect target) {
        float srcW = (float) (src.right - src.left);
        float sourceH = (float) (src.bottom - src.top);
        float destW = (float) (target.right - target.left);
        float destH = (float) (target.bottom - target.top);
        if (sourceH == 0 || srcW == 0) {
            return;
        }

        // A target relatively taller than the source trims width; otherwise height is trimmed. For
        // example, 640x480 into 1920x1080 keeps 640*1080/1920 = 360 rows, with top 60 and bottom
        // 420.
        if ((double) sourceH / srcW < (double) destH / destW) {
            src.left = (int) (src.left + 0.5 * (srcW - destW * sourceH / destH));
            src.right = (int) (src.right - 0.5 * (srcW - destW * sourceH / destH));
        } else {
            src.top = (int) (src.top + 0.5 * (sourceH - destH * srcW / destW));
            src.bottom = (int) (src.bottom - 0.5 * (sourceH - destH * srcW / destW));
        }
    }
}
