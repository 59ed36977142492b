package com.sankuai.xm.chatkit.widget;

public interface StringFilter
{
    /**
     * Returns true when str is accepted.
     */
    boolean acceptString(String str);
}
