package com.sankuai.xm.chatkit.widget;

public interface OnLinkLongClickListener
{
    /**
     * Returns true when obj is accepted.
     */
    public boolean acceptObject(Object obj);
}
