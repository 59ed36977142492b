/*
 * Base of the row holders. viewType records which of the four constants a holder was built as, and
 * each build method reuses a recycled view only when its tag's viewType matches. owner is the
 * adapter that created the holder.
 */
package com.sankuai.xmpp.business;

class ViewHolder {
    public final static int PROFILE_HEADER_HOLDER = 1;
    public final static int CONTACT_HOLDER = 2;
    public final static int EXTRA_HOLDER = 3;
    public final static int BUTTON_HOLDER = 4;
    public int viewType;
    final BusinessProfileAdapter owner;

    ViewHolder(BusinessProfileAdapter owner) {
        this.owner = owner;
    }
}
