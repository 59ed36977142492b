package com.sankuai.xmpp.views;

public interface LinkLongClickHandler {

    /**
     * Returns true when the long press on the link was handled.
     */
    boolean handleLinkLongClick(Object object);

}
