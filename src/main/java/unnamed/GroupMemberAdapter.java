/*
 * Backs a grid of group members shown as avatar cells, which can be followed by add and remove
 * button cells, blank filler cells and one footer. setMembers splits the members into moderators
 * and others, then joins them, moderators first, into moderatorIds and moderatorNames, two
 * parallel lists of ids and roles. applyLimit, rebuildItems and showAllItems copy all of them, or
 * the first N, into displayIds and displayRoles, and appendFooters adds negative sentinel ids for
 * the extra cells. getView picks each cell's kind from its display id, and the buttons, badges and
 * footer controls depend on currentRole, the role found for the current user.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.views.GridFootView;
import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberAdapter extends BaseAdapter {
    /**
     * Ids in cell order: member ids, then the sentinel ids from appendFooters. getCount and
     * getItem read this list.
     */
    private ArrayList<Long> displayIds = new ArrayList<Long>();
    private ArrayList<Long> visitorIds = new ArrayList<Long>();
    private ArrayList<String> visitorNames = new ArrayList<String>();
    /**
     * After setMembers, this holds every member with moderators first, not just moderators;
     * moderatorNames holds the matching role at each index.
     */
    private ArrayList<Long> moderatorIds = new ArrayList<Long>();
    private ArrayList<String> moderatorNames = new ArrayList<String>();
    /**
     * showAll lifts the member limit, and hasMore tells the footer whether members were cut off.
     */
    boolean showAll = false;
    boolean hasMore = true;
    private LayoutInflater inflater;
    private boolean expanded = false;
    /**
     * The right computed by the last setMembers, reused when setExpanded rebuilds the cells.
     */
    private boolean groupChatRight = false;
    private Context context;
    private Long currentUserId;
    /**
     * The current user's role, or null when it is unknown. It drives the button cells and the
     * footer controls.
     */
    private String currentRole;
    /**
     * This runs parallel to displayIds for member and button cells only. Filler and footer ids get
     * no entry, so this list can be shorter.
     */
    private ArrayList<String> displayRoles = new ArrayList<String>();

    public GroupMemberAdapter(Context context, long currentUserId) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A zero id leaves currentUserId null, so no member is ever matched as the current user.
        if (currentUserId != 0) {
            this.currentUserId = currentUserId;
        }
    }

    public boolean getExpanded() {
        return expanded;
    }

    /**
     * Expanded mode uses a fixed limit of 12 and leaves out the add and remove buttons.
     * The group-chat right from the last setMembers call is reused for the limit and buttons.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        applyLimit(groupChatRight);
        notifyDataSetChanged();
    }

    public void rebuildItems(boolean hasGroupChatRight) {
        displayIds.clear();
        displayRoles.clear();
        // Finds the current user among all members; the role at the same index in the parallel
        // list becomes currentRole.
        int currentIndex = moderatorIds.indexOf(currentUserId);
        if (currentIndex != -1) {
            currentRole = moderatorNames.get(currentIndex);
        }
        // Unlike applyLimit, this checks showAll first, and it uses the given right without
        // storing it in groupChatRight.
        if (showAll) {
            displayIds.addAll(moderatorIds);
            displayRoles.addAll(moderatorNames);
            hasMore = false;
        } else {
            int limit = computeLimit(hasGroupChatRight);
            if (moderatorIds.size() <= limit) {
                displayIds.addAll(moderatorIds);
                hasMore = false;
                displayRoles.addAll(moderatorNames);
            } else {
                // With 15 members and a limit of 11, the first 11 are shown and hasMore is set so
                // the footer shows its text.
                displayIds.addAll(moderatorIds.subList(0, limit));
                hasMore = true;
                displayRoles.addAll(moderatorNames.subList(0, limit));
            }
        }
        appendFooters(hasGroupChatRight);
        notifyDataSetChanged();
    }

    /**
     * 更新所有数据
     */
    public void setMembers(List<ChatMember> members, boolean hasGroupChatRight) {
        moderatorNames.clear();
        moderatorIds.clear();
        visitorIds.clear();
        visitorNames.clear();
        if (members != null) {
            for (ChatMember member : members) {
                // The member's joinTs serves as its id, and nick as its role, throughout the
                // adapter.
                long memberId = member.joinTs;
                String role = member.nick;
                // Any role other than "moderator", including null, goes to the visitor lists.
                if (!TextUtils.equals(role, "moderator")) {
                    visitorIds.add(memberId);
                    visitorNames.add(role);
                } else {
                    moderatorIds.add(memberId);
                    moderatorNames.add(role);
                }
                // currentUserId is unboxed only after the null check. If the current user is not
                // in the list, currentRole keeps its earlier value.
                if (currentUserId != null && memberId == currentUserId) {
                    currentRole = role;
                }
            }
            // The right stored for later rebuilds depends on the current user's role as well as on
            // the caller's flag.
            boolean hasRight = resolveRole(currentRole, hasGroupChatRight);
            groupChatRight = hasRight;
            // From here on, moderatorIds and moderatorNames hold all members with moderators
            // first, which rebuildItems and the limit code rely on.
            moderatorIds.addAll(visitorIds);
            moderatorNames.addAll(visitorNames);
            applyLimit(hasRight);
            notifyDataSetChanged();
        } else {
            // A null list clears the display lists but not the member lists, so only the cells
            // that appendFooters(false) adds remain.
            displayIds.clear();
            displayRoles.clear();
            hasMore = false;
            appendFooters(false);
            notifyDataSetInvalidated();
        }
    }

    private void applyLimit(boolean hasGroupChatRight) {
        displayIds.clear();
        displayRoles.clear();
        int limit = computeLimit(hasGroupChatRight);
        if (moderatorIds.size() <= limit) {
            displayIds.addAll(moderatorIds);
            displayRoles.addAll(moderatorNames);
            hasMore = false;
        } else if (showAll) {
            displayIds.addAll(moderatorIds);
            displayRoles.addAll(moderatorNames);
        } else {
            displayIds.addAll(moderatorIds.subList(0, limit));
            displayRoles.addAll(moderatorNames.subList(0, limit));
            hasMore = true;
        }
        appendFooters(hasGroupChatRight);
    }

    // -1: add button, -2: remove button, -3: empty filler cell, -4: footer
    private void appendFooters(boolean hasGroupChatRight) {
        // Buttons are added only outside expanded mode. The add cell appears for a moderator or
        // when the right is granted, and the remove cell only for a moderator, so a moderator gets
        // both.
        if (!getExpanded()) {
            if (TextUtils.equals(currentRole, "moderator")) {
                displayIds.add((long) -1);
                displayRoles.add(null);
            } else if (hasGroupChatRight) {
                displayIds.add((long) -1);
                displayRoles.add(null);
            }
            if (currentRole != null && isModerator(currentRole)) {
                displayIds.add((long) -2);
                displayRoles.add(null);
            }
        }
        if (showFooter) {
            // Pads the cells to a full row of 4 before the footer. For example, 10 members plus
            // the add cell make 11 cells; 11 % 4 = 3, so one filler brings the count to 12 and the
            // footer becomes cell 13.
            int lastRowIndex = displayIds.size() % 4;
            if (lastRowIndex != 0) {
                for (int i = 0; i < 4 - lastRowIndex; i++) {
                    displayIds.add((long) -3);
                }
            }
            // The footer always goes last, which getItemViewType relies on.
            displayIds.add((long) -4);
        }
    }

    public void showAllItems(boolean hasGroupChatRight) {
        // showAll stays set for later rebuilds; only clearAll resets it.
        showAll = true;
        hasMore = false;
        displayIds.clear();
        displayRoles.clear();
        displayIds.addAll(moderatorIds);
        displayRoles.addAll(moderatorNames);
        appendFooters(hasGroupChatRight);
        notifyDataSetChanged();
    }

    public String getCurrentRole() {
        return currentRole;
    }

    public void clearAll() {
        displayIds.clear();
        displayRoles.clear();
        visitorNames.clear();
        visitorIds.clear();
        moderatorIds.clear();
        moderatorNames.clear();
        currentRole = null;
        showAll = false;
        hasMore = false;
        // With the footer enabled, the emptied grid still has one cell: the footer.
        if (showFooter) {
            displayIds.add((long) -4);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 0;
        // Type 1 is simply the last position. getView renders it as the footer only when
        // showFooter is set, and otherwise as an ordinary cell.
        if (position == displayIds.size() - 1) {
            type = 1;
        } else {
            type = 0;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list keep footer and grid views in separate recycle pools.
        return 2;
    }

    private int getScreenWidth(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the current display width in pixels, which is why the caller must pass an
        // Activity.
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view;
        MemberViewHolder holder;
        // The footer branch ignores convertView and always returns the one cached footer view.
        if (getItemViewType(position) == 1 && showFooter) {
            view = getFooterView();
            if (hasMore) {
                view.findViewById(R.id.grid_foot_text).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.grid_foot_text).setVisibility(View.GONE);
            }
            // Moderators get the finish, resign and modify controls, with quit hidden. Other
            // members get only quit, and with no role every control is hidden.
            if (TextUtils.equals(currentRole, "moderator")) {
                view.findViewById(R.id.moderator_finish).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_resign).setVisibility(View.VISIBLE);
                view.findViewById(R.id.tv_modify).setVisibility(View.VISIBLE);
                view.findViewById(R.id.btn_quit).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.moderator_finish).setVisibility(View.GONE);
                view.findViewById(R.id.btn_resign).setVisibility(View.GONE);
                if (currentRole == null) {
                    view.findViewById(R.id.btn_quit).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_modify).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.btn_quit).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_modify).setVisibility(View.GONE);
                }
            }
        } else {
            if (convertView == null) {
                view = inflater.inflate(R.layout.item_group_member_grid, parent, false);
                holder = new MemberViewHolder();
                holder.avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
                holder.checkIcon = (ImageView) view.findViewById(R.id.check_icon);
                holder.nameView = (TextView) view.findViewById(R.id.user_name);
                holder.moderatorIcon = (ImageView) view.findViewById(R.id.moderator_finish);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (MemberViewHolder) view.getTag();
            }

            // All four widgets are reset first, because a recycled cell may still hold a button,
            // filler or member state.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            holder.checkIcon.setVisibility(View.INVISIBLE);
            holder.moderatorIcon.setVisibility(View.INVISIBLE);
            // The add and remove cells show a fixed image with no name, and their image is hidden
            // while the grid is expanded.
            if (displayIds.get(position) == (long) -1) {
                ((PeerInfoLayout) view).setSession(displayIds.get(position), VcardType.UTYPE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.avatar.setImageResource(R.drawable.btn_addmember_normal);
                if (expanded) {
                    holder.avatar.setVisibility(View.INVISIBLE);
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                }
            } else if (displayIds.get(position) == (long) -2) {
                ((PeerInfoLayout) view).setSession(displayIds.get(position), VcardType.UTYPE);
                holder.nameView.setVisibility(View.INVISIBLE);
                holder.avatar.setImageResource(R.drawable.btn_removemember_normal);
                if (expanded) {
                    holder.avatar.setVisibility(View.INVISIBLE);
                } else {
                    holder.avatar.setVisibility(View.VISIBLE);
                }
            } else if (displayIds.get(position) == (long) -3) {
                holder.avatar.setVisibility(View.INVISIBLE);
                holder.nameView.setVisibility(View.INVISIBLE);
                ((PeerInfoLayout) view).setSession(displayIds.get(position), VcardType.UTYPE);
            } else {
                // Member cells show the check icon only in expanded mode, and the moderator badge
                // only when their role is "moderator". displayRoles has an entry at every member
                // position.
                if (expanded) {
                    holder.checkIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.checkIcon.setVisibility(View.INVISIBLE);
                }
                ((PeerInfoLayout) view).setSession(displayIds.get(position), VcardType.UTYPE);
                if (TextUtils.equals(displayRoles.get(position), "moderator")) {
                    holder.moderatorIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.moderatorIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
        return view;
    }

    @Override
    public final int getCount() {
        return displayIds.size();
    }

    @Override
    public final Object getItem(int position) {
        return displayIds.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    private GridFootView footerView;

    /**
     * The footer is created once on first use and then reused. It is sized to the screen width and
     * full height (-1 is MATCH_PARENT), and the context must be an Activity or the cast fails.
     */
    public GridFootView getFooterView() {
        if (footerView == null) {
            footerView = new GridFootView(context);

            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    getScreenWidth((Activity) context),
                    -1);
            footerView.setLayoutParams(params);
        }
        return footerView;
    }

    /**
     * appendFooters, getView and clearAll read this flag. setShowFooter does not notify, so a
     * change shows only after the next rebuild.
     */
    private boolean showFooter = false;

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    private int computeLimit(boolean hasGroupChatRight) {
        int limit;
        // Sets how many members are shown before the buttons. Expanded mode always allows 12;
        // otherwise it is 12 minus one per button cell. A moderator gets both add and remove, so
        // 10 members plus the two buttons make 12 cells.
        if (getExpanded()) {
            limit = 12;
        } else {
            boolean hasButton;
            boolean moderatorButton;
            if (TextUtils.equals(currentRole, "moderator".toString())) {
                hasButton = true;
            } else if (hasGroupChatRight) {
                hasButton = true;
            } else {
                hasButton = false;
            }
            if (currentRole != null && isModerator(currentRole)) {
                moderatorButton = true;
            } else {
                moderatorButton = false;
            }

            if (hasButton && moderatorButton) {
                limit = 10;
            } else if (!hasButton && !moderatorButton) {
                limit = 12;
            } else {
                limit = 11;
            }
        }
        return limit;
    }

    /**
     * True only for the exact string "moderator"; null gives false.
     */
    public boolean isModerator(String addictiveInfo) {
        return TextUtils.equals(addictiveInfo, "moderator");
    }

    /**
     * "moderator" forces true, and "visitor" or "participant" keeps checkAgainst. Null or any
     * other role forces false, so a "participant" called with true returns true and an unknown
     * role returns false.
     */
    public boolean resolveRole(String role, boolean checkAgainst) {
        boolean checkRole = checkAgainst;
        if (TextUtils.equals(role, "moderator")) {
            checkRole = true;
        } else if (!TextUtils.equals(role, "visitor") && !TextUtils.equals(role, "participant")) {
            checkRole = false;
        }
        return checkRole;
    }
}
