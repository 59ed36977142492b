/*
 * Combines MediaPlayer's completion, error and prepared callbacks into one interface to implement.
 */
package unnamed;

import android.media.MediaPlayer;

public interface MediaPlayerListener extends MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    @Override
    boolean onError(MediaPlayer mp, int what, int extra);
}
