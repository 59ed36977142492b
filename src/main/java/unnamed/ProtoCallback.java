/*
 * Callbacks for a result code, progress, coded data, raw bytes or an error code.
 */
package unnamed;

public interface ProtoCallback {

    void onCode(int code);
    void onProgress(int current, int total);
    void onData(int code, byte[] data);
    void onBytes(byte[] bytes);
    void onError(int code);

}
