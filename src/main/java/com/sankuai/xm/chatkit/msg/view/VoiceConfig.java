/*
 * Holds an optional VoiceWidthCalculator. When one is set, ChatVoiceMsgView uses its result as the
 * bubble width instead of the duration rule.
 */
package com.sankuai.xm.chatkit.msg.view;

/**
 * 语音配置
 */
public class VoiceConfig extends BaseConfig {
    /**
     * 自定义语音宽度计算接口
     */
    private VoiceWidthCalculator widthCalculator;

    public VoiceConfig setWidthCalculator(VoiceWidthCalculator widthCalculator) {
        this.widthCalculator = widthCalculator;
        return this;
    }

    public VoiceWidthCalculator getWidthCalculator() {
        return widthCalculator;
    }
}
