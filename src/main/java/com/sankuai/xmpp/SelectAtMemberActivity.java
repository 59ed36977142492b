/*
 * Lets the user pick a group member to mention. It reads the group id from the "gid" intent extra,
 * posts a participant request on the background bus, and fills the list adapter from whichever
 * result event matches that group. A search header narrows the ids held in memberIds by pinyin
 * matching against vcard names. Tapping a row returns the chosen display name in the "name" extra
 * with RESULT_OK and closes the screen.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.utils.PinyinUtils;

import java.util.ArrayList;

import unnamed.ActivityTitleBar;
import unnamed.FetchParticipantListRequest;
import unnamed.GetParticipantListRequest;
import unnamed.MucMemberQueryResult;
import unnamed.ParticipantListResult;
import unnamed.Subscribe;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class SelectAtMemberActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    ActivityTitleBar titleBar;
    long groupId;
    SelectAtMemberAdapter adapter;
    /**
     * Unfiltered id list that the search reads from; it is handed back to the adapter whenever the
     * query becomes empty.
     */
    ArrayList<Long> memberIds = new ArrayList<Long>();
    @Inject
    VcardManager vcardController;

    ListView listView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        setContentView(R.layout.select_atmember_activity_layout);
        titleBar.setCustomTitle();
        titleBar.setTitle(R.string.xiaoyi_frag_at_who);
        titleBar.showBackButton();
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView = (ListView) findViewById(R.id.activity_select_member);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        adapter = new SelectAtMemberAdapter(this, this);
        // Added through addHeaderView before setAdapter, this header takes list position 0, so
        // every member row sits one position later than its adapter index.
        View headerView = View.inflate(this, R.layout.select_at_member_header_layout, null);
        ((TextView)headerView.findViewById(R.id.header_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty query, or an empty memberIds, restores the full list instead of
                // filtering.
                if(!TextUtils.isEmpty(s) && memberIds.size() > 0) {
                    ArrayList<Long> newList = new ArrayList<Long>();
                    for(Long memberId : memberIds) {
                        // Ids whose vcard lookup returns null are left out of the filtered list.
                        UserVcard ustaff = (UserVcard)(vcardController.getContact(new VcardId(memberId, VcardType.UTYPE)));
                        if(null != ustaff) {
                            // A member is kept when either part of its name's pinyin pair contains
                            // the matching part of the query's pair.
                            String[] search = PinyinUtils.getPinyinPair(s.toString());
                            String[] src = PinyinUtils.getPinyinPair(ustaff.getName());
                            if(!(src[0].contains(search[0]) || src[1].contains(search[1]))) {
                                continue;
                            }
                            newList.add(memberId);
                        }
                    }
                    adapter.setMemberIds(newList);
                }
                else {
                    adapter.setMemberIds(memberIds);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        // A missing extra yields 0, which requestParticipantList treats as no group, so nothing is
        // requested.
        groupId = getIntent().getLongExtra("gid", 0);
        requestParticipantList(groupId);
    }

    private void requestParticipantList(long gid) {
        if (gid != 0) {
            GetParticipantListRequest request = new GetParticipantListRequest();
            request.groupId = gid;
            backgroundBus.post(request);
        }
    }

    @Subscribe
    public void onGetParticipantReuslt(ParticipantListResult participantListResult) {
        // Results for other groups are ignored, so only the group this screen was opened for fills
        // the list.
        if (participantListResult.groupId == groupId) {
            // A null or empty result triggers a fetch request; its answer comes back as the
            // MucMemberQueryResult handled below.
            if (participantListResult.members != null && !participantListResult.members.isEmpty()) {
                adapter.setMembers(participantListResult.members);
            } else {
                FetchParticipantListRequest request = new FetchParticipantListRequest();
                request.groupId = groupId;
                backgroundBus.post(request);
            }
        }
    }

    @Subscribe
    public void onFetchParticipantListResponse(MucMemberQueryResult result) {
        // Same group check as for the participant result, so a late response for another group
        // never replaces the list.
        if (result.groupId == groupId) {
            adapter.setMembers(result.members);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        // position 0 is the search header
        Long uid = adapter.getMemberId(i - 1);
        Intent intent = new Intent();
        // The name is looked up first; for the -2000 entry it is then replaced by the literal
        // label.
        String name = vcardController.getDisplayName(new VcardId(uid, VcardType.UTYPE));
        // -2000 is the "everyone" entry
        if(uid == -2000){
            name = "所有人";
        }
        intent.putExtra("name", name);
        // The caller receives only the display name, not the member id.
        setResult(RESULT_OK, intent);
        finish();
    }
}
