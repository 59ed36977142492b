package com.sankuai.xmpp.views;

public interface ObjectPredicate {

    /**
     * Returns whether the given object passes this test.
     */
    boolean test(Object object);

}
