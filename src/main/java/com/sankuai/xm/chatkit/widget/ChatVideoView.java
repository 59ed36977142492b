/*
 * Plays one video in a loop on this TextureView through a MediaPlayer, with an optional cover
 * ImageView. openVideo needs both a URI, from setVideoURI or setVideoPath, and a SurfaceTexture,
 * from the surface listener, so whichever of the two arrives last actually opens the player.
 * currentState tracks the player (-1 error, 0 idle, 1 preparing, 2 prepared, 3 started, 5
 * completed), while targetState records what the caller asked for. Because start() sets the target
 * to 3, onPrepared can begin playback later. The cover stays visible while a video opens and is
 * hidden 500 ms after start().
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import unnamed.AppLogger;
import unnamed.FileSizeFormatter;

public class ChatVideoView extends TextureView {
    private Uri videoUri;
    MediaPlayer mediaPlayer;
    int videoWidth;
    int videoHeight;
    SurfaceTexture surfaceTexture;
    Surface surface;
    /**
     * Last buffering progress reported by the player, as a percentage; it is only stored here.
     */
    int bufferPercent;
    private Context context;
    // Identifies this view in log messages
    public int index;
    /**
     * Read only when openVideo creates a player, so setSilent must be called before the video
     * opens to take effect.
     */
    private boolean silent = false;
    /**
     * currentState reflects what the player has reached; targetState holds the requested state and
     * is kept across reset(false), so a start() made before the surface exists still takes effect
     * after preparation.
     */
    int currentState = 0;
    int targetState = 0;

    public ChatVideoView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ChatVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ChatVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    /**
     * Runs from every constructor; registering the listener here is what lets the surface's
     * arrival call openVideo.
     */
    public void init() {
        setFocusable(false);
        setSurfaceTextureListener(surfaceTextureListener);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /**
     * Opening right away succeeds only if the surface texture is already available; otherwise
     * openVideo logs and returns, and onSurfaceTextureAvailable opens the stored URI later.
     */
    public void setVideoURI(Uri uri) {
        videoUri = uri;
        openVideo();
    }

    /**
     * Records the texture that openVideo wraps in a new Surface.
     */
    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void openVideo() {

        // Returning early is the normal path for the first of the two inputs to arrive, since the
        // second one calls back into this method.
        if (videoUri == null || surfaceTexture == null) {
            AppLogger.logError("Cannot open video, uri or surface is null number " + index);
            return;
        }

        if (image != null) {
            image.setVisibility(View.VISIBLE);
        }
        // Any earlier player is reset and released before a new one is built; passing false keeps
        // targetState so a pending start survives.
        reset(false);
        try {
            surface = new Surface(surfaceTexture);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setSurface(surface);
            mediaPlayer.setDataSource(context, videoUri);

            mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.setOnErrorListener(errorListener);
            mediaPlayer.setOnVideoSizeChangedListener(videoSizeChangedListener);
            mediaPlayer.setLooping(true);
            if (silent) {
                mediaPlayer.setVolume(0, 0);
            }

            // Preparation finishes asynchronously in preparedListener; until then the state is 1
            // and isInPlaybackState stays false.
            mediaPlayer.prepareAsync();
            currentState = 1;
        } catch (IllegalStateException e) {
            currentState = -1;
            targetState = -1;
            AppLogger.logError(e.getMessage());
        } catch (IOException e) {
            currentState = -1;
            targetState = -1;
            AppLogger.logError(e.getMessage());
        }
    }


    /**
     * Stops and frees the player without touching either state field.
     */
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        targetState = 0;
    }

    /**
     * The states are cleared only when a player exists; clearState decides whether the requested
     * state is dropped as well. Every caller shown passes false.
     */
    final void reset(boolean clearState) {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            currentState = 0;
            if (clearState) {
                targetState = 0;
            }
        }
    }

    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            bufferPercent = percent;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // Marks playback finished and releases the Surface that openVideo wrapped around the
            // texture.
            currentState = 5;
            targetState = 5;
            surface.release();
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // If start() was requested while preparing (targetState 3), playback begins now.
            currentState = 2;
            if (targetState == 3) {
                start();
            }
        }
    };

    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener =
            new MediaPlayer.OnVideoSizeChangedListener() {
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                }
            };

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {

            currentState = -1;
            targetState = -1;

            AppLogger.logError("There was an error during video playback.");
            return true;
        }

    };

    public boolean isPlaying() {
        return isInPlaybackState() && mediaPlayer.isPlaying();
    }

    /**
     * Starts the player only once it is prepared; before that, the request is kept in targetState
     * and honoured by onPrepared. When a cover is set, it is hidden after 500 ms either way.
     */
    public void start() {
        if (isInPlaybackState()) {
            mediaPlayer.start();
            currentState = 3;
        }
        targetState = 3;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ChatVideoView.this.image != null) {
                    image.setVisibility(View.INVISIBLE);
                }
            }
        }, 500);
    }

    /**
     * True only for states 2, 3 and 5, that is, after preparation finished and with no error.
     */
    private boolean isInPlaybackState() {
        return (mediaPlayer != null &&
                currentState != -1 &&
                currentState != 0 &&
                currentState != 1);
    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {

        public void onSurfaceTextureAvailable(SurfaceTexture surface,
                                              int w,
                                              int h) {
            // Storing the texture before calling openVideo lets a URI set earlier be opened now.
            surfaceTexture = surface;
            openVideo();
        }

        public void onSurfaceTextureSizeChanged(SurfaceTexture surface,
                                                int w,
                                                int h) {
            videoWidth = w;
            videoHeight = h;
            // A size change restarts playback if it was requested; start() itself skips the player
            // when it isn't prepared.
            boolean playing = targetState == 3;
            if (mediaPlayer != null && playing) {
                start();
            }
        }

        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The player is dropped along with the surface, but targetState survives, so a start
            // request carries over to the next onSurfaceTextureAvailable. Returning false tells
            // TextureView not to release the SurfaceTexture itself.
            reset(false);
            return false;
        }

        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };


    public ImageView image;

    /**
     * Assigns the cover image and fixes its size at 144 by 176 dp converted to pixels; the image
     * must already have layout params.
     */
    public void setImage(ImageView image) {
        this.image = image;
        if (this.image != null) {
            ViewGroup.LayoutParams layoutParams = this.image.getLayoutParams();
            layoutParams.width = FileSizeFormatter.dipToPx(context, 144.0F);
            layoutParams.height = FileSizeFormatter.dipToPx(context, 176.0F);
            this.image.setLayoutParams(layoutParams);
        }
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

}
