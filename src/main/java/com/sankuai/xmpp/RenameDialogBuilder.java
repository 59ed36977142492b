/*
 * Builds the rename dialog: an edit field prefilled with the old name, a confirm button that posts
 * the new name through RenameConfirmListener, and a cancel button that only closes the dialog.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import unnamed.AsyncEventBus;

public class RenameDialogBuilder extends AlertDialog.Builder {
    AsyncEventBus listener;            // 发送修改
    /**
     * Read by RenameConfirmListener as the request's uid.
     */
    long groupId;
    EditText inputField;

    /**
     * 修改联系人备注/群名
     *
     * @param groupId  如果修改联系人备注，传入对方uid
     */

    public RenameDialogBuilder(Context context, AsyncEventBus listener, long groupId, String oldName) {
        super(context);

        this.listener = listener;
        this.groupId = groupId;

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_rename, null);
        setTitle(R.string.rename);
        setView(view);

        inputField = (EditText) view.findViewById(R.id.group_name_edit_text);
        inputField.setText(oldName);
        inputField.setSelection(inputField.getText().length()); // 设置光标到最后

        // The listener reads listener, groupId and inputField from this builder, so all three are
        // set before the button is attached.
        setPositiveButton(R.string.confirm, new RenameConfirmListener(this));
        setNegativeButton(R.string.cancel, null);
    }
}
