package com.sankuai.xm.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.AudioFormat;
import android.media.AudioTrack;

import com.sankuai.xm.audio.utils.AudioFilePlayer;
import com.sankuai.xm.audio.utils.AudioWriter;
import com.sankuai.xmpp.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * A voice recorded from the microphone into a file by AudioSDK and AudioWriter, then played back
 * from that file by AudioFilePlayer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AudioSDKTest {
    private static final int TONE_AMPLITUDE = 8000;

    private final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /** The samples that the microphone has delivered so far. */
    private volatile long heard;
    private final ShadowAudioTrack.OnAudioDataWrittenListener trackListener =
            new ShadowAudioTrack.OnAudioDataWrittenListener() {
                @Override
                public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                    synchronized (played) {
                        played.write(data, 0, data.length);
                    }
                }
            };

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowAudioTrack.removeAudioDataListener(trackListener);
    }

    @Test
    public void voiceRecordedToFileIsPlayedBack() throws Exception {
        // the microphone hears a 440 Hz tone, delivered in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buf, int offset, int len, boolean blocking) {
                for (int i = 0; i + 1 < len; i += 2) {
                    short s = (short) (TONE_AMPLITUDE * Math.sin(2 * Math.PI * 440 * sample++ / AudioSDK.SAMPLE_RATE));
                    buf[offset + i] = (byte) s;
                    buf[offset + i + 1] = (byte) (s >> 8);
                }
                heard = sample;
                try {
                    Thread.sleep(len / 2 * 1000L / AudioSDK.SAMPLE_RATE);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return len;
            }
        });
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.txl");
        AudioSDK sdk = new AudioSDK(null);
        AudioWriter writer = new AudioWriter(file.getPath());
        writer.start();
        sdk.startRecord(writer);
        assertTrue(sdk.isTxEnabled());
        // 600 ms of sound, counted from when the recording thread reads (under load it starts late)
        Device.waitFor("600 ms of sound recorded", () -> heard >= AudioSDK.SAMPLE_RATE * 6 / 10);
        sdk.stopRecord();
        writer.close();
        assertTrue("frames and trailer written", file.length() > 40 + 10 * 160);

        ShadowAudioTrack.addAudioDataListener(trackListener);
        final CountDownLatch finished = new CountDownLatch(1);
        final int[] errors = {0};
        AudioFilePlayer player = new AudioFilePlayer(sdk, file.getPath(), AudioSDK.SAMPLE_RATE,
                AudioSDK.FRAME_DURATION_MS, new AudioSDK.IPlayFileListener() {
                    @Override
                    public void onStarted(String filename) {
                    }

                    @Override
                    public void onFinished(String filename) {
                        finished.countDown();
                    }

                    @Override
                    public void onError(int error) {
                        errors[0] = error;
                    }
                });
        assertEquals(0, player.startPlay());
        int duration = player.getDuration();
        assertTrue("duration " + duration, duration >= 300 && duration <= 1500);
        Device.waitFor("the playback finished", () -> finished.getCount() == 0);
        assertEquals(0, errors[0]);

        byte[] pcm;
        synchronized (played) {
            pcm = played.toByteArray();
        }
        // every recorded frame comes back as 20 ms of PCM, and the tone survives the codec
        assertTrue("played " + pcm.length, pcm.length >= (file.length() - 40) / 162 * 320);
        int peak = 0;
        for (int i = 0; i + 1 < pcm.length; i += 2) {
            peak = Math.max(peak, Math.abs((short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8))));
        }
        assertTrue("peak " + peak, Math.abs(peak - TONE_AMPLITUDE) < TONE_AMPLITUDE / 20);
    }
}
