package com.sankuai.xmpp.message;

import unnamed.ChatMessage;

/**
 * Posted on the UI bus by startMultiSelect to carry the message the multi-select starts from.
 */
public class MessageItemHolder {
    public ChatMessage item;     // 要操作的消息
}
