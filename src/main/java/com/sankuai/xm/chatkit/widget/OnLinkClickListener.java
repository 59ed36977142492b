package com.sankuai.xm.chatkit.widget;

public interface OnLinkClickListener
{
    /**
     * Returns true when str is accepted.
     */
    boolean acceptString(String str);
}
