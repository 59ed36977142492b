package com.sankuai.xmpp.messagecollect;

/**
 * The message_type values of collected messages.
 */
public class MessageCollectTypes {
    /** Text collected as markup, shown by MarkupTextCollectView. */
    public static final String TEXT = "text/markup";
}
