/*
 * Callback pair, with one method for a positive click and one for a negative click.
 */
package com.sankuai.xmpp;

public interface ConfirmDialogCallback {
    void onPositiveClick();
    void onNegativeClick();
}
