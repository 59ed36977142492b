/*
 * Builds the recent-chat preview for text messages. getDisplayText takes the text of the chat's
 * TextSpan payload and collapses each bracket token to its name. It then runs the result through a
 * PanelTextProcessor, which the constructor binds to the panel from ChatPanelManager. The preview
 * colour is the chat_online resource.
 */
package com.sankuai.xmpp.message.text;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.sankuai.xmpp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RecentChat;
import unnamed.ChatPanelManager;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;
import unnamed.PanelTextProcessor;
import unnamed.TextSpan;

public class TextSummaryProvider extends ItemDescriptor{

    private PanelTextProcessor formatter;
    /**
     * Matches "[name|value]" where neither part is empty or holds '[', '|' or ']'. Inside the
     * character classes '|' is a literal, not alternation.
     */
    private final Pattern bracketPattern = Pattern.compile("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]");

    public TextSummaryProvider(Context context) {
        formatter = new PanelTextProcessor(ChatPanelManager.getInstance(context).getPanel());
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat first) {
        CharSequence res = "";
        // With no RecentChat the display text is the empty string.
        if (first != null) {
            res = parseBrackets(getFullText(first.getPayload()));
            res = formatter.process(res);
        }

        return res;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat first) {
        return context.getResources().getColor(R.color.chat_online);
    }

    @Override
    public CharSequence getFullText(MessageBody2 params) {
        // A non-null body must be a TextSpan, or the cast throws ClassCastException. Null gives
        // "".
        return  params != null ? ((TextSpan) params).text : "";
    }

    // Replaces every "[name|value]" token with its name part.
    public CharSequence parseBrackets(CharSequence content) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(content);
        Matcher matcher = bracketPattern.matcher(content);
        // The matcher walks the unchanged input while sb shrinks, so offset counts the characters
        // that earlier replacements removed. Example: in "see [Bob|u1] and [Al|x]" the first match
        // 4..12 becomes "Bob", giving offset 5. The second match 17..23 then maps to 12..18 in sb.
        int offset = 0;
        while (matcher.find()) {
            int start = matcher.start() - offset;
            int end = matcher.end() - offset;
            String url = matcher.group().trim();
            String name = url.substring(1, url.indexOf('|'));
            int nameLength = name.length();
            sb.replace(start, end, name);
            offset += end - start - nameLength;
        }

        return sb;
    }
}
