/*
 * Base class for describing one kind of chat item. Subclasses supply the display text, full text
 * and preview color. getSummary cuts the full text to at most 40 characters, so a 55-character
 * text becomes its first 40.
 */
package unnamed;

import android.content.Context;

public abstract class ItemDescriptor {
    public abstract CharSequence getDisplayText(Context context, RecentChat recentChat);

    public CharSequence getSummary(final MessageBody2 messageBody) {
        CharSequence summary = getFullText(messageBody);
        if (summary.length() > 40) {
            summary = summary.subSequence(0, 40);
        }
        return summary;
    }

    public abstract CharSequence getFullText(final MessageBody2 messageBody);

    public abstract int getPreviewTextColor(Context context, RecentChat recentChat);
}
