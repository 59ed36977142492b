/*
 * Records a short video while the record button is held: touch events and a repeating timer drive
 * the int state, and setState restyles the status text, progress bar and controls for each state.
 * A press in state 1 requests an output folder, which onGetVideoFolderResponse hands to the
 * recorder; ticks of timer 103, scheduled at 50 ms, count the bar down over ten seconds, move
 * state 3 to 4 after one second and end the take at ten. Sliding up past a threshold switches to
 * the cancel state 6. The preview is sized once on first window focus, and closing or pausing
 * finishes the screen.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sankuai.xmpp.utils.KeyboardUtils;

import java.util.HashMap;

import unnamed.ChatSession;
import unnamed.Subscribe;
import unnamed.VideoFolderResult;

public class RecordVideoActivity extends BaseActivity {
    private Button recordButton;
    private RelativeLayout controlLayout;
    private SurfaceView surfaceView;
    private TextView statusText;
    private TextView closeText;
    private ProgressBar progressBar;
    /**
     * Both clip a flat colour horizontally around the centre, so as the progress falls the bar
     * shrinks from both ends toward the middle; the red one marks the slide-to-cancel state.
     */
    ClipDrawable normalProgress;
    ClipDrawable cancelProgress;
    // 1, 5 and 7 show the idle controls; 3 and 4 are recording (4 once past one second); 6 means the finger slid up to cancel
    public int state = 0;
    boolean initialized = false;
    /**
     * Pending timer runnables keyed by timer id; there is one entry per id, so scheduling an id
     * that is already pending does nothing.
     */
    private HashMap<Integer, RecordVideoTickRunnable> pendingTasks = new HashMap<>();
    /**
     * Bound to the main looper, so timer ticks run on the UI thread and can change views directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    RecordVideoController recorder = new RecordVideoController(this);
    ChatSession session;

    /**
     * Stamped on every entry to state 3; onTimerTick and the slide-back check measure elapsed
     * milliseconds from it.
     */
    long recordStartTime;
    boolean touchReleased;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_video);

        session = (ChatSession) getIntent().getSerializableExtra("dxId");

        normalProgress =
            new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.assist)), Gravity.CENTER,
                ClipDrawable.HORIZONTAL);
        cancelProgress =
            new ClipDrawable(new ColorDrawable(getResources().getColor(R.color.assist_red)), Gravity.CENTER,
                ClipDrawable.HORIZONTAL);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        recordButton = (Button) findViewById(R.id.button_record);
        controlLayout = (RelativeLayout) findViewById(R.id.control_view);
        statusText = (TextView) findViewById(R.id.status_text);
        closeText = (TextView) findViewById(R.id.close_text);
        progressBar = (ProgressBar) findViewById(R.id.header_progress);

        recordButton.setOnTouchListener(touchListener);
        statusText.setVisibility(View.GONE);
        // A max of 10000 gives one progress unit per millisecond of the ten-second limit.
        progressBar.setMax(10000);
        progressBar.setProgress(0);
        progressBar.setProgressDrawable(normalProgress);
        closeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing during a take (3 or 4) first makes the same recorder call as a short
                // release, then always calls resumeRecording and finishes.
                if (state == 4 || state == 3) {
                    recorder.startRecording();
                }
                recorder.resumeRecording();
                finish();
            }
        });
        surfaceView.setFocusable(true);
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recorder.stopRecording();
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs once, on the first focus change, when the views are laid out and
        // closeText.getBottom() holds a real value.
        if (!initialized) {
            initialized = true;
            layoutPreview();
        }
    }

    private void layoutPreview() {
        // fit a 288x352 preview into the space above the controls
        ViewGroup.LayoutParams playParams = surfaceView.getLayoutParams();
        ViewGroup.LayoutParams controlParams = controlLayout.getLayoutParams();
        int top = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop() + closeText.getBottom();
        float buttonHeight = KeyboardUtils.dpToPx(this, 90);
        float width = KeyboardUtils.getScreenWidth((Context) this);
        float height = KeyboardUtils.getScreenHeight(this) - buttonHeight - top;
        if (width / 288.0F == height / 352.0F) {
            playParams.width = (int) width;
            playParams.height = (int) height;
        } else if (width / 288.0F * 352.0F > height) {
            playParams.width = (int) ((height / 352.0F)
                * 288.0F);
            playParams.height = (int) height;
            controlParams.height = (int) buttonHeight;
        } else if (height / 352.0F * 288.0F > width) {
            playParams.width = (int) width;
            playParams.height = (int) ((width / 288.0F)
                * 352.0F);
            controlParams.height = (int) (height - playParams.height + buttonHeight);
        }

        surfaceView.setLayoutParams(playParams);
        controlLayout.setLayoutParams(controlParams);
        // The recorder gets the surface holder only after the preview size is set.
        recorder.attachSurface(surfaceView.getHolder());
    }

    /**
     * 1, 5 and 7 stop timer 103 and reset the bar; 3 starts the timer and restamps
     * recordStartTime, including on a return from 6; 4 and 6 only restyle and leave the timer
     * running. Any other value, such as the 2 set on touch-down, is only stored.
     */
    public void setState(int state) {
        this.state = state;
        switch (state) {
            case 1:
                cancelTimer(103);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                controlLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                break;
            case 3:
                scheduleTimer(103, 50, true);
                recordStartTime = System.currentTimeMillis();
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.video_release_send);
                statusText.setBackgroundColor(getResources().getColor(R.color.assist_red));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(normalProgress);
                controlLayout.setVisibility(View.VISIBLE);
                break;
            case 4:
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.video_slide_cancel);
                statusText.setBackgroundColor(getResources().getColor(R.color.assist));
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(normalProgress);
                controlLayout.setVisibility(View.VISIBLE);
                break;
            case 5:
                cancelTimer(103);
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                controlLayout.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                break;
            case 6:
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgressDrawable(cancelProgress);
                statusText.setText(R.string.video_release_cancel);
                statusText.setBackgroundColor(getResources().getColor(R.color.assist_red));
                controlLayout.setVisibility(View.INVISIBLE);
                break;
            case 7:
                progressBar.setVisibility(View.GONE);
                progressBar.setProgress(0);
                controlLayout.setVisibility(View.VISIBLE);
                cancelTimer(103);
                statusText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * getY is relative to the record button, so the cancel zone starts a tenth of the screen
     * height above its top: on a 1920-pixel screen, y below -192.
     */
    private boolean isBeyondCancelThreshold(float y) {
        return y < -(KeyboardUtils.getScreenHeight(this) / 10);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Always returns true, so the button keeps receiving the rest of the gesture after
            // ACTION_DOWN.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchReleased = false;
                    // A press starts a take only from state 1; it moves to 2 and asks for the
                    // output folder, answered in onGetVideoFolderResponse.
                    if (state == 1) {
                        setState(2);
                        recorder.requestVideoFolder();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    touchReleased = true;
                    // A release after the one-second mark (4) pauses the recorder, while a release
                    // under one second (3) or inside the cancel zone (6) calls startRecording
                    // instead.
                    if (state == 4) {
                        recorder.pauseRecording();
                    } else if (state == 6 || state == 3) {
                        recorder.startRecording();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchReleased = false;
                    if ((state == 4 || state == 3)
                        && isBeyondCancelThreshold(event.getY())) {
                        setState(6);
                    } else if (state == 6 && !isBeyondCancelThreshold(event.getY())) {
                        // Sliding back below the threshold picks the state by elapsed time: 800 ms
                        // since recordStartTime returns to 3, 1500 ms returns to 4.
                        int duration = (int) (System.currentTimeMillis() - recordStartTime);
                        if (state == 6 && duration <= 1000) {
                            setState(3);
                        } else if (state == 6 && duration > 1000) {
                            setState(4);
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture in 3, 4 or 6 gets the startRecording call, the same as a
                    // release in 3 or 6.
                    touchReleased = true;
                    if (state == 4 || state == 3
                        || state == 6) {
                        recorder.startRecording();
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Timer 103 is scheduled by setState(3) with a 50 ms delay and the repeat flag. Example: 2500
     * ms after recordStartTime the bar is set to 7500; the first tick at or past 1000 ms in state
     * 3 moves to 4; past 10000 ms the bar is set full, the timer stops, the recorder pauses and
     * the state becomes 5.
     */
    public void onTimerTick(int index) {
        switch (index) {
            case 103:
                int duration = (int) (System.currentTimeMillis() - recordStartTime);
                if (duration >= 1000 && state == 3) {
                    progressBar.setProgress(10000 - duration);
                    setState(4);
                } else if (duration <= 10000) {
                    progressBar.setProgress(10000 - duration);
                } else {
                    progressBar.setProgress(10000);
                    cancelTimer(103);
                    recorder.pauseRecording();
                    setState(5);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Drops every pending tick so none reaches the views after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause ends the screen: a take in progress (3 or 4) gets the same calls as the close
        // button, and the activity always finishes.
        if (state == 4 || state == 3) {
            recorder.startRecording();
        }
        recorder.resumeRecording();
        finish();
    }

    public void scheduleTimer(int index, int delay, boolean repeat) {
        if (pendingTasks.containsKey(index)) {
            return;
        }
        RecordVideoTickRunnable runnable = new RecordVideoTickRunnable(this, index, delay, repeat);
        if (handler != null) {
            handler.postDelayed(runnable, delay);
        }
        pendingTasks.put(index, runnable);
    }

    public void cancelTimer(int index) {
        // An id with no pending runnable is just removed from the map, which is then a no-op.
        RecordVideoTickRunnable runnable = pendingTasks.get(index);
        if (runnable != null) {
            runnable.cancel();
        }
        pendingTasks.remove(index);
    }

    @Subscribe
    public void onGetVideoFolderResponse(VideoFolderResult result) {
        // Only the folder answered for this activity's chat type is used. session comes from the
        // "dxId" extra and must be present.
        if (result.chatType == session.getChatType()) {
            recorder.setOutputPath(result.videoFolder);
        }
    }

}
