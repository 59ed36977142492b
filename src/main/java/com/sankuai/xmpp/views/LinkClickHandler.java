package com.sankuai.xmpp.views;

public interface LinkClickHandler {

    /**
     * Returns true when the tap on the link was handled.
     */
    boolean handleLinkClick(String obj);
}
