package unnamed;

import android.os.FileObserver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Watches the folder of the signed-in user: when it is deleted or moved away from outside the app,
 * it is made again (kept out of the gallery) so that later downloads and recordings can be saved.
 */
public class FileWatcher {
    private static FileWatcher instance = null;

    private final Map<String, FileObserver> observers = new HashMap<String, FileObserver>();

    public static synchronized FileWatcher getInstance() {
        if (instance == null) {
            instance = new FileWatcher();
        }
        return instance;
    }

    /**
     * A folder already watched keeps its watch.
     */
    public synchronized void watch(final String dir) {
        if (dir == null || observers.containsKey(dir)) {
            return;
        }
        FileObserver observer = new FileObserver(dir, FileObserver.DELETE_SELF | FileObserver.MOVE_SELF) {
            @Override
            public void onEvent(int event, String path) {
                File folder = new File(dir);
                if (!folder.exists() && folder.mkdirs()) {
                    FileUtils.hideFromGallery(dir);
                }
                // The watch ends with the folder it was set on: set it on the new one.
                stopWatching();
                startWatching();
            }
        };
        observers.put(dir, observer);
        observer.startWatching();
    }
}
