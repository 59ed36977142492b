/*
 * Adds a PanelController for the avatar to BaseConfig's flags; setAvatar returns this so calls can
 * chain.
 */
package com.sankuai.xm.chatkit.msg.view;

import unnamed.PanelController;

/**
 * 头像配置
 */
public class AvatarConfig extends BaseConfig {
    /**
     * 头像
     */
    private PanelController avatar;

    public AvatarConfig setAvatar(PanelController avatar) {
        this.avatar = avatar;
        return this;
    }

    public PanelController getAvatar() {
        return avatar;
    }
}
