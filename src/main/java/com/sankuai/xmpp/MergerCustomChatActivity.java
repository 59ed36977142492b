package com.sankuai.xmpp;

/**
 * Chat screen of a category-1 public account whose sub-chats the settings merge into one
 * conversation (MobileSettingsManager.isUidEnabled). It is opened with a session that carries the
 * account id and no peer, and otherwise behaves as the account's custom chat.
 */
public class MergerCustomChatActivity extends CustomChatActivity {
}
