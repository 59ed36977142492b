/*
 * Holds the child views of one conversation row, looked up once at inflation, so
 * ConversationAdapter can rebind recycled rows without searching again.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.NameTextView;

final class ConversationViewHolder {

    TextView titleView;
    TextView subtitleView;
    TextView unreadCount;
    TextView timeView;
    ImageView statusIcon;

    View unreadDot;
    NameTextView nameView;
    ImageView pinIcon;
    TextView unreadHint;

}
