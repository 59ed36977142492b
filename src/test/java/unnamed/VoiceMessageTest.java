package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A voice message recorded through the IM client, as SdkManager drives it (startRecord to
 * start, stopRecordVoice to keep), then played back through playVoiceMail. Microphone and player are
 * Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoiceMessageTest {

    @Test
    public void voiceMessageIsRecordedToFileAndPlayedBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the develop environment, pointed at this machine: no login server lookups
        app.getSharedPreferences("dx_im_sdk", Context.MODE_PRIVATE).edit().putString("env_type", "ENV_DEVELOP").commit();
        System.setProperty("dx.im.server", "127.0.0.1:8400");
        ImManager im = new ImManager(new LoginSDK((short) 1, 1, app), app.getFilesDir().getPath(), null);

        final List<String> events = new ArrayList<String>();
        final File[] recorded = {null};
        final long[] duration = {0};
        assertEquals(0, im.startRecord(new FileCallback() {
            @Override
            public void onFileError(String path) {
                events.add("started");
            }

            @Override
            public void onFileReady(long start, long length, File file) {
                events.add("recorded");
                recorded[0] = file;
                duration[0] = length;
            }

            @Override
            public void onFileFinish(String reason) {
                events.add("failed " + reason);
            }
        }));
        Thread.sleep(100);
        im.stopRecordVoice();
        assertEquals("[started, recorded]", events.toString());
        assertTrue(recorded[0].getName().endsWith(".amr"));
        assertTrue(duration[0] >= 100);

        // Robolectric's microphone writes no bytes; the player is told the clip lasts 1 s
        String path = recorded[0].getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<String> played = new ArrayList<String>();
        im.playVoiceMail(path, new MediaPlayerListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                played.add("prepared");
            }

            @Override
            public void onCompletion(MediaPlayer mp) {
                played.add("completed");
            }

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                played.add("error " + what);
                return true;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
        assertTrue(played.toString(), played.contains("completed"));
    }

    @After
    public void tearDown() {
        System.setProperty("dx.im.server", "127.0.0.1:5222");
    }
}
