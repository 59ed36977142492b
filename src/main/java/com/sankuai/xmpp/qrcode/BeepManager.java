/*
 * Plays a short confirmation beep from the raw qrbeep resource through a SoundPool that holds one
 * stream on the system audio stream. The constructor loads the sample, playBeep sounds it only
 * when the ringer is in normal mode, and release frees the pool. The owner must call release when
 * it is done, after which the instance must not play again.
 */
package com.sankuai.xmpp.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import com.sankuai.xmpp.R;

import java.io.IOException;

/**
 * 二维码扫码成功之后的提示音
 */
final class BeepManager {

    private static final String TAG = BeepManager.class.getSimpleName();

    private final Activity activity;
    private SoundPool soundPool;

    BeepManager(Activity activity) {
        this.activity = activity;
        initSound();
    }

    void initSound(){
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        AssetFileDescriptor afd = activity.getResources().openRawResourceFd(R.raw.qrbeep);
        soundPool.load(afd, 1);
        try {
            afd.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean isRingerOn() {
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        return (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL);
    }

    public void playBeep() {
        // 如果没声音或震动，直接返回
        if (isRingerOn()) {
             // Full volume on the left and right channels, priority 0, no repeats and normal
             // playback rate (1).
             soundPool.play(1, 1, 1, 0, 0, 1);
        }
    }

    public void release(){
        soundPool.release();
    }
}
