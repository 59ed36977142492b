/*
 * Holds the footer's chat and call buttons so buildFooterView can rebind a recycled footer without
 * looking them up again.
 */
package com.sankuai.xmpp.business;

import android.widget.Button;

class ButtonHolder extends ViewHolder {
    public Button actionButton;
    public Button callButton;

    ButtonHolder(BusinessProfileAdapter owner) {
        super(owner);
    }
}
