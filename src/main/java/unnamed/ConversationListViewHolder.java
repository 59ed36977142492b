/*
 * Holds the child views of one conversation row, looked up once at inflation and kept as the row's
 * tag, so reused rows skip the lookups.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.views.NameTextView;

final class ConversationListViewHolder {
	TextView titleView;
	TextView roleLabel;
	TextView previewView;
	TextView badgeView;
	View badgeContainer;
	TextView timeView;
	ImageView muteIcon;
	TextView atView;
	NameTextView senderView;
	ImageView pinIcon;
	TextView unreadHintView;

}
