/*
 * Drives the hold-to-talk voice recording UI: touches on the voice panel start, finish or cancel a
 * recording, and views inside a RecordPopWindow show the preparing, volume, cancel, countdown and
 * too-long states. All delays run on one main-looper handler: a start runnable 200 ms after a
 * press, a timeout at maxSeconds, and the countdown ticks. Views are looked up once in
 * onPanelBound, so the panel must be bound before any state method runs. resetViews is the common
 * exit that cancels pending work and hides the window; the listener is told of start, finish,
 * cancel and timeout.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xm.chatkit.panel.RecordPopWindow;
import com.sankuai.xm.chatkit.panel.VoicePanelBase;

public class VoiceRecordPanel extends VoicePanelBase {

    VoicePanelListener listener;
    RecordPopWindow popWindow;
    View recordWarnView;
    View recordVolumeView;
    View recordCancelView;
    ImageView volumeImage;
    TextView warnTipsText;
    TextView prepareText;
    RecordCountdown countdown;
    /**
     * Seconds before the limit at which the countdown appears; with the default 180-second limit,
     * it starts at 170 seconds.
     */
    int warnSeconds = 10;
    int maxSeconds = 180;

    Handler handler = new Handler(Looper.getMainLooper());

    private RecordStateCallback stateListener;

    public VoiceRecordPanel(Context context, RecordPopWindow popWindow) {
        super(context);
        this.popWindow = popWindow;
        stateListener = new RecordStateHandler(this);
    }

    public RecordStateCallback getStateListener() {
        return stateListener;
    }

    public VoiceRecordPanel setListener(VoicePanelListener listener) {
        this.listener = listener;
        return this;
    }

    public VoiceRecordPanel setMaxSeconds(int seconds) {
        // Zero or negative limits are ignored and the previous limit is kept.
        if (seconds > 0) {
            maxSeconds = seconds;
        }
        return this;
    }

    public boolean dispatchTouch(MotionEvent event) {
        // Touches are consumed only while a pop window exists and the voice panel is visible;
        // otherwise handleTouch is not called and false is returned.
        return isRecording() && handleTouch(event);
    }

    public boolean isRecording() {
        return popWindow != null && getVoicePanel().isVisible();
    }

    @Override
    protected void onPanelBound() {
        if (popWindow != null) {
            recordWarnView = findRecordView(ChatViewIds.record_warn);
            recordVolumeView = findRecordView(ChatViewIds.record_volume);
            recordCancelView = findRecordView(ChatViewIds.record_cancel);
            volumeImage = (ImageView) findRecordView(ChatViewIds.volume);
            warnTipsText = (TextView) findRecordView(ChatViewIds.warn_tips);
            prepareText = (TextView) findRecordView(ChatViewIds.prepare);
            countdown = new RecordCountdown(this);
            resetViews();
        }
    }

    @Override
    protected void onPanelUnbound() {
        // Passing null clears every pending start, timeout, countdown and post-timeout runnable at
        // once.
        handler.removeCallbacksAndMessages(null);
        if (countdown != null) {
            countdown.stopCountdown();
        }
    }

    View findRecordView(int resourceId) {
        return popWindow.findViewById(resourceId);
    }

    private Runnable tooLongRunnable = new VoiceTooLongRunnable(this);
    private Runnable startRunnable = new StartRecordRunnable(this);

    final void startRecording() {
        // Ignored unless the voice panel is selected.
        if (getVoicePanel().isSelected()) {
            // Drops the pending preparing-state runnable so it cannot fire later and overwrite the
            // recording views.
            handler.removeCallbacks(startRunnable);
            popWindow.show();
            recordVolumeView.setVisibility(View.VISIBLE);
            prepareText.setVisibility(View.GONE);
            warnTipsText.setVisibility(View.VISIBLE);
            volumeImage.setVisibility(View.VISIBLE);
            recordWarnView.setVisibility(View.GONE);
            recordCancelView.setVisibility(View.GONE);
            // Example: maxSeconds 60 schedules the too-long runnable after 60000 ms.
            handler.postDelayed(tooLongRunnable, maxSeconds * 1000);
            if (countdown == null) {
                countdown = new RecordCountdown(this);
            }
            countdown.startCountdown();
        }
    }

    final void finishRecording() {
        resetViews();
    }

    final void cancelRecording() {
        resetViews();
    }

    final void resetViews() {
        // Cancels the timeout and any start that has not yet run, so neither fires after the
        // recording ends.
        handler.removeCallbacks(tooLongRunnable);
        handler.removeCallbacks(startRunnable);
        popWindow.hide();
        if (countdown != null) {
            countdown.stopCountdown();
        }
        recordWarnView.setVisibility(View.GONE);
        recordCancelView.setVisibility(View.GONE);
        getVoicePanel().setRecording(false);
    }

    final void updateVolume(int level) {
        // Skipped while the volume image is hidden, as in the preparing state and during the
        // countdown.
        if (volumeImage.isShown()) {
            volumeImage.setImageLevel(level);
        }
    }

    private boolean handleTouch(final MotionEvent event) {
        int[] location = new int[2];
        getVoicePanel().getLayout().getLocationOnScreen(location);
        int px = location[0];
        int py = location[1];

        // A press counts only when it lands right of and below the layout's top-left screen
        // corner; no right or bottom edge is checked.
        if (event.getAction() == MotionEvent.ACTION_DOWN && !getVoicePanel().isSelected()) {
            if (event.getRawX() > px && event.getRawY() > py) {
                onPressDown();
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && getVoicePanel().isSelected()) {
            // Releasing above the record button cancels the recording
            if (event.getRawY() < py) {
                // Example: with the layout's top at y 1500, a release at raw y 1400 cancels and
                // one at 1600 finishes.
                onCancelTouch();
            } else {
                onRelease();
            }
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL && getVoicePanel().isSelected()) {
            onCancelTouch();
            return true;
        }

        // Moves, and presses that fall through, while selected switch between the cancel view
        // above the layout and the volume view over it; every event reaching here is consumed.
        if (getVoicePanel().isSelected()) {
            if (event.getRawY() < py) {
                recordWarnView.setVisibility(View.GONE);
                recordVolumeView.setVisibility(View.GONE);
                recordCancelView.setVisibility(View.VISIBLE);
            } else {
                recordWarnView.setVisibility(View.GONE);
                recordCancelView.setVisibility(View.GONE);
                recordVolumeView.setVisibility(View.VISIBLE);
            }
        }
        return true;
    }

    private void onPressDown() {
        // The preparing state appears after 200 ms unless startRecording runs first and removes
        // it.
        handler.postDelayed(startRunnable, 200);
        getVoicePanel().setRecording(true);
        if (listener != null) {
            listener.onRecordStart(this);
        }
    }

    private void onRelease() {
        resetViews();
        if (listener != null) {
            listener.onRecordFinish(this);
        }
    }

    private void onCancelTouch() {
        resetViews();
        if (listener != null) {
            listener.onRecordCancel(this);
        }
    }


}
