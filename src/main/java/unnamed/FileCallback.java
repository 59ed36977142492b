/*
 * Callback for a file error, a ready file, or a finished URL.
 */
package unnamed;

import java.io.File;

public interface FileCallback {

    void onFileError(String msg);

    void onFileReady(long fileSize, long uid, File path);

    void onFileFinish(String url);
}
