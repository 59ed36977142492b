/*
 * Produces both the one-line recent-chat preview and the full text for rich-text template
 * messages. Both entry points cast the body to RichTextBody and share buildSummary, which joins
 * the tag, the title and the content with its markup stripped.
 */
package com.sankuai.xmpp.message.template;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.xmpp.message.processor.text.ColorSizeMarkupParser;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;
import unnamed.RichTextBody;

public class TemplateSummaryProvider extends ItemDescriptor {

    ColorSizeMarkupParser markupParser;

    public TemplateSummaryProvider() {
        super();
        markupParser = ColorSizeMarkupParser.getInstance();
    }

    @Override
    public CharSequence getDisplayText(Context context, RecentChat item) {
        if (item.getPayload() != null) {
            return buildSummary((RichTextBody) item.getPayload());
        } else {
            return "";
        }
    }

    /**
     * Example: tag "Notice", title "Meeting" and content "[color=#ff0000]Now[/color]" give
     * "[Notice]Meeting:Now". Empty parts are skipped, and a null body or all-empty parts give "".
     * Concatenating into a String drops the parser's spans, so only its tag stripping survives.
     */
    private String buildSummary(RichTextBody body) {
        String summary = null;
        if (body != null) {
            if (!TextUtils.isEmpty(body.tag)) {
                summary = "[" + body.tag + "]";
            }
            if (!TextUtils.isEmpty(body.title)) {
                if (summary != null) {
                    summary += (body.title + ":");
                } else {
                    summary = (body.title + ":");
                }
            }
            if (!TextUtils.isEmpty(body.content)) {
                if (summary != null) {
                    summary += markupParser.parseMarkup(body.content);
                } else {
                    summary = markupParser.parseMarkup(body.content).toString();
                }
            }
            if (summary == null) {
                summary = "";
            }
        }
        else {
            summary = "";
        }

        return summary;
    }

    @Override
    public int getPreviewTextColor(Context context, RecentChat item) {
        return  context.getResources().getColor(2131623992);

    }

    @Override
    public CharSequence getFullText(MessageBody2 body) {
        if (body != null) {
            return buildSummary((RichTextBody) body);
        } else {
            return "";
        }
    }
}
