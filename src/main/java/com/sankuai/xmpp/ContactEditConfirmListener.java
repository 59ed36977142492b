/*
 * Handles the buttons of the contact-field edit dialog. On the positive button it trims the input
 * and validates it when the field is PHONE. If the text changed, it writes the value into
 * owner.callback for the field chosen by inputType and posts a VcardUpdate on owner.bus. A failed
 * validation shows a toast, sets the dialog's showing flag to false and returns early. Every other
 * path ends by setting the flag to true.
 */
package com.sankuai.xmpp;

import android.content.DialogInterface;

import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.VcardUpdate;
import unnamed.VcardUpdateType;

class ContactEditConfirmListener implements DialogInterface.OnClickListener {

    final InputDialogBuilder owner;

    public ContactEditConfirmListener(InputDialogBuilder owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which != DialogInterface.BUTTON_POSITIVE) {
            // cancel
        } else {
            String text = owner.input.getText().toString().trim();
            if (owner.inputType == ContactFieldType.PHONE) {
                if (IntentUtils.isEmpty(text)) {
                    ToastUtils.showToast(owner.getContext(), R.string.phone_empty);
                    DialogUtils.setShowingFlag(owner.dialog, false);
                    return;
                }
                // The whole trimmed text must match one of two forms. The first is an 11-digit
                // number starting with 1. The second is a 7- or 8-digit number, optionally
                // preceded by a 3- or 4-digit prefix and an optional hyphen. For example,
                // 010-12345678 passes through the second form.
                Pattern pattern = Pattern.compile("(1[3|5|4|7|8|][0-9]{9})|(\\d{4}-?|\\d{3}-?)?(\\d{8}|\\d{7})");
                Matcher match = pattern.matcher(text);
                if (!match.matches()) {
                    ToastUtils.showToast(owner.getContext(), R.string.phone_error);
                    DialogUtils.setShowingFlag(owner.dialog, false);
                    return;
                }
            }
            // The untrimmed text is compared with initialText, so a change that only adds or
            // removes whitespace still posts an update carrying the trimmed value.
            if (!owner.input.getText().toString().equals(owner.initialText)) {
                VcardUpdate vcardUpdate = new VcardUpdate();
                if (owner.inputType == ContactFieldType.POSITION) {
                    owner.callback.setOrgId(text);
                    vcardUpdate.updateType = VcardUpdateType.POSITION;
                }
                if (owner.inputType == ContactFieldType.EXTENSION) {
                    owner.callback.setExtension(text);
                    vcardUpdate.updateType = VcardUpdateType.EXTENSION;
                }
                if (owner.inputType == ContactFieldType.PHONE) {
                    owner.callback.setPhone(text);
                    vcardUpdate.updateType = VcardUpdateType.PHONE;
                }
                vcardUpdate.info = owner.callback;
                owner.bus.post(vcardUpdate);
            }
        }
        DialogUtils.setShowingFlag(owner.dialog, true);
    }
}
