package com.sankuai.xm.chatkit.widget;

public interface ObjectFilter
{
    /**
     * Returns true when obj is accepted.
     */
    public boolean acceptObject(Object obj);
}
