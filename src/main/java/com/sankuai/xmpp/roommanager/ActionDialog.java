/*
 * A dialog with an optional title, an optional message and two buttons, each shown only when its
 * text is non-empty. The constructor only stores the texts and the listener. onCreate inflates the
 * layout and setupViews applies them, so the values take effect when the dialog is first created.
 * Each button handler passes the click to the optional ActionDialogListener and then dismisses the
 * dialog, so the callback runs before the dialog closes.
 */
package com.sankuai.xmpp.roommanager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.views.LinkTextView;

public class ActionDialog extends Dialog {
    private TextView titleView;
    public LinkTextView messageView;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * Package-private so the anonymous click handlers reach it through the dialog reference. It
     * may be null, in which case the buttons only dismiss the dialog.
     */
    ActionDialogListener listener;

    private String title;
    /**
     * Kept as a CharSequence, so styled text can be passed to the LinkTextView.
     */
    private CharSequence message;
    private String confirmText;
    private String cancelText;

    public ActionDialog(Context context, ActionDialogListener listener, String title, CharSequence message, String confirmText, String cancelText) {
        super(context);
        this.listener = listener;
        this.title = title;
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.roommanager_action_dialog);
        setupViews();
    }

    private void setupViews() {
        titleView = findView(R.id.roommanger_action_title);
        messageView = findView(R.id.roommanager_bookingmsg);
        confirmButton = findView(R.id.roommanager_action_confirm);
        cancelButton = findView(R.id.roommanager_action_cancel);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            final ActionDialog dialog = ActionDialog.this;

            @Override
            public void onClick(View view) {
                if (dialog.listener != null) {
                    dialog.listener.onConfirm(view);
                }
                // The dialog is dismissed after the callback whether or not a listener is set.
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            final ActionDialog dialog = ActionDialog.this;

            @Override
            public void onClick(View view) {
                if (dialog.listener != null) {
                    dialog.listener.onCancel(view);
                }
                dialog.dismiss();
            }
        });

        // Title, message and confirm button use GONE when their text is null or empty, so they
        // take no layout space.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmButton.setText(confirmText);
            confirmButton.setVisibility(View.VISIBLE);
        } else {
            confirmButton.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
            cancelButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * This is an unchecked cast in which T is inferred from the assignment target. An id whose
     * view has a different type fails with ClassCastException at the caller.
     */
    private <T extends View> T findView(int id) {
        return (T) findViewById(id);
    }
}
