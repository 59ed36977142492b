package com.sankuai.xm.chatkit.msg.view;

/**
 * 语音消息宽度计算器
 */
public interface VoiceWidthCalculator {
    /**
     * 根据语音参数等计算控件宽度
     * @param voice
     * @return 控件宽度
     */
    public double calculateWidth(ChatVoiceMsgView voice);

}
