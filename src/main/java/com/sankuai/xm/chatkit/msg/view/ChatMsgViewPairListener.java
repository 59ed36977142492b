package com.sankuai.xm.chatkit.msg.view;

import android.view.View;

/**
 * Callback handing over two views, left first, then right.
 */
public interface ChatMsgViewPairListener {

    /**
     * 视图配对监听
     *
     * @param left  第一个视图
     * @param right 第二个视图
     */
    public void onViewPair(View left, View right);

}
