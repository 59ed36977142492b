/*
 * Builds the bottom send area of the chat screen. A single operation container holds either the
 * text input panel or the menu panel, and an extra container below it holds either the plugins
 * panel or the smileys panel. setControllers must run before any input event, menu display or
 * detach, because those paths dereference the controllers. Each input-panel event first asks
 * controllers.sendPanel.getEventHeight for bit flags, which decide whether the default panel
 * switching runs and whether the event is forwarded back to that controller. Extra panels are
 * built lazily, cached, and dropped by resetExtra so the next open rebuilds them from the current
 * controller data.
 */
package com.sankuai.xm.chatkit.panel;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.widget.TreeNode;
import com.sankuai.xm.chatkit.widget.TreeNodeList;

import unnamed.AppLogger;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.FileSizeFormatter;
import unnamed.ViewUtils;
import unnamed.XmuiPushAnimIds;

/**
 * 底部发送区域布局
 */
public class SendPanel extends LinearLayout {

    private final String tag = SendPanel.class.getSimpleName();
    /**
     * Bound to the main looper; every queued callback and message on it is removed in
     * onDetachedFromWindow.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /** 操作面板(输入面板/菜单面板) */
    private FrameLayout operationPanel;

    /** 额外面板显示区域(表情/插件面板) */
    private LinearLayout extraPanelLayout;

    /** 额外面板 */
    private FrameLayout extraPanel;

    /**
     * Set by setControllers. Its sub-controllers (sendPanel, textPanel, voicePanel, customPanel,
     * pluginPanel, smileyPanel) feed every panel built here.
     */
    PanelCoordinator controllers;
    /**
     * Created by showInputPanel during initView, so it is non-null once any constructor returns,
     * and it is reused for the view's whole life.
     */
    InputPanel inputPanel;
    /**
     * Created on the first showMenuPanel call and then reused; its content is refreshed on every
     * call.
     */
    private MenuPanel menuPanel;
    /**
     * Cached between opens and set to null by resetExtra, so the next showPluginsPanel builds a
     * new panel with the current plugin list.
     */
    private PluginsPanel pluginsPanel;
    /**
     * Cached like pluginsPanel and cleared by resetExtra. A rebuilt host re-reads the smiley
     * adapters, parsers, options and categories.
     */
    private SmileysTabHost smileysTabHost;
    /** 表情/插件面板是否处于打开状态，键盘收起时据此决定是否保留额外面板 */
    private boolean extraPanelOpen;

    public SendPanel(Context context) {
        super(context);

        initView();
    }

    public SendPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public SendPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    public void setControllers(PanelCoordinator controllers) {
        this.controllers = controllers;
        // The send-panel controller gets its back-reference before the mode and event callbacks
        // below can reach it.
        this.controllers.sendPanel.bindSendPanel(this);

        this.inputPanel.setRecordController(this.controllers.voicePanel);
        this.inputPanel.setEditController(this.controllers.textPanel);

        // Whenever the custom panel changes, the menu may auto-open, and the input panel's switch
        // button is re-evaluated.
        this.controllers.customPanel.setSwitchListener(new PanelSwitchListener() {

            @Override
            public void onPanelSwitched(CustomPanelBase panel) {

                if (shouldShowMenuPanel()) {
                    showMenuPanel(false);
                }

                inputPanel.setSwitchVisible(isMenuSwitchVisible());
            }
        });

        // The same check runs once right away, so the initial state matches the controller without
        // waiting for a switch.
        if (shouldShowMenuPanel()) {
            showMenuPanel(false);
        }

        inputPanel.setSwitchVisible(isMenuSwitchVisible());
    }

    /**
     * 是否存在额外面板内容(表情/插件面板)
     */
    public boolean hasExtraContent() {
        // True while a plugins or smileys panel is attached, because the show methods always leave
        // exactly one child and resetExtra leaves none.
        return extraPanel.getChildCount() > 0;
    }

    /**
     * 关闭额外面板显示
     */
    public void closeExtra() {
        resetExtra(true);
    }

    /**
     * 关闭额外面板显示，并可重置输入模式
     */
    public void resetExtra(boolean resetMode) {
        log("closeExtra:" + resetMode);

        // Besides detaching the view, both caches are dropped so a later open starts from fresh
        // controller data.
        ViewUtils.removeChildViews(extraPanel);
        pluginsPanel = null;
        smileysTabHost = null;
        if (resetMode) {
            // Only callers passing true reset the input mode to IDEL. The event handling in
            // showInputPanel passes false, which leaves the mode as it is.
            inputPanel.setMode(InputMode.IDEL);
        }
    }

