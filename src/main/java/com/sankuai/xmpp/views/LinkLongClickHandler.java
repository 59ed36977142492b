package com.sankuai.xmpp.views;

public interface LinkLongClickHandler {

    /**
     * Returns whether the given object passes this test.
     */
    boolean test(Object object);

}
