package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceView;

import com.sankuai.xm.chatkit.widget.ChatVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A clip recorded by VideoRecorder, as the video screen drives it (preview, start into the chat's
 * video folder, finish), then played by the ChatVideoView of the player screen. Camera, recorder
 * and player are Robolectric's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoRecorderTest {

    @Test
    public void videoIsRecordedAndPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final List<String> events = new ArrayList<String>();
        final Object[] clip = new Object[5];
        VideoRecorder recorder = new VideoRecorder(new UinfoListener() {
            @Override
            public void onStart() {
                events.add("preview");
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                events.add("fail " + errorCode);
            }

            @Override
            public void onSuccess(String videoPath, String screenshotPath) {
                events.add("recording");
            }

            @Override
            public void onPortraitUpdated(String videoPath, String screenshotPath, int duration, int size,
                    short width, short height) {
                events.add("recorded");
                clip[0] = videoPath;
                clip[1] = screenshotPath;
                clip[2] = duration;
                clip[3] = width;
                clip[4] = height;
            }

            @Override
            public void onUpdate(String videoPath, String screenshotPath) {
                events.add("dropped");
            }
        });

        recorder.attachSurface(new SurfaceView(app).getHolder());
        File folder = new File(app.getFilesDir(), "video");
        recorder.setOutputPath(folder.getPath());
        Thread.sleep(100);
        recorder.pause();
        recorder.resume();
        assertEquals("[preview, recording, recorded]", events.toString());
        String videoPath = (String) clip[0];
        assertTrue(videoPath, videoPath.startsWith(folder.getPath()) && videoPath.endsWith(".mp4"));
        assertTrue((Integer) clip[2] >= 100);
        assertEquals((short) 288, clip[3]);
        assertEquals((short) 352, clip[4]);

        // Robolectric's recorder writes no bytes: these stand in for the encoded clip
        FileOutputStream out = new FileOutputStream(videoPath);
        out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        out.close();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(videoPath)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));

        ChatVideoView view = new ChatVideoView(app);
        view.setVideoPath(videoPath);
        view.start();
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 288, 352);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("playing", view.isPlaying());
    }
}