    /**
     * 打开插件面板
     */
    public void showPluginsPanel() {
        // Clearing first keeps at most one extra panel in the FrameLayout. Switching from smileys
        // to plugins detaches the smileys host but keeps it cached.
        ViewUtils.removeChildViews(extraPanel);
        if (pluginsPanel == null) {
            pluginsPanel = new PluginsPanel(getContext());
            pluginsPanel.setOnPluginClickListener(controllers.pluginPanel);
            pluginsPanel.setOnPluginLongClickListener(controllers.pluginPanel);
            pluginsPanel.setPlugins(controllers.pluginPanel.getPlugins());
        }

        extraPanel.addView(pluginsPanel);
        setExtraPanelOpen(true);
    }

    /**
     * 打开表情面板
     */
    public void showSmileysPanel() {
        ViewUtils.removeChildViews(extraPanel);
        if (smileysTabHost == null) {
            smileysTabHost = new SmileysTabHost(getContext());
            // With smileys enabled, the host gets the real EditText, so a tap inserts text
            // directly. Otherwise it has no EditText, and small-smiley taps only reach the
            // controller's listener.
            if (controllers.smileyPanel.isSmileyEnabled()) {
                smileysTabHost.setEditText(controllers.textPanel.getInputEditor().getEditText());
            } else {
                smileysTabHost.setOnSmallSmileySelectListener(controllers.smileyPanel);
            }
            smileysTabHost.setSmallSmileyStyles(controllers.smileyPanel.getSmileyAdapters());
            smileysTabHost.setSmallSmileyParser(controllers.smileyPanel.getSmileyParsers());
            smileysTabHost.setOnBigSmileyClickListener(controllers.smileyPanel);
            smileysTabHost.setOnBigSmileyLongClickListener(controllers.smileyPanel);
            smileysTabHost.setBigSmileyStyles(controllers.smileyPanel.getSmileyOptions());
            // setTabs runs last because it checks the first tab at once, which builds that tab's
            // panel from the listeners, styles and parsers set above.
            smileysTabHost.setTabs(controllers.smileyPanel.getSmileyCategories());
        }

        extraPanel.addView(smileysTabHost);
        setExtraPanelOpen(true);
    }

    /**
     * Only records the state. Within this class it is set true by the show methods, and resetExtra
     * does not change it.
     */
    public void setExtraPanelOpen(boolean open) {
        this.extraPanelOpen = open;
    }

    public boolean isExtraPanelOpen() {
        return extraPanelOpen;
    }

    public FrameLayout getOperationContainer() {
        return operationPanel;
    }

    public LinearLayout getExtraPanelLayout() {
        return extraPanelLayout;
    }

    public InputPanel getInputPanel() {
        return inputPanel;
    }

    public PanelCoordinator getControllers() {
        return controllers;
    }

