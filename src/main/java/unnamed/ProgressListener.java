/*
 * onProgress passes a frame, a position and a duration; onDone passes the frame and a code.
 */
package unnamed;

public interface ProgressListener {

  void onProgress(int frame, int position, long duration);

  void onDone(int frame, int code);
}
