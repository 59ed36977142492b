/*
 * Holds one member cell's views so GroupMemberAdapter can rebind recycled cells without new
 * lookups.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

public class MemberViewHolder {
    TextView nameView;
    SimpleDraweeView avatar;
    ImageView checkIcon;
    ImageView moderatorIcon;
}
