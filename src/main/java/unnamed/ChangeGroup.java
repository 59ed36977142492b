/*
 * Holds one event's list of EventChange items and renders them into a TextView as HTML, one change
 * per line.
 */
package unnamed;

import android.text.Html;
import android.widget.TextView;

import java.util.ArrayList;

public class ChangeGroup {
    public long eventId;
    public ArrayList<EventChange> changes = new ArrayList<>();

    public void renderInto(TextView textView) {
        if (null != textView) {
            // The text is cleared first so a reused TextView keeps nothing from before; a null or
            // empty list leaves it blank.
            textView.setText("");
            if (null != changes && changes.size() > 0) {

                int length = changes.size();
                for (int i = 0; i < length; i++) {
                    EventChange change = changes.get(i);
                    // "<br/>" is added only between items, so three changes give two line breaks
                    // and no trailing one.
                    if (i < length - 1) {
                        textView.append(Html.fromHtml(change.toHtml() + "<br/>"));
                    } else {
                        textView.append(Html.fromHtml(change.toHtml()));
                    }
                }
            }
        }
    }
}
