/*
 * Callbacks for a File result: onFileReady passes a type, a size and the file, and the other two
 * pass a String.
 */
package unnamed;

import java.io.File;

public interface FileListener {

    void onFileReady(long type, long size, File file);

    void onFailed(String reason);

    void onCancelled(String s);
}
