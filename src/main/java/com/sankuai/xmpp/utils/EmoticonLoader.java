package com.sankuai.xmpp.utils;

import android.content.Context;

import unnamed.ChatPanelManager;
import unnamed.SmileyGroup;

/**
 * Loads the images of every smiley once, off the main thread, so that the first chat that shows
 * them finds them in the resource cache.
 */
public class EmoticonLoader {

    public static void loadEmoticons(Context context) {
        for (SmileyGroup group : ChatPanelManager.getInstance(context).getAllSmileys()) {
            if (group.provider == null || group.provider.getTexts() == null) {
                continue;
            }
            for (String text : group.provider.getTexts()) {
                group.provider.getDrawable(text);
            }
        }
    }
}
