/*
 * Plays a local video file inside a box sized to a 288:352 aspect ratio, drawn over an optional
 * screenshot, and closes on any tap. If the file exists, onCreate requests transient audio focus.
 * When the ringer is not in normal mode, it switches to normal and mutes the ring, notification
 * and system streams. onPause and onResume undo and reapply that change around pauses, using
 * savedRingerMode to pass the state between them. A delayed task keyed by id 201 shows the tip
 * view once the video's duration has passed. If the file is missing, a toast is shown and the
 * activity finishes.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xm.chatkit.widget.ChatVideoView;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;

import java.io.File;
import java.util.HashMap;

import unnamed.ImageLoader;

public class PlayVideoActivity extends BaseActivity {

    ChatVideoView videoView;

    ImageView screenShotView;
    TextView tipView;
    RelativeLayout containerLayout;
    AudioManager audioManager;
    String videoPath;
    Uri screenShotUri;
    /**
     * In milliseconds. It defaults to 10000 when the intent has no "videoDur" extra, and it sets
     * when the tip view appears.
     */
    int videoDuration;
    int savedRingerMode;
    /**
     * Keyed by message id. An entry stays until cancelTask removes it, and while it is present
     * scheduleTask ignores that id.
     */
    private HashMap<Integer, PlayVideoTickRunnable> pendingTasks = new HashMap<Integer, PlayVideoTickRunnable>();

    /**
     * Posts go to the main thread's queue, and onDestroy clears all of them.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        videoView = (ChatVideoView) findViewById(R.id.video_chat_view_message_from);
        tipView = (TextView) findViewById(R.id.iv_tip);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_video_container);
        screenShotView = (ImageView) findViewById(R.id.ic_failed);
        videoPath = getIntent().getStringExtra("videoPath");
        screenShotUri = getIntent().getParcelableExtra("screenShotUri");
        videoDuration = getIntent().getIntExtra("videoDur", 10 * 1000);
        tipView.setVisibility(View.GONE);
        // Taps on the container and taps on the video itself both close the screen.
        containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without a screenshot, the image view is not loaded and is not passed to the video view.
        if (screenShotUri != null) {
            ImageLoader.from(PlayVideoActivity.this).load(screenShotUri).withDefaults().into(screenShotView);
            videoView.setImage(screenShotView);
        }

        // Sizing runs before the file check, so it is applied even when the activity is about to
        // finish.
        adjustVideoSize();
        if (new File(videoPath).exists()) {
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                try {
                    // Focus is requested with no listener, so focus changes are not reported back.
                    // onDestroy abandons focus with the same null listener.
                    audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    // Holds the mode found on entry. After onPause has restored the saved mode, it
                    // holds -1, which tells onResume to switch modes again.
                    savedRingerMode = audioManager.getRingerMode();
                    if (savedRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                        // 非普通铃声模式时切换到普通模式，并静音铃声、通知和系统声音
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                        audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                        audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                        audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                        audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                    }

                } catch (Exception ex) {
                    DxLog.logForObject(this, "PlayVideoActivity.onCreate,requestAudioFocus,ex=" + ex.toString());
                }
            }
            // This is read after any switch above, so when the mode was changed to normal it
            // returns false and the video plays with sound.
            videoView.setSilent(isRingerSilent());
            videoView.setVideoPath(videoPath);
            videoView.start();
            // Id 201 fires after videoDuration ms, and onDelayedMessage handles that id by showing
            // the tip.
            scheduleTask(201, videoDuration, false);
        } else {
            Toast.makeText(this, "视频不存在", Toast.LENGTH_SHORT).show();
            finish();
        }

    }

    /**
     * Only id 201 is handled. It shows the tip and drops its pending entry so the id can be
     * scheduled again; other ids do nothing.
     */
    public void onDelayedMessage(int messageId) {
        switch (messageId) {
            case 201:
                tipView.setVisibility(View.VISIBLE);
                cancelTask(201);
                break;
        }
    }

    /**
     * Fits a 288:352 box inside the screen. For a 1080x1920 screen, 1080/288=3.75 and
     * 3.75*352=1320, which is not above 1920, so the last branch sets the size to 1080x1320.
     */
    private void adjustVideoSize() {
        ViewGroup.LayoutParams params = videoView.getLayoutParams();
        float screenWidth = KeyboardUtils.getScreenWidth(this);
        float screenHeight = KeyboardUtils.getScreenHeight(this);

        if (screenWidth / 288 == screenHeight / 352) {
            params.width = (int) (screenWidth);
            params.height = (int) (screenHeight);
        } else {
            if ((screenWidth / 288) * 352 > screenHeight) {
                params.width = (int) ((screenHeight / 352) * 288);
                params.height = (int) (screenHeight);
            } else if (screenHeight / 352 * 288 > screenWidth) {
                params.width = (int) (screenWidth);
                params.height = (int) ((screenWidth / 288) * 352);
            }
        }

        videoView.setLayoutParams(params);
        // The screenshot gets the same params, so it covers the same area as the video.
        screenShotView.setLayoutParams(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // -1 is set only by onPause, after it restored the saved mode.
        if (savedRingerMode == -1) {
            savedRingerMode = audioManager.getRingerMode();
            if (savedRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                savedRingerMode = audioManager.getRingerMode();
                audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
                audioManager.setStreamMute(AudioManager.STREAM_RING, true);
                audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
                audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
                // Unlike onCreate, this path also unmutes the music stream explicitly.
                audioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
            }
        }
        // This runs on every resume, including the first one right after onCreate.
        videoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only needed when the mode was switched on entry. The streams are then unmuted and the
        // ringer is set back to the original mode.
        if (AudioManager.RINGER_MODE_NORMAL != savedRingerMode) {
            audioManager.setStreamMute(AudioManager.STREAM_RING, false);
            audioManager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
            audioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
            audioManager.setRingerMode(savedRingerMode);
            savedRingerMode = -1;
        }
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(null);
        }
        videoView.release();
        // Drops every pending post, including the id-201 task, so none of them runs after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Fetches a new AudioManager on each call. Vibrate mode counts as silent.
     */
    public boolean isRingerSilent() {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
            default:
                return false;
        }
    }

    public void scheduleTask(int messageId, int delayMillis, boolean uiThread) {
        // A pending id is not posted again, so repeated calls before cancelTask post only once.
        if (!pendingTasks.containsKey(messageId)) {
            PlayVideoTickRunnable runnable = new PlayVideoTickRunnable(this, messageId, delayMillis, uiThread);
            if (handler != null) {
                handler.postDelayed(runnable, delayMillis);
            }
            // The entry is recorded even when there is no handler, and it still blocks that id.
            pendingTasks.put(messageId, runnable);
        }
    }

    public void cancelTask(int messageId) {
        PlayVideoTickRunnable runnable = pendingTasks.get(messageId);
        if (runnable != null) {
            runnable.cancel();
        }
        // Removal runs even when no entry exists, so cancelling an unknown id has no effect.
        pendingTasks.remove(messageId);
    }
}
