package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
 * A voice recording the user drops (slides away to cancel) is deleted and handed on to nobody.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VoicePlayerTest {

    @Test
    public void droppedRecordingIsDeletedAndNotHandedOn() throws Exception {
        final List<String> events = new ArrayList<String>();
        String path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "im/dropped.amr").getPath();
        VoiceRecorder recorder = new VoiceRecorder();
        recorder.setPath(path);
        recorder.setListener(new FileCallback() {
            @Override
            public void onFileError(String msg) {
                events.add("started");
            }

            @Override
            public void onFileReady(long startTime, long duration, File file) {
                events.add("ready");
            }

            @Override
            public void onFileFinish(String reason) {
                events.add("failed");
            }
        });
        recorder.start();
        // what the microphone wrote so far
        new FileOutputStream(path).close();
        recorder.cancel();
        assertEquals("[started]", events.toString());
        assertFalse(new File(path).exists());
        assertEquals(0, recorder.getPosition());
    }
}
