/*
 * Caches the views of one member row for the rows that MemberListAdapter reuses.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

public class MemberListViewHolder {
	ImageView avatar;
	ImageView statusIcon;
	TextView nameView;
	ImageView moderatorIcon;// 群管理员标识
}
