package com.sankuai.xmpp.views.crop;

/**
 * States of CropLayersView. Only CROP_ANIMATION makes isAnimating return true.
 */
public enum CropState {
    // 默认状态
    IDEL,
    // 响应触摸事件
    CROPPING,
    CROP_ANIMATION,
    CROPPED;
}
