package com.sankuai.xmpp.views.crop;

/**
 * Sent through CropStateListener. CropLayersView logs every event except MATRIX_CHANGED.
 */
public enum CropEvent {
    IDEL,
    // 开始裁剪
    TOUCH_DOWN,
    // 触摸事件被忽略
    TOUCH_DOWN_IGNORE,
    // 图片转换后
    MATRIX_CHANGED,
    // 结束裁剪
    TOUCH_UP;
}
