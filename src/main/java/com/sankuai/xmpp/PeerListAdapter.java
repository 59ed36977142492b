/*
 * Adapter showing a list of org-tree nodes, where OrgNode entries are rendered as organisations
 * and EmployeeNode entries as people. getItemViewType splits rows into two kinds, so ListView only
 * recycles a row into a node of the same kind. createView picks the layout from checkable and the
 * node kind. bindView then fills the row in: either the org icon and name, or an employee's avatar
 * session, boss marker and check state. The selection sets belong to the caller and are read here
 * without being changed.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.views.PeerInfoLayout;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.EmployeeNode;
import unnamed.OrgNode;
import unnamed.OrgTreeNode;
import unnamed.VcardType;

class PeerListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final Context context;

    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    private final boolean checkable;
    private List<OrgTreeNode> items;
    /**
     * The initial HashSet is replaced by the constructor argument, so the caller must pass a
     * non-null set whenever checkable is true, because bindView calls contains on it.
     */
    private Set<Long> selectedIds = new HashSet<Long>();
    /**
     * May be null; bindView checks for null before reading it.
     */
    private Set<String> selectedNames;

    PeerListAdapter(Context context, boolean checkable, Set<Long> selectedIds, Set<String> selectedNames) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.checkable = checkable;
        this.selectedIds = selectedIds;
        this.selectedNames = selectedNames;
    }

    public void setItems(List<OrgTreeNode> items) {
        // Keeps a reference to the caller's list rather than a copy, then refreshes the view.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public OrgTreeNode getEntry(int position) {
        // Returns null when there are no items. Otherwise get is called directly, so a position
        // outside the list throws.
        return items != null && !items.isEmpty() ? items.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // OrgNode rows get type 0 and every other row gets type 1, including a null entry; both
        // values must stay below the 2 returned by getViewTypeCount.
        return getEntry(position) instanceof OrgNode ? 0 : 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView always has the same view type as this position, so it already has
        // the right layout and only needs rebinding.
        View view = (convertView != null) ? convertView : createView(position, parent);

        bindView(position, view);

        return view;
    }

    private View createView(int position, ViewGroup parent) {
        View view;

        // In checkable mode, organisations use organization_node_fragment and employees use
        // contact_fragment. Otherwise both kinds share organization_node_fragment, which is why
        // bindView resets visibility for both branches.
        if (checkable) {
            if (getEntry(position) instanceof OrgNode) {
                view = inflater.inflate(R.layout.organization_node_fragment, parent, false);
            } else {
                view = inflater.inflate(R.layout.contact_fragment, parent, false);

                CheckBox checkBox = ((CheckBox) view.findViewById(R.id.CheckBox));
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) checkBox.getLayoutParams();
                // The checkbox's right margin is set to the avatar_max_size dimension in pixels;
                // this relies on the checkbox's parent being a LinearLayout.
                lp.rightMargin = context.getResources().getDimensionPixelSize(R.dimen.avatar_max_size);
                checkBox.setLayoutParams(lp);
            }
        } else {
            view = inflater.inflate(R.layout.organization_node_fragment, parent, false);
        }

        return view;
    }

    private void bindView(int position, View view) {
        OrgTreeNode node = getEntry(position);
        if (node instanceof OrgNode) {
            // Each branch sets both Avatar and OrgContainer visibility, because a recycled row may
            // last have shown the other kind of node.
            view.findViewById(R.id.Avatar).setVisibility(View.GONE);
            view.findViewById(R.id.OrgContainer).setVisibility(View.VISIBLE);
            ((ImageView) view.findViewById(R.id.OrgContainer)).setImageResource(R.drawable.org_avatar);
            ((TextView) view.findViewById(R.id.Name)).setText(node.toString());
        } else if (node instanceof EmployeeNode) {
            EmployeeNode emp = (EmployeeNode) node;
            // The null check lets employee rows use a layout that has no OrgContainer view.
            if (view.findViewById(R.id.OrgContainer) != null) {
                view.findViewById(R.id.OrgContainer).setVisibility(View.GONE);
            }
            view.findViewById(R.id.Avatar).setVisibility(View.VISIBLE);
            // Role 1 shows the boss view and any other role hides it; the view is reset on every
            // bind because rows are recycled.
            if (emp.role == 1) {
                view.findViewById(R.id.boss).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.boss).setVisibility(View.GONE);
            }
            long uid = emp.uid;

            final PeerInfoLayout peerInfoLayout;
            // The row root may itself be the PeerInfoLayout, or it may contain one with the id
            // PeerInfoLayout.
            if (view instanceof PeerInfoLayout) {
                peerInfoLayout = (PeerInfoLayout) view;
            } else {
                peerInfoLayout = (PeerInfoLayout) view.findViewById(R.id.PeerInfoLayout);
            }

            if (checkable) {
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.CheckBox);
                if (selectedNames != null && selectedNames.contains(uid)) {
                    checkBox.setButtonDrawable(R.drawable.checkbox_enable);
                } else {
                    checkBox.setButtonDrawable(R.drawable.unsingle_checkbox_selector);
                }
                // The checked state mirrors whether uid is in selectedIds, and setChecked is
                // called only when the state actually differs.
                if (selectedIds.contains(uid)) {
                    if (!checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    }
                } else {
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    }
                }
            }

            // Binds the row's avatar and name to the employee uid as a user-type session.
            peerInfoLayout.setSession(uid, VcardType.UTYPE);

        }
    }
}
