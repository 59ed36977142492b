package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.sankuai.xm.chatkit.widget.ChatVideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import roboguice.RoboGuice;
import unnamed.ApiEnvironment;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ScheduleKey;

/**
 * A clip recorded on the video screen (press, hold past one second, release) is handed back to the
 * chat, then played on the player screen. The camera, recorder and player are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkTypeNameShadow.class)
public class RecordVideoActivityTest {

    @Before
    public void setUp() {
        RoboGuice.setUseAnnotationDatabases(false);
        // the develop environment, pointed at this machine: no login server lookups
        ApiEnvironment.setEnvironment("develop");
        RuntimeEnvironment.getApplication().getSharedPreferences("dx_im_sdk", Context.MODE_PRIVATE).edit()
                .putString("env_type", "ENV_DEVELOP").commit();
        System.setProperty("dx.im.server", "127.0.0.1:8400");
    }

    @After
    public void tearDown() {
        System.setProperty("dx.im.server", "127.0.0.1:5222");
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    @Test
    public void videoIsRecordedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatSession session = new ChatSession(1L, 2L, 0L, ChatType.chat, (short) 0);
        Intent intent = new Intent(app, RecordVideoActivity.class).putExtra("dxId", session);
        RecordVideoActivity recorder = Robolectric.buildActivity(RecordVideoActivity.class, intent).setup().get();
        recorder.onWindowFocusChanged(true);
        assertEquals("camera preview ready", 1, recorder.state);

        Button button = (Button) recorder.findViewById(R.id.button_record);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals(2, recorder.state);

        // the chat answers with its video folder on the UI bus
        File folder = new File(app.getFilesDir(), "video");
        ScheduleKey answer = new ScheduleKey();
        answer.schedule = ChatType.chat;
        answer.key = folder.getPath();
        recorder.uiBus.post(answer);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("recording", 3, recorder.state);

        // the screen times the clip by the wall clock, its ticks run on the looper
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("past one second", 4, recorder.state);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));

        ShadowActivity shadow = shadowOf(recorder);
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        String videoPath = result.getStringExtra("videoPath");
        assertTrue(videoPath, videoPath.startsWith(folder.getPath()) && videoPath.endsWith(".mp4"));
        assertTrue(result.getIntExtra("duration", 0) >= 1000);
        assertEquals(288, result.getShortExtra("width", (short) 0));
        assertEquals(352, result.getShortExtra("height", (short) 0));

        // Robolectric's recorder writes no bytes: these stand in for the encoded clip
        FileOutputStream clip = new FileOutputStream(videoPath);
        clip.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        clip.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(videoPath)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        Intent play = new Intent(app, PlayVideoActivity.class).putExtra("videoPath", videoPath)
                .putExtra("videoDur", 3000);
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        assertFalse(player.isFinishing());
        ChatVideoView view = player.videoView;
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 288, 352);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("playing", view.isPlaying());
    }
}
