/*
 * Backs a ListView of room members. setNumbers copies the entries and notifies the list, and
 * getView binds each RoomMemberEntry to a PeerInfoLayout row that shows the user and a colored
 * role label.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;

import unnamed.RoomMemberEntry;
import unnamed.RoomRole;
import unnamed.VcardType;

public class MeetingRoomNumberAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<RoomMemberEntry> numbers = new ArrayList<RoomMemberEntry>();

    @Override
    public Object getItem(int position) {
        return getNumberAt(position);
    }

    public MeetingRoomNumberAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Passing null empties the list. The caller's list is copied, so later sorting or edits to it
     * do not reach the adapter until setNumbers is called again.
     */
    public void setNumbers(ArrayList<RoomMemberEntry> list) {
        numbers.clear();
        if (list != null) {
            numbers.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    public RoomMemberEntry getNumberAt(int position) {
        // ArrayList.get throws IndexOutOfBoundsException for positions outside 0 to getCount() -
        // 1.
        return numbers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only positions tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(R.layout.item_meeting_room_user_avatar, parent, false);
        }

        // The root of the inflated layout must be a PeerInfoLayout, or this cast throws
        // ClassCastException.
        PeerInfoLayout pl = (PeerInfoLayout) view;
        TextView roleView = (TextView) pl.findViewById(R.id.meeting_user_role);

        RoomMemberEntry member = getNumberAt(position);
        if (member != null) {
            pl.setSession(member.uid, VcardType.UTYPE);

            RoomRole role = member.role;
            // A null role makes this switch throw NullPointerException. Audience, host and guest
            // each set a color and a label. Any other role only clears the text, so a reused row
            // keeps its previous color.
            switch (role) {
                case AUDIENCE : {
                    roleView.setTextColor(context.getResources().getColor(2131624040));
                    roleView.setText("旁听");
                    break;
                }
                case HOST : {
                    roleView.setTextColor(context.getResources().getColor(2131624041));
                    roleView.setText("主持");
                    break;
                }
                case VIP : {
                    roleView.setTextColor(context.getResources().getColor(2131624042));
                    roleView.setText("嘉宾");
                    break;
                }
                default : {
                    roleView.setText("");
                    break;
                }
            }
        }
        return view;
    }
}
