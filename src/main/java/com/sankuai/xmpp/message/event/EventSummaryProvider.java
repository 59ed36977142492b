/*
 * Builds recent-chat previews for event messages from their TextBody text, replacing each
 * bracketed "[text|link]" with its text part. Null chats and null bodies give an empty string.
 */
package com.sankuai.xmpp.message.event;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.sankuai.xmpp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.RecentChat;
import unnamed.ItemDescriptor;
import unnamed.MessageBody2;
import unnamed.TextBody;

public class EventSummaryProvider extends ItemDescriptor {

	private final Pattern linkPattern = Pattern.compile("\\[[^\\[|\\]]+\\|[^\\[|\\]]+\\]");

	@Override
	public CharSequence getDisplayText(Context context, RecentChat recentChat) {
		return recentChat != null ? getFullText(recentChat.getPayload()) : "";
	}

	@Override
	public int getPreviewTextColor(Context context, RecentChat recentChat) {
		return context.getResources().getColor(R.color.recent_action_calendar_color);
	}

	@Override
	public CharSequence getFullText(MessageBody2 body) {
		return body != null ? stripLinkMarkup(((TextBody) body).text) : "";
	}

	// Replaces each "[text|link]" with its text part
	public CharSequence stripLinkMarkup(CharSequence payload) {
		// The matcher runs over the original payload while the builder shrinks, so offset holds
		// how many characters have been removed so far. For example, in "a[hi|x]b" the match at
		// 1..7 becomes "hi", offset becomes 4, and a later match at 10 maps to 6.
		int offset = 0;
		SpannableStringBuilder builder = new SpannableStringBuilder(payload);
		Matcher matcher = linkPattern.matcher(payload);
		while (matcher.find()) {
			int start = matcher.start() - offset;
			int end = matcher.end() - offset;
			String group = matcher.group().trim();
			// The text part is everything between the opening '[' and the first '|'.
			String link = group.substring(1, group.indexOf('|'));
			int length = link.length();
			builder.replace(start, end, link);
			offset += (end - start - length);
		}
		return builder;
	}

}
