package com.sankuai.xmpp.message;

import unnamed.ChatMessage;

/**
 * Posted on the UI bus by beginCancel to carry the message being cancelled.
 */
public class MessageItemHolder {
    public ChatMessage item;     // 要操作的消息
}
