/*
 * Shows a group's profile: a title from the cached display name, a grid of member ids, and the
 * group vcard's note. onCreate wires the views, or finishes when no usable "gid" extra is present.
 * Each onStart posts a member fetch and either shows the cached note or posts a request for the
 * group vcard on the background bus. Answers arrive through the two @Subscribe handlers, which
 * check the group id before updating the note view or the member adapter. Tapping a member opens
 * that user's profile, and back may open a URI passed as "backUrl".
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import unnamed.ActivityTitleBar;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.FetchParticipantListRequest;
import unnamed.GroupVcard;
import unnamed.MemberListAdapter;
import unnamed.MucMemberQueryResult;
import unnamed.Subscribe;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class MUCProfileActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Intent key for the group id; a missing or 0 value makes onCreate finish before any views are
     * looked up.
     */
    public static String GID_EXTRA = "gid";
    private long groupId;
    private GridView gridView;
    private MemberListAdapter memberAdapter;
    private GroupVcard groupVCard;
    TextView emptyView;
    TextView nameView;

    @Inject
    VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTitleBar titlebar = new ActivityTitleBar(this);
        titlebar.setupWindow();
        setContentView(R.layout.ui_muc_profile);
        titlebar.setupTitleBar();
        titlebar.showBackButton();
        titlebar.setLeftButtonListener(new BackClick(this));
        groupId = getIntent().getLongExtra(GID_EXTRA, 0);
        if (groupId == 0) {
            finish();
            // Returning here leaves the views unset; onStart checks groupId before touching them.
            return;
        } else {
            nameView = (TextView) findViewById(R.id.muc_name_view);
            // The title uses whatever display name the vcard manager holds at creation; later
            // vcard events update only the note view, not the title.
            titlebar.setTitleText(vcardController.getDisplayName(new VcardId(groupId, VcardType.GTYPE)));

            gridView = (GridView) findViewById(R.id.muc_member_grid);
            gridView.setOnItemClickListener(this);
            emptyView = (TextView) findViewById(R.id.empty_view);
            gridView.setEmptyView(emptyView);
            memberAdapter = new MemberListAdapter(this);
            gridView.setAdapter(memberAdapter);
        }
    }

    void goBack() {
        // "backUrl" holds an intent URI; when it is empty or the literal "back", the screen just
        // finishes.
        String backUrl = getIntent().getStringExtra("backUrl");
        try {
            if (!TextUtils.isEmpty(backUrl) && !TextUtils.equals(backUrl, "back")) {
                // Intent.parseUri throws on malformed text and startActivity throws when nothing
                // matches; both land in the catch, which still finishes with the same animation.
                startActivity(toBrowsableIntent(Intent.parseUri(backUrl, 0)));
                finish();
                overridePendingTransition(R.anim.activity_left_to_middle, R.anim.activity_middle_to_right);
            } else {
                finish();
                overridePendingTransition(R.anim.activity_left_to_middle, R.anim.activity_middle_to_right);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.activity_left_to_middle, R.anim.activity_middle_to_right);
        }

    }

    /**
     * Rewrites the parsed intent before launch. Adding CATEGORY_BROWSABLE limits matches to
     * activities that declare that category. Clearing the component and selector stops the URI
     * from naming an explicit target. Masking out the read and write URI-grant flags stops it from
     * passing those permissions on.
     */
    private static Intent toBrowsableIntent(Intent intent) {
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        intent.setFlags(intent.getFlags()
                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        return intent;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onCreate finished early for id 0, so nothing is requested or shown.
        if (groupId != 0) {
            requestParticipants();
            VcardBase vCard = vcardController.getContact(new VcardId(groupId, VcardType.GTYPE));
            // The cast runs before the null check; casting null is allowed, and the note is read
            // only in the non-null branch.
            groupVCard = (GroupVcard) vCard;

            // there is no group vcard locally, request one first
            if (vCard == null) {
                // Posting the VcardId asks the background side to fetch the group vcard; the saved
                // vcard comes back through onVCardUpdated.
                backgroundBus.post(new VcardId(groupId, VcardType.GTYPE));
            } else {
                if (!TextUtils.isEmpty(groupVCard.getNote())) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(groupVCard.getNote());
                } else {
                    nameView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void requestParticipants() {
        // 请求群成员
        FetchParticipantListRequest request = new FetchParticipantListRequest();
        request.groupId = groupId;
        backgroundBus.post(request);

        // The grid's empty view shows this loading text until the adapter receives members.
        emptyView.setText(R.string.in_loading);
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    @Subscribe
    public void onVCardUpdated(VcardSaved event) {
        // Accepts only a group-type vcard whose id equals this group's id; any other saved vcard
        // is ignored.
        if (event.info != null && groupId != 0 &&
                event.info.getVcardId().getVcardType() == VcardType.GTYPE
                && groupId == event.info.getVcardId().getId()) {
            groupVCard = (GroupVcard) event.info;
            String note = groupVCard.getNote();
            if (!TextUtils.isEmpty(note)) {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(note);
            } else {
                nameView.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onFetchParticipantResult(final MucMemberQueryResult result) {
        if (result.groupId == groupId) {
            // A result with null members clears the adapter instead of keeping an older list.
            if (result.members != null) {
                memberAdapter.setMembers(result.members);
            } else {
                memberAdapter.setMembers(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the create button acts; CLEAR_TOP brings back an existing group chat activity in
        // the task and clears those above it, then this screen closes.
        if (v.getId() == R.id.btn_create) {
            Intent intent = new Intent(this, MUChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            ChatSession cs = new ChatSession(groupId, 0L, 0L, ChatType.groupchat, (short) 0);
            intent.putExtra("dxId", cs);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are boxed Long user ids; the cast and unboxing assume that item type.
        long uid = (Long) memberAdapter.getItem(position);
        Intent intent = new Intent(this, ProfileActivity.class);
        intent.putExtra("uid", uid);
        startActivity(intent);
    }

    /**
     * Static listener that routes the title bar's back button to goBack.
     */
    private static class BackClick implements View.OnClickListener {
        final MUCProfileActivity activity;

        BackClick(MUCProfileActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.goBack();
        }
    }
}
