/*
 * Builds a dialog with one single-line field preset to a contact detail's current value. Both
 * buttons share one ContactEditConfirmListener, which receives the builder and so can reach its
 * input, bus, callback and type fields. show keeps the created AlertDialog in dialog.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import unnamed.AsyncEventBus;
import unnamed.UserVcard;

/**
 * Dialog with a single-line text field for editing a contact detail.
 */
public class InputDialogBuilder extends android.app.AlertDialog.Builder {

	public InputDialogBuilder(Context context, AsyncEventBus bus, String title, String data, UserVcard uservcard, ContactFieldType type) {
        super(context);
        this.bus = bus;
        callback = uservcard;
        View view = LayoutInflater.from(context).inflate(R.layout.dx_contact_details_input_dialog, null);
        inputType = type;
        setTitle(title);
        setView(view);
        input = (EditText) view.findViewById(R.id.edittext);
        // Phone and extension fields get the phone keypad; all other types keep the layout's input
        // type.
        if (inputType == ContactFieldType.PHONE || inputType == ContactFieldType.EXTENSION) {
            input.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        }
        initialText = data;
        input.setSingleLine();
        input.setText(data);
        // Puts the cursor after the preset text, or at 0 when data is null.
        input.setSelection(data == null ? 0 : input.length());
        ContactEditConfirmListener listener = new ContactEditConfirmListener(this);
        setPositiveButton(R.string.common_confirm, listener);
        setNegativeButton(R.string.common_cancel, listener);
    }

    @Override
    public AlertDialog show() {
        // dialog stays null until show is called.
        dialog = super.show();
        return dialog;
    }

	String initialText;

    EditText input;

    AlertDialog dialog;

    AsyncEventBus bus;

    UserVcard callback;

	ContactFieldType inputType;
}
