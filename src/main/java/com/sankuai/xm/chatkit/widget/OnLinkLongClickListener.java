package com.sankuai.xm.chatkit.widget;

public interface OnLinkLongClickListener
{
    /**
     * Returns true when the long press on the link was handled.
     */
    public boolean onLinkLongClick(Object obj);
}
