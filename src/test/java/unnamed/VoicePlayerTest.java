package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice message recorder: a finished recording is handed on with its start and length, a
 * dropped one is deleted and reported to nobody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoicePlayerTest {
    private final List<String> events = new ArrayList<String>();
    private final long[] ready = new long[2];

    private VoicePlayer recorder(String path) {
        VoicePlayer player = new VoicePlayer();
        player.setPath(path);
        player.setListener(new FileCallback() {
            @Override
            public void onFileError(String msg) {
                events.add("started " + msg);
            }

            @Override
            public void onFileReady(long startTime, long duration, File file) {
                events.add("ready " + file.getPath());
                ready[0] = startTime;
                ready[1] = duration;
            }

            @Override
            public void onFileFinish(String reason) {
                events.add("failed");
            }
        });
        return player;
    }

    @Test
    public void keptRecordingIsHandedOnAndDroppedOneDeleted() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        String kept = new File(dir, "im/kept.amr").getPath();
        VoicePlayer player = recorder(kept);
        long before = System.currentTimeMillis();
        player.start();
        Thread.sleep(50);
        assertTrue(player.getPosition() >= 50);
        player.pause(false);
        assertEquals("[started " + kept + ", ready " + kept + "]", events.toString());
        assertTrue(ready[0] >= before);
        assertTrue(ready[1] >= 50);
        assertEquals(0, player.getPosition());

        events.clear();
        String dropped = new File(dir, "im/dropped.amr").getPath();
        player = recorder(dropped);
        player.start();
        // what the microphone wrote so far
        new FileOutputStream(dropped).close();
        player.resume();
        assertEquals("[started " + dropped + "]", events.toString());
        assertFalse(new File(dropped).exists());
    }
}