    private void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // The layout is attached to this view (third argument true), so the three containers can
        // be looked up by ID directly below.
        LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_send_panel, this, true);

        operationPanel = (FrameLayout) findViewById(ChatViewIds.operation_panel);
        extraPanelLayout = (LinearLayout) findViewById(ChatViewIds.extra_panel_layout);
        extraPanel = (FrameLayout) findViewById(ChatViewIds.extra_panel);

        // Shows the input panel without animation, so onSwitchedIn is not called during
        // construction.
        showInputPanel(false);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A null token removes all pending callbacks and messages. This runs before
        // controllers.initAll and before the superclass detach.
        handler.removeCallbacksAndMessages(null);
        controllers.initAll();
        super.onDetachedFromWindow();
    }

    final Activity getActivity() {
        // Returns null when the view's context is not an Activity. The result is passed to
        // hideSoftInput on CHANGE_PANEL.
        return getContext() instanceof Activity ? (Activity) getContext() : null;
    }

    /**
     * 展示文本输入面板
     *
     * @param animate 是否使用动画效果
     */
    final void showInputPanel(boolean animate) {
        if (inputPanel == null) {
            inputPanel = new InputPanel(getContext());
            inputPanel.setInputPanelListener(new InputPanelListener() {

                @Override
                public void onModeChanged(InputMode mode) {
                    if (controllers.sendPanel != null) {
                        controllers.sendPanel.onModeChanged(mode);
                    }
                }

                @Override
                public void onEvent(PanelEvent event) {
                    // 位1：跳过默认处理；位2：跳过事件回调
                    int flags = 0;
                    if (controllers.sendPanel != null) {
                        // The result is read as flags, not a height. For example, 1 skips the
                        // switch below but still forwards the event, 2 runs the switch but skips
                        // forwarding, 3 skips both, and 0 (also the value when no controller
                        // exists) does both.
                        flags = controllers.sendPanel.getEventHeight(event);
                    }
                    if ((flags & 1) == 0) {
                        switch (event) {
                            case OPEN_PLUGINS:
                                showPluginsPanel();
                                break;
                            case CLOSE_PLUGINS:
                                // The CLOSE events pass false, so closing the plugins or smileys
                                // leaves the input mode untouched.
                                resetExtra(false);
                                break;

                            case OPEN_SMILEYS:
                                showSmileysPanel();
                                break;
                            case CLOSE_SMILEYS:
                                resetExtra(false);
                                break;

                            case CHANGE_PANEL:
                                // 隐藏键盘
                                FileSizeFormatter.hideSoftInput(getActivity());
                                // The extra panel is closed and the operation area swaps to the
                                // menu with animation, after the keyboard is hidden.
                                resetExtra(false);
                                showMenuPanel(true);
                                break;

                            case FOCUS_EDIT:
                            case SWITCH_TEXT:
                            case SWITCH_VOICE:
                                resetExtra(false);
                                break;

                            default:
                                break;
                        }
                    }
                    if ((flags & 2) == 0 && controllers.sendPanel != null) {
                        controllers.sendPanel.onEvent(event);
                    }
                }
            });
        }

        // The children are only replaced when the container is not already showing exactly the
        // input panel, so repeated calls do not re-add it.
        if (operationPanel.getChildCount() != 1 || operationPanel.getChildAt(0) != inputPanel) {
            View oldPanel = null;
            if (animate) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), XmuiPushAnimIds.xmui_push_up_in);
                inputPanel.startAnimation(anim);

                // With one child present, that child is the outgoing panel and gets the exit
                // animation before removeChildViews detaches it.
                if (operationPanel.getChildCount() == 1) {
                    oldPanel = operationPanel.getChildAt(0);
                }

                if (oldPanel != null) {
                    Animation exitAnim = AnimationUtils.loadAnimation(getContext(), XmuiPushAnimIds.xmui_push_up_out);
                    oldPanel.startAnimation(exitAnim);
                }
            }

            ViewUtils.removeChildViews(operationPanel);
            operationPanel.addView(inputPanel);
        }

        // onSwitchedIn runs on every animated call, even when the input panel was already showing,
        // but never on the initial non-animated call.
        if (animate) {
            inputPanel.onSwitchedIn();
        }
    }

    /**
     * 展示面板选择菜单
     *
     * @param animate 是否使用动画效果
     */
    final void showMenuPanel(boolean animate) {
        if (menuPanel == null) {
            menuPanel = new MenuPanel(getContext());
            // refresh returns to the input panel with animation. Node handling and matching are
            // delegated to the custom panel controller.
            menuPanel.setMenuPanelListener(new PanelRefreshable() {

                @Override
                public void refresh() {
                    showInputPanel(true);
                }

                @Override
                public void handle(TreeNodeList curNodeList, TreeNode curNode) {
                    controllers.customPanel.handle(curNodeList, curNode);
                }

                @Override
                public boolean handleMatch(TreeNodeList curNodeList, TreeNode parentNode, TreeNode curNode) {
                    return controllers.customPanel.handleMatch(curNodeList, parentNode, curNode);
                }
            });
        }
        // The switch visibility and menu item are refreshed on every call, even when the menu
        // panel is already on screen.
        menuPanel.setSwitchVisible(controllers.customPanel.isPanelEnabled());
        menuPanel.addMenuItem(controllers.customPanel.getPanelView());

        if (operationPanel.getChildCount() != 1 || operationPanel.getChildAt(0) != menuPanel) {
            View oldPanel = null;
            if (animate) {
                Animation anim = AnimationUtils.loadAnimation(getContext(), XmuiPushAnimIds.xmui_push_up_in);
                menuPanel.startAnimation(anim);

                if (operationPanel.getChildCount() == 1) {
                    oldPanel = operationPanel.getChildAt(0);
                }

                if (oldPanel != null) {
                    Animation exitAnim = AnimationUtils.loadAnimation(getContext(), XmuiPushAnimIds.xmui_push_up_out);
                    oldPanel.startAnimation(exitAnim);
                }
            }

            ViewUtils.removeChildViews(operationPanel);
            // The menu takes the full width at a fixed height of 50 dp converted to pixels, unlike
            // the input panel, which is added with default params.
            operationPanel.addView(menuPanel, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FileSizeFormatter.dpToPx(getContext(), 50)));
        }
    }

    /**
     * 获取自定义面板Switch按钮是否可见
     *
     * @return true表示可见，false表示不可见
     */
    final boolean isMenuSwitchVisible() {
        // The switch needs a panel view that has at least one node, so a null view or an empty
        // tree hides it.
        return controllers.customPanel.getPanelView() != null && controllers.customPanel.getPanelView().hasNodes();
    }

    /**
     * 获取是否需要自动展开自定义面板
     *
     * @return true表示自动展开，false表示收起
     */
    final boolean shouldShowMenuPanel() {
        // Auto-opening needs both a visible switch and the controller reporting the panel as
        // visible.
        return isMenuSwitchVisible() && controllers.customPanel.isPanelVisible();
    }

    private void log(String message) {
        AppLogger.logDebug(tag + " " + message);
    }

}
