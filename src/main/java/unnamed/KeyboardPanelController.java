/*
 * Sizes a send panel's extra-panel layout from soft-keyboard heights. Resize callbacks from a
 * bound SoftMonitorLayout feed updatePanelHeight. Those callbacks, input-mode changes and panel
 * events then choose between showExtraPanel, which sets the layout to the learned height, and
 * hideExtraPanel, which collapses it to 0. A KeyboardPanelListener hears mode changes, operations
 * and height changes. bindMonitorLayout must run before any mode change or event, because
 * onModeChanged and onEvent use the bound layout. Delayed hides go through one main-looper
 * handler, and onInit drops its pending posts.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.sankuai.xm.chatkit.panel.InputMode;
import com.sankuai.xm.chatkit.panel.PanelEvent;
import com.sankuai.xm.chatkit.panel.SendPanelBase;
import com.sankuai.xm.chatkit.widget.ResizeListener;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;

public class KeyboardPanelController extends SendPanelBase {

    /**
     * Kept apart from the application context passed to the base class, because hiding the soft
     * input in landscape needs the activity.
     */
    private Activity activity;
    /**
     * Lower bound for both panelHeight and defaultHeight. Keyboard heights below it are ignored.
     */
    private int minHeight;
    private int defaultHeight;
    /**
     * Last accepted keyboard height. It stays 0 until a height of at least minHeight arrives or
     * setPanelHeight is called, and while it is 0 showExtraPanel falls back to defaultHeight.
     */
    private int panelHeight;
    private SoftMonitorLayout monitorLayout;
    private KeyboardPanelListener listener;

    public KeyboardPanelController(Activity context) {
        super(context.getApplicationContext());
        this.activity = context;
        // Starts at 210 dp converted by dpToPx, and minHeight starts equal to it, so any smaller
        // keyboard height is rejected until setMinHeight lowers the bound.
        this.defaultHeight = FileSizeFormatter.dpToPx(this.getContext(), 210.0f);
        this.minHeight = this.defaultHeight;
    }

    /**
     * Non-positive heights are ignored, and smaller ones are raised to minHeight. For example,
     * with minHeight 630, calling setPanelHeight(400) stores 630.
     */
    public KeyboardPanelController setPanelHeight(int height) {
        if (height > 0) {
            this.panelHeight = height;
            if (this.panelHeight < this.minHeight) {
                this.panelHeight = this.minHeight;
            }
        }
        return this;
    }

    public KeyboardPanelController setDefaultHeight(int height) {
        if (height > 0) {
            defaultHeight = height;
            if (defaultHeight < minHeight) {
                defaultHeight = minHeight;
            }
        }
        return this;
    }

    /**
     * Re-applies both setters so the stored heights are raised to a higher minimum. Example:
     * panelHeight 600 and setMinHeight(700) give panelHeight 700. A panelHeight of 0 stays 0,
     * because setPanelHeight skips non-positive values. Lowering the minimum never lowers the
     * other two heights.
     */
    public KeyboardPanelController setMinHeight(int height) {
        if (height > 0) {
            this.minHeight = height;
            setPanelHeight(panelHeight);
            setDefaultHeight(defaultHeight);
        }
        return this;
    }

    public KeyboardPanelController bindMonitorLayout(final SoftMonitorLayout layout) {
        monitorLayout = layout;
        // Monitoring stays off from binding until the first mode change or event switches it on.
        monitorLayout.setMonitorEanble(false);
        // The layout's previous resize listener is wrapped, and each callback is forwarded to it
        // after this controller has handled it.
        final ResizeListener onResizeListener = layout.getOnResizeListener();
        layout.setOnResizeListener(new ResizeListener() {

            @Override
            public void onFirstChanged(int height) {
                log("OnSoftPop:" + height);
                // A height of 0 hides the panel after a 100 ms post on the main handler instead of
                // immediately.
                if (height == 0) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            hideExtraPanel();
                        }

                    }, 100);
                } else {
                    // In portrait the panel is shown only when the height was accepted as at least
                    // minHeight. The open flag is then cleared in either case, so a later close is
                    // not treated as an open extra panel.
                    boolean needShow = updatePanelHeight(height);
                    if (FileSizeFormatter.isLandscape(getContext())) {
                        hideExtraPanel();
                    } else {
                        if (needShow) {
                            showExtraPanel();
                        }
                        getSendPanel().setExtraPanelOpen(false);
                    }
                }
                if (onResizeListener != null) {
                    onResizeListener.onFirstChanged(height);
                }
            }

            @Override
            public void onMiddleChanged(int height) {
                log("OnSoftChanegHeight:" + height);
                if (FileSizeFormatter.isLandscape(getContext())) {
                    if (FileSizeFormatter.getScreenHeight(getContext()) == height) {

                    }
                } else {
                    if (updatePanelHeight(height)) {
                        showExtraPanel();
                    }
                    getSendPanel().setExtraPanelOpen(false);
                }
                if (onResizeListener != null) {
                    onResizeListener.onMiddleChanged(height);
                }
            }

            @Override
            public void onLastChanged(int height) {
                log("OnSoftClose:" + height);
                // If the extra panel was marked open when the keyboard closes, the panel is shown
                // at the learned height. Otherwise landscape hides the soft input through the
                // activity, and portrait collapses the panel after 100 ms.
                if (getSendPanel().isExtraPanelOpen()) {
                    showExtraPanel();
                } else {
                    if (FileSizeFormatter.isLandscape(getContext())) {
                        FileSizeFormatter.hideSoftInput(getActivity());
                    } else {
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                hideExtraPanel();
                            }

                        }, 100);
                    }
                }
                if (onResizeListener != null) {
                    onResizeListener.onLastChanged(height);
                }
            }
        });
        return this;
    }

    public KeyboardPanelController setListener(KeyboardPanelListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onInit() {
        // Drops any delayed hide still queued from earlier resize callbacks.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onModeChanged(InputMode mode) {
        log("onStateChanged:" + mode);
        // Re-enables monitoring. This throws if bindMonitorLayout has not been called, and so does
        // the same line in onEvent.
        monitorLayout.setMonitorEanble(true);
        switch (mode) {
            case VOICE:
                hideExtraPanel();
                break;
            case SMILEYS:
                showExtraPanel();
                break;
            case PLUGINS:
                showExtraPanel();
                break;
            case IDEL:
                hideExtraPanel();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onStateChanged(KeyboardPanelController.this, mode);
        }
    }

    @Override
    protected void onEvent(PanelEvent type) {
        log("onOperationTrigger:" + type);
        monitorLayout.setMonitorEanble(true);
        switch (type) {
            case OPEN_PLUGINS:
                showExtraPanel();
                break;
            case CLOSE_PLUGINS:
                hideExtraPanel();
                break;
            case OPEN_SMILEYS:
                showExtraPanel();
                break;
            case CLOSE_SMILEYS:
                hideExtraPanel();
                break;
            case SWITCH_TEXT:
                // In landscape, switching to text leaves the panel as it is instead of reopening
                // it.
                if (!FileSizeFormatter.isLandscape(getContext())) {
                    showExtraPanel();
                }
                break;
            case SWITCH_VOICE:
                hideExtraPanel();
                break;
            case CHANGE_PANEL:
                hideExtraPanel();
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onOperation(KeyboardPanelController.this, type);
        }
    }

    @Override
    protected int getEventHeight(PanelEvent type) {
        switch (type) {
            case FOCUS_EDIT:
                return 1;
            default:
                return super.getEventHeight(type);
        }
    }

    // Takes the keyboard height as panel height if it reaches the minimum; returns whether it did.
    private boolean updatePanelHeight(int targetHeight) {
        if (targetHeight < minHeight) {
            return false;
        } else {
            // The listener fires only on an actual change. Receiving 800 twice notifies once, and
            // both calls return true.
            if (panelHeight != targetHeight) {
                panelHeight = targetHeight;
                if (listener != null) {
                    listener.onHeightChanged(KeyboardPanelController.this, targetHeight);
                }
            }
            return true;
        }
    }

    protected void showExtraPanel() {
        // Example: with panelHeight 0 and defaultHeight 630, the layout gets 630.
        FileSizeFormatter.setHeight(getExtraPanelView(), this.panelHeight > 0 ? this.panelHeight : this.defaultHeight);
    }

    protected void hideExtraPanel() {
        // Clears the open flag before collapsing, so onLastChanged will not reopen a panel that
        // was hidden on purpose.
        getSendPanel().setExtraPanelOpen(false);
        FileSizeFormatter.setHeight(getExtraPanelView(), 0);
    }

    private Activity getActivity() {
        return activity;
    }

    private ViewGroup getExtraPanelView() {
        return getSendPanel().getExtraPanelLayout();
    }

    protected Handler getHandler() {
        return handler;
    }

    /**
     * Main-looper handler shared by the delayed hides in the resize callbacks and exposed through
     * getHandler.
     */
    Handler handler = new Handler(Looper.getMainLooper());
}
