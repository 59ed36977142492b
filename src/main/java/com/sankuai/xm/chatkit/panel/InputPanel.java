package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;

/**
 * 文本输入面板：输入框、语音/文本切换、表情、插件与发送按钮。
 * 按钮点击先以 {@link PanelEvent} 通知监听器，再切换输入模式 {@link InputMode}。
 */
public class InputPanel extends LinearLayout {

    private InputPanelListener inputPanelListener;

    private InputMode mode = InputMode.IDEL;

    private View textToMenuSwitcher;
    private View textToMenuSeparator;
    private View changeInputMode;
    private View openSmiley;
    private View openPlugins;
    private View send;
    private View inputArea;

    private InputEditor inputEditor;
    private VoiceRecordPanel voiceRecordPanel;

    public InputPanel(Context context) {
        super(context);
        initView();
    }

    public InputPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * 通知监听器一个输入事件；监听器未设置时忽略
     */
    static void dispatchEvent(InputPanel inputPanel, PanelEvent event) {
        if (inputPanel != null && inputPanel.inputPanelListener != null) {
            inputPanel.inputPanelListener.onEvent(event);
        }
    }

    public void setInputPanelListener(InputPanelListener listener) {
        this.inputPanelListener = listener;
    }

    /**
     * 绑定语音面板控制器，录音按钮由它驱动
     */
    public void setRecordController(VoicePanelBase voicePanel) {
        voicePanel.bindVoicePanel(voiceRecordPanel);
    }

    /**
     * 绑定文本面板控制器，输入框由它读取
     */
    public void setEditController(TextPanelBase textPanel) {
        textPanel.setInputEditor(inputEditor);
    }

    public InputEditor getEditView() {
        return inputEditor;
    }

    public InputMode getMode() {
        return mode;
    }

    /**
     * 切换到菜单面板的按钮及其分隔线是否可见
     */
    public void setSwitchVisible(boolean visible) {
        textToMenuSwitcher.setVisibility(visible ? VISIBLE : GONE);
        textToMenuSeparator.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置输入模式；与当前模式相同时不做任何事
     */
    public void setMode(InputMode inputMode) {
        if (inputMode == null || inputMode == mode) {
            return;
        }
        mode = inputMode;
        boolean voice = inputMode == InputMode.VOICE;
        voiceRecordPanel.setVisible(voice);
        inputArea.setVisibility(voice ? GONE : VISIBLE);
        changeInputMode.setSelected(voice);
        openSmiley.setSelected(inputMode == InputMode.SMILEYS);
        openPlugins.setSelected(inputMode == InputMode.PLUGINS);
        if (voice || inputMode == InputMode.SMILEYS || inputMode == InputMode.PLUGINS) {
            hideSoftInput();
        }
        updateSendButton();
        if (inputPanelListener != null) {
            inputPanelListener.onModeChanged(inputMode);
        }
    }

    /**
     * 从菜单面板切回输入面板时调用，回到文本输入
     */
    void onSwitchedIn() {
        setMode(InputMode.TEXT);
        inputEditor.getEditText().requestFocus();
    }

    private void initView() {
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_input_panel_layout, this, true);

        textToMenuSwitcher = findViewById(ChatViewIds.text_to_menu_switcher);
        textToMenuSeparator = findViewById(ChatViewIds.text_to_menu_separator);
        changeInputMode = findViewById(ChatViewIds.change_input_mode);
        openSmiley = findViewById(ChatViewIds.open_smiley);
        openPlugins = findViewById(ChatViewIds.open_plugins);
        send = findViewById(ChatViewIds.send);
        inputArea = findViewById(ChatViewIds.input_area);

        EditText editText = (EditText) findViewById(ChatViewIds.edit);
        inputEditor = new InputEditor(this, editText);
        voiceRecordPanel = new VoiceRecordPanel(this, (LinearLayout) findViewById(ChatViewIds.record_btn),
                (TextView) findViewById(ChatViewIds.tips));
        voiceRecordPanel.getLayout().setVisibility(GONE);

        textToMenuSwitcher.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(InputPanel.this, PanelEvent.CHANGE_PANEL);
            }
        });
        changeInputMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == InputMode.VOICE) {
                    dispatchEvent(InputPanel.this, PanelEvent.SWITCH_TEXT);
                    setMode(InputMode.TEXT);
                    showSoftInput();
                } else {
                    dispatchEvent(InputPanel.this, PanelEvent.SWITCH_VOICE);
                    setMode(InputMode.VOICE);
                }
            }
        });
        openSmiley.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == InputMode.SMILEYS) {
                    dispatchEvent(InputPanel.this, PanelEvent.CLOSE_SMILEYS);
                    setMode(InputMode.TEXT);
                    showSoftInput();
                } else {
                    dispatchEvent(InputPanel.this, PanelEvent.OPEN_SMILEYS);
                    setMode(InputMode.SMILEYS);
                }
            }
        });
        openPlugins.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == InputMode.PLUGINS) {
                    dispatchEvent(InputPanel.this, PanelEvent.CLOSE_PLUGINS);
                    setMode(InputMode.TEXT);
                    showSoftInput();
                } else {
                    dispatchEvent(InputPanel.this, PanelEvent.OPEN_PLUGINS);
                    setMode(InputMode.PLUGINS);
                }
            }
        });
        send.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchEvent(InputPanel.this, PanelEvent.SEND);
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSendButton();
            }
        });
        updateSendButton();
    }

    /**
     * 输入框有内容时显示发送按钮，否则显示插件按钮
     */
    private void updateSendButton() {
        boolean hasText = mode != InputMode.VOICE && inputEditor.getEditText().length() > 0;
        send.setVisibility(hasText ? VISIBLE : GONE);
        openPlugins.setVisibility(hasText ? GONE : VISIBLE);
    }

    private void showSoftInput() {
        EditText editText = inputEditor.getEditText();
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(inputEditor.getEditText().getWindowToken(), 0);
        }
    }
}
