package com.sankuai.xmpp.views;

public interface LinkClickHandler {

    /**
     * Returns whether the given string passes this test.
     */
    boolean test(String obj);
}
