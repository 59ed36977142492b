/*
 * Starts a preview player as soon as its asynchronous preparation finishes, so playback begins
 * without blocking the caller.
 */
package com.sankuai.xmpp.utils;

import android.media.MediaPlayer;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    final RingtonePicker outer;

    PlayerPreparedListener(RingtonePicker ringtonePicker) {
        outer = ringtonePicker;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
    }
}
