package com.sankuai.xm.chatkit.widget;

public interface OnLinkClickListener
{
    /**
     * Returns true when the tap on the link was handled.
     */
    boolean onLinkClick(String str);
}
