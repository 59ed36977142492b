package com.sankuai.xmpp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import unnamed.PimAudioInfo;

/**
 * A voice message from the start: in the chat's voice mode the user holds the record
 * button, speaks for over a second and lets go; the recording is uploaded and the peer gets it
 * with its length and the URL that serves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VoiceSendTest.Microphone.class)
public class VoiceSendTest {

    @Test
    public void heldRecordButtonSendsTheVoiceToThePeer() throws Exception {
        StandIn standIn = Device.standIn();
        try (PeerPhone lina = new PeerPhone(standIn, 1002L)) {
            PeerPhone.startLoggedIn(standIn, 1001L);
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                    .grantPermissions(android.Manifest.permission.RECORD_AUDIO);
            ChatActivity chat = PeerPhone.openChat(1002L);
            chat.findViewById(R.id.change_input_mode).performClick();
            Device.run();

            chat.onTouchEvent(touch(chat, MotionEvent.ACTION_DOWN));
            long spoken = System.currentTimeMillis() + 2100;
            Device.waitFor("two seconds of speech", () -> System.currentTimeMillis() > spoken);
            chat.onTouchEvent(touch(chat, MotionEvent.ACTION_UP));
            Device.waitFor("the voice reaching lina", () -> !lina.received.isEmpty());

            MessagePacketV1 got = lina.nextMessage();
            assertEquals(2, got.getMsgType());
            PimAudioInfo audio = new PimAudioInfo();
            audio.unmarshall(got.getPayload());
            assertEquals(2, audio.duration);
            assertTrue(audio.url, audio.url.startsWith(standIn.baseUrl()));
            assertArrayEquals(Microphone.VOICE, PeerPhone.download(audio.url));
        }
    }

    /** A finger on the record button. */
    private static MotionEvent touch(ChatActivity chat, int action) {
        int[] at = new int[2];
        chat.findViewById(R.id.record_btn).getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, at[0] + 10, at[1] + 10, 0);
    }

    /** The device's microphone: Robolectric's recorder writes nothing; this one leaves what it heard (AMR). */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        static final byte[] VOICE = new byte[1606];

        static {
            System.arraycopy("#!AMR\n".getBytes(java.nio.charset.StandardCharsets.US_ASCII), 0, VOICE, 0, 6);
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            try {
                Files.write(new File(getOutputPath()).toPath(), VOICE);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
