package com.sankuai.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.nio.file.Files;

import standin.StandIn;
import unnamed.MessagePacketV1;

/**
 * A video message from the start: the chat's video plugin opens the recorder; held past
 * a second and let go, the clip goes back to the chat, is uploaded and reaches the peer with the
 * URL that serves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordVideoActivityTest.Camera.class)
public class RecordVideoActivityTest {

    @Test
    public void recordedClipIsSentToThePeer() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            android.widget.ListView list = (android.widget.ListView) PeerPhone.startLoggedIn(standIn, 1001L)
                    .findViewById(android.R.id.list);
            lina.sendText(1001L, "show me the demo");
            lina.next(26279938); // its acknowledgement: what lina gets next is the clip
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
            ChatActivity chat = ChatActivityTest.openFromList(list, 1002L);
            PeerPhone.tapPlugin(chat, chat.getString(R.string.video));
            RecordVideoActivity recorder = (RecordVideoActivity) Device.next();
            recorder.onWindowFocusChanged(true);

            android.view.View button = recorder.findViewById(R.id.button_record);
            button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
            // the screen's own count: recording begins once the chat's video folder came back
            Device.waitFor("a clip of over a second", () -> recorder.state == 4);
            button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
            Device.back();
            // the phone is on mobile data: the chat asks before it sends the clip
            for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (d instanceof android.app.AlertDialog && chat.getString(R.string.confirm_send_video_without_wifi)
                        .equals(String.valueOf(org.robolectric.Shadows.shadowOf((android.app.AlertDialog) d).getMessage()))) {
                    ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
                }
            }
            Device.waitFor("the clip reaching lina", () -> !lina.received.isEmpty());

            MessagePacketV1 got = lina.nextMessage();
            assertEquals(3, got.getMsgType());
            unnamed.PimVideoInfo video = new unnamed.PimVideoInfo();
            video.unmarshall(got.getPayload());
            assertTrue(video.duration >= 1000);
            assertArrayEquals(Camera.CLIP, PeerPhone.download(video.videoUrl));

            // the clip played on a phone set to vibrate, as the chat's video row opens it: leaving
            // the player gives the phone its vibrate mode and its ring back
            AudioManager audio = (AudioManager) chat.getSystemService(Context.AUDIO_SERVICE);
            audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            chat.startActivity(new android.content.Intent(chat, PlayVideoActivity.class)
                    .putExtra("videoPath", recorder.getIntent().getStringExtra("videoPath")));
            PlayVideoActivity player = (PlayVideoActivity) Device.next();
            assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
            player.finish();
            Device.back();
            assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
            assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
        }
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    /** The device's camera: Robolectric's recorder writes nothing; this one leaves a clip (MP4). */
    @Implements(MediaRecorder.class)
    public static class Camera extends ShadowMediaRecorder {
        static final byte[] CLIP = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), CLIP);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
