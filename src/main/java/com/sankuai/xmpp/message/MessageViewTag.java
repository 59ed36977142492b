/*
 * Holds the chat session that bindAvatar sets as an avatar view's tag.
 */
package com.sankuai.xmpp.message;

import unnamed.ChatSession;

public class MessageViewTag {
    public ChatSession message;
}
