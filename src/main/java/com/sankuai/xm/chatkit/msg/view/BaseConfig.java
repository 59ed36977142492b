package com.sankuai.xm.chatkit.msg.view;

/**
 * 视图配置基类
 */
public class BaseConfig {
    /**
     * 是否允许点击
     */
    private boolean clickable;
    /**
     * 是否允许长按
     */
    private boolean longClickable;
    /**
     * 是否显示头像、昵称
     */
    private boolean avatarEnabled = true;
    private boolean nickEnabled = true;


    /**
     * Base of view configs. Setters return this for chaining; click and long click default to
     * false, avatar and nick to true.
     */
    public BaseConfig setClickable(boolean clickable) {
        this.clickable = clickable;
        return this;
    }

    public boolean isClickable() {
        return clickable;
    }

    public BaseConfig setLongClickable(boolean longClickable) {
        this.longClickable = longClickable;
        return this;
    }

    public boolean isLongClickable() {
        return longClickable;
    }

    public BaseConfig setAvatarEnabled(boolean avatarEnabled) {
        this.avatarEnabled = avatarEnabled;
        return this;
    }

    public boolean isAvatarEnabled() {
        return avatarEnabled;
    }

    public BaseConfig setNickEnabled(boolean nickEnabled) {
        this.nickEnabled = nickEnabled;
        return this;
    }

    public boolean isNickEnabled() {
        return nickEnabled;
    }
}
