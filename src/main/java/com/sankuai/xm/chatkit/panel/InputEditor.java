/*
 * Wraps the chat EditText for an InputPanel. Tapping the field dispatches FOCUS_EDIT to that panel
 * and then switches it to TEXT mode. Helper methods show or hide the field and read, replace or
 * insert its text.
 */
package com.sankuai.xm.chatkit.panel;

import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * 输入框编辑框
 */
public class InputEditor {

    private EditText editText;
    InputPanel inputPanel;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            InputPanel.dispatchEvent(inputPanel, PanelEvent.FOCUS_EDIT);
            inputPanel.setMode(InputMode.TEXT);
        }
    };

    InputEditor(InputPanel inputPanel, EditText editText) {
        this.editText = editText;
        this.inputPanel = inputPanel;
        this.editText.setOnClickListener(clickListener);
    }

    /**
     * 获取文本输入框视图
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置文本输入框可见性
     */
    public void setEditVisible(boolean visible) {
        editText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 往输入框光标位置插入一段文本
     */
    public void insertText(CharSequence content) {
        final int selectionStart = editText.getSelectionStart();
        final int selectionEnd = editText.getSelectionEnd();

        final int max = Math.max(selectionStart, selectionEnd);
        // Selection start can be later than end when text was selected backwards, and replace
        // needs start <= end; for example start 7 and end 3 replace the range 3..7, while equal
        // values insert at the cursor.
        final int min = Math.min(selectionStart, selectionEnd);

        Editable editable = editText.getText();
        editable.replace(min, max, content, 0, content.length());

    }

    public void setText(CharSequence content) {
        editText.setText(content);
        // Moves the cursor to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    public CharSequence getText() {
        // toString returns a plain String, so any spans, such as smiley images, are dropped from
        // the result.
        return editText.getText().toString();
    }

}
