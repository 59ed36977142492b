/*
 * Base for a text panel. Package code binds an InputEditor, then calls onPanelBound, after which
 * getInputEditor returns it.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;

public abstract class TextPanelBase extends BasePanel {


    public TextPanelBase(Context context) {
        super(context);
    }

    /* package */ void setInputEditor(InputEditor inputEditor) {
        this.inputEditor = inputEditor;
        onPanelBound();
    }

    protected void onPanelBound() {

    }

    private InputEditor inputEditor;

    public InputEditor getInputEditor() {
        return inputEditor;
    }
}
