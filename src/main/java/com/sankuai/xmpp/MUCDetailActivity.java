/*
 * Shows the detail screen of one group chat, identified by the "gid" intent extra: a member grid
 * whose adapter also supplies a footer panel of settings, actions and the group's name and
 * description. Actions are not carried out here; each posts a request object to backgroundBus, and
 * a matching @Subscribe handler takes the result, ignores it unless its groupId equals this
 * screen's groupId, and then updates views or finishes the activity. onCreate wires the views and
 * asks for room limits and, unless the "query" extra is set, the member list. onStart reloads the
 * cached vcard and limits and asks for the member list again. The limits fill permission flags
 * that later clicks consult.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.xmpp.qrcode.QRCodeShowAndShareActivity;
import com.sankuai.xmpp.search.SearchActivity;
import com.sankuai.xmpp.utils.ToastUtils;
import com.sankuai.xmpp.views.GridFootView;
import com.sankuai.xmpp.views.NameTextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.ChatIdentity;
import unnamed.ChatMember;
import unnamed.ChatType;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.ConfigUpdateResult;
import unnamed.ConnectState;
import unnamed.DeleteParticipantRequest;
import unnamed.DestroyRoomRequest;
import unnamed.DestroyRoomResult;
import unnamed.Subscribe;
import unnamed.FetchParticipantListRequest;
import unnamed.GetParticipantListRequest;
import unnamed.GroupMemberAdapter;
import unnamed.GroupVcard;
import unnamed.HideRoomRequest;
import unnamed.SaveRoomResult;
import unnamed.HideRoomResult;
import unnamed.LeaveRoomRequest;
import unnamed.DeleteParticipantResult;
import unnamed.LeaveRoomResult;
import unnamed.MucController;
import unnamed.MucMemberQueryResult;
import unnamed.MucMemberQueryStatus;
import unnamed.ParticipantListResult;
import unnamed.StatisticsTrackerProvider;
import unnamed.QueryRoomLimitsRequest;
import unnamed.RefreshRoomEvent;
import unnamed.ResultStatus;
import unnamed.RoomLimitsResult;
import unnamed.RosterController;
import unnamed.SaveRoomRequest;
import unnamed.StateMessage;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.ActivityTitleBar;

public class MUCDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Room id read from the "gid" extra, 0 when the extra is missing. Every result handler
     * compares incoming results against it and ignores those for other groups.
     */
    long groupId;
    @Inject
    VcardManager vcardController;
    /**
     * Filled from each successful member list with every member's joinTs and passed as
     * "exceptList" when the add-participant screen opens. Cleared on every list result for this
     * group and when the group is reported dissolved or the user removed.
     */
    HashSet<Long> selectedIds = new HashSet<Long>();

    /**
     * 标题栏
     */
    ActivityTitleBar titleBar;

    /**
     * 群详情组成员视图
     */
    GridView participantGrid;
    /**
     * Supplies both the member cells and, through getFooterView, the footer panel that holds the
     * settings and action controls reached through footView.
     */
    GroupMemberAdapter participantAdapter;
    TextView emptyView;
    private GridFootView footView;

    @Inject
    private MucController mucController;
    @Inject
    private ConfigController configController;
    @Inject
    private RosterController contactsController;


    /**
     * Wires views before any data arrives. The footer checkboxes are seeded from the local config
     * and roster controllers, then room limits are requested. The member list is requested only
     * when the "query" extra is false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * 设置标题栏
         */
        titleBar = new ActivityTitleBar(this);
        titleBar.init();
        setContentView(R.layout.group_detail_layout);
        titleBar.attach();
        titleBar.setTitle(R.string.group_detail_title);
        titleBar.setLeftButton(R.string.title_bar_back);
        titleBar.showLeftButton();


        /**
         * 获得多聊天室id
         */
        groupId = getIntent().getLongExtra("gid", 0);
        fromQuery = getIntent().getBooleanExtra("query", false);

        /**
         * 获得参与者视图组件
         */
        participantGrid = (GridView) findViewById(R.id.member_gridView);
        participantGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));

        participantGrid.setOnItemClickListener(this);

        emptyView = (TextView) findViewById(R.id.empty_loading_view);
        // The empty view doubles as a status line: requestParticipants sets a loading text and
        // onFetchParticipantResult replaces it with an error or dissolved hint.
        participantGrid.setEmptyView(emptyView);

        participantAdapter = new GroupMemberAdapter(this, DxContext.getInstance().getUid());
        participantAdapter.setShowFooter(true);

        participantGrid.setAdapter(participantAdapter);
        footView = participantAdapter.getFooterView();

        /**
         * 设置 面板上点击响应
         */
        footView.findViewById(R.id.member_form_shrink).setOnClickListener(this);
        footView.findViewById(R.id.top_setting).setOnClickListener(this);
        footView.findViewById(R.id.search).setOnClickListener(this);

        ((CheckBox) footView.findViewById(R.id.top_setting_check_box)).setChecked(
                configController.isUidInHelperList(String.valueOf(groupId)));

        ((CheckBox) footView.findViewById(R.id.notify_setting_check_box)).setChecked(configController.isHelperUidLong(groupId));
        ((CheckBox) footView.findViewById(R.id.permanent_check_box)).setChecked(contactsController.containsRoom(groupId));

        ((NameTextView) footView.findViewById(R.id.group_name)).setTarget(groupId, VcardType.GTYPE);


        //query the room limits when enter this activity
        QueryRoomLimitsRequest queryRoomLimitsRequest = new QueryRoomLimitsRequest();
        queryRoomLimitsRequest.groupId = groupId;
        // The answer arrives in onQueryRoonLimit, which rebuilds the grid if the add-member
        // permission changes.
        backgroundBus.post(queryRoomLimitsRequest);

        // With the "query" extra set, only onStart's GetParticipantListRequest loads members and
        // the loading text is never set.
        if (!fromQuery) {
            requestParticipants();
        }
    }

    /**
     * Posts the request whose ParticipantListResult is handled by onGetParticipantReuslt. It runs
     * on every onStart, so returning to this screen refreshes the grid and member count.
     */
    public void requestGroupInfo() {
        GetParticipantListRequest groupListQuery = new GetParticipantListRequest();
        groupListQuery.groupId = groupId;
        backgroundBus.post(groupListQuery);
    }

    /**
     * Shows whatever group vcard vcardController already holds and asks for it again. The reply
     * arrives as VcardSaved in updateVCard.
     */
    @Override
    protected void onStart() {
        super.onStart();
        vcard = (GroupVcard) vcardController.getContact(new VcardId(groupId, VcardType.GTYPE));
        vcardController.requestVcard(new VcardId(groupId, VcardType.GTYPE, true));
        if (vcard != null) {
            updateHeader(vcard);
        }

        ((TextView) footView.findViewById(R.id.group_name)).setText(vcard != null && !TextUtils.isEmpty(vcard.getName()) ? vcard.getName() : "未命名");

        // Cached limits are applied at once without waiting for onQueryRoonLimit. A missing key
        // keeps the current flag, so allowAddMember stays true when "am" is absent. Unlike
        // onQueryRoonLimit, a change of "am" here does not rebuild the grid.
        HashMap<String, Boolean> limits = mucController.getRoomLimits(groupId);

        if (null != limits) {
            if (limits.containsKey("un")) {
                allowUpdateName = limits.get("un");
            }

            if (limits.containsKey("ui")) {
                allowUpdateIntro = limits.get("ui");
            }

            if (limits.containsKey("am")) {
                allowAddMember = limits.get("am");
            }

            // The "qc" flag either shows and enables the QR code row with its divider line, or
            // hides and disables them. The same block appears in onQueryRoonLimit.
            if (limits.containsKey("qc")) {
                if (limits.get("qc")) {
                    qrCodeEnabled = true;
                    footView.findViewById(R.id.qrcode).setVisibility(View.VISIBLE);
                    footView.findViewById(R.id.qrcode_view_line).setVisibility(View.VISIBLE);
                    footView.findViewById(R.id.qrcode).setEnabled(true);
                } else {
                    qrCodeEnabled = false;
                    footView.findViewById(R.id.qrcode).setVisibility(View.GONE);
                    footView.findViewById(R.id.qrcode_view_line).setVisibility(View.GONE);
                    footView.findViewById(R.id.qrcode).setEnabled(false);
                }
            }
        }

        requestGroupInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Only a saved vcard of group type whose id equals groupId updates the header. The vcard field
     * is not replaced here, so the description passed to AddDescriptionActivity still comes from
     * the copy read in onStart.
     */
    @Subscribe
    public void updateVCard(VcardSaved vcardSaved) {
        if (vcardSaved.info != null && vcardSaved.info.getVcardId().getVcardType() == VcardType.GTYPE
                && vcardSaved.info.getVcardId().getId() == groupId) {
            updateHeader((GroupVcard) vcardSaved.info);
        }
    }

    /**
     * Applies fresh limits for this group. The grid is rebuilt only when "am" flips. With
     * allowAddMember true and a result of "am" false, oldState true differs from false, so
     * rebuildItems(false) runs; a repeated false causes no rebuild.
     */
    @Subscribe
    public void onQueryRoonLimit(RoomLimitsResult queryResult) {
        if (queryResult.groupId == groupId) {
            if (queryResult.limits != null) {

                if (queryResult.limits.containsKey("un")) {
                    allowUpdateName = queryResult.limits.get("un");
                }

                if (queryResult.limits.containsKey("ui")) {
                    allowUpdateIntro = queryResult.limits.get("ui");
                }

                if (queryResult.limits.containsKey("am")) {
                    boolean oldState = allowAddMember;
                    allowAddMember = queryResult.limits.get("am");
                    if (oldState != allowAddMember) {
                        participantAdapter.rebuildItems(allowAddMember);
                    }
                }

                if (queryResult.limits.containsKey("qc")) {
                    if (queryResult.limits.get("qc")) {
                        qrCodeEnabled = true;
                        footView.findViewById(R.id.qrcode).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.qrcode_view_line).setVisibility(View.VISIBLE);
                        footView.findViewById(R.id.qrcode).setEnabled(true);
                    } else {
                        qrCodeEnabled = false;
                        footView.findViewById(R.id.qrcode).setVisibility(View.GONE);
                        footView.findViewById(R.id.qrcode_view_line).setVisibility(View.GONE);
                        footView.findViewById(R.id.qrcode).setEnabled(false);
                    }

                }
            }
        }
    }

    /**
     * Set when a delete request is posted and cleared in onKickParticipantResult.
     */
    private boolean removeRequested;

    /**
     * Only one delete request is in flight at a time. While removeRequested is set, further calls
     * are dropped along with their uids. The flag is cleared only by a DeleteParticipantResult, the result
     * of removing members, for this group.
     */
    private void removeParticipants(Set<Long> uids) {
        if (!removeRequested) {
            DeleteParticipantRequest deleteParticipantRequest = new DeleteParticipantRequest();
            deleteParticipantRequest.groupId = groupId;
            deleteParticipantRequest.memberIds = uids;
            backgroundBus.post(deleteParticipantRequest);
        }
        removeRequested = true;
    }

    /**
     * Last connection state seen on the bus, null until the first StateMessage arrives. It is read
     * only to pick the error text when the member query fails.
     */
    private StateMessage connectionState;

    @Subscribe
    public void onStateChanged(StateMessage entry) {
        connectionState = entry;
    }

    /**
     * Clears removeRequested on any outcome for this group, so the next tap can delete again. On
     * success the member list is re-requested, and onGetParticipantReuslt then refreshes the grid,
     * the count and selectedIds.
     */
    @Subscribe
    public void onKickParticipantResult(DeleteParticipantResult kickResult) {
        if (kickResult.groupId == groupId) {
            removeRequested = false;
            if (kickResult.status != ResultStatus.SUCCESS) {
                ToastUtils.showToast("移除失败了");
            } else {
                // 踢人成功之后,要重新申请参与者列表
                GetParticipantListRequest getParticipantListRequest = new GetParticipantListRequest();
                getParticipantListRequest.groupId = groupId;
                backgroundBus.post(getParticipantListRequest);
            }
        }
    }

    /**
     * 获得群组成员信息
     */
    private void requestParticipants() {
        FetchParticipantListRequest participantListRequest = new FetchParticipantListRequest();
        participantListRequest.groupId = groupId;
        backgroundBus.post(participantListRequest);
        emptyView.setText(R.string.loading_info);
    }

    /**
     * Handles the list from GetParticipantListRequest. The title shows the member count, e.g.
     * three members give the title text followed by "(3人)"; a null or empty list shows the plain
     * title. There is no status check, so this handler never shows error or dissolved hints.
     */
    @Subscribe
    public void onGetParticipantReuslt(ParticipantListResult result) {
        if (result.groupId == groupId) {
            selectedIds.clear();
            if (result.members == null || result.members.size() == 0) {
                titleBar.setTitleText(getString(R.string.group_detail_title));
            } else {
                titleBar.setTitleText(getString(R.string.group_detail_title) + "(" + result.members.size() + "人" + ")");
                for (ChatMember info : result.members) {
                    selectedIds.add(info.joinTs);
                }
            }
            // A null member list is handed to the adapter as is, together with allowAddMember.
            participantAdapter.setMembers(result.members, allowAddMember);
        }
    }


    /**
     * 更新群组成员信息
     *
     * @param result 返回的包
     */
    @Subscribe
    public void onFetchParticipantResult(MucMemberQueryResult result) {
        if (result.groupId == groupId) {
            // Hidden first on every result for this group; only the dissolved or removed branch
            // shows it again.
            findViewById(R.id.member_empty_view).setVisibility(View.GONE);

            // Only the SUCESS status fills the grid. A successful result with null members clears
            // the adapter and passes false for the add-member option, whatever allowAddMember
            // holds.
            if (result.status == MucMemberQueryStatus.SUCESS) {
                if (result.members != null) {
                    participantAdapter.setMembers(result.members, allowAddMember);

                    if (result.members.size() == 0) {
                        titleBar.setTitleText(getString(R.string.group_detail_title));
                    } else {
                        titleBar.setTitleText(getString(R.string.group_detail_title) + "(" + result.members.size() + "人" + ")");
                    }

                    selectedIds.clear();
                    for (ChatMember info : result.members) {
                        selectedIds.add(info.joinTs);
                    }
                } else {
                    titleBar.setTitleText(getString(R.string.group_detail_title));
                    participantAdapter.setMembers((List<ChatMember>) null, false);
                    selectedIds.clear();
                }
            } else {
                titleBar.setTitleText(getString(R.string.group_detail_title));
                // With a known connection state other than AUTHENTICATE_SUCCESS the text is
                // legality_failure. With no state seen yet, or an authenticated one, it is
                // failure_to_obtain.
                if (result.status == MucMemberQueryStatus.ERROR) {
                    if (connectionState != null && connectionState.getConnectState() != ConnectState.AUTHENTICATE_SUCCESS) {
                        emptyView.setText(R.string.legality_failure);
                    } else {
                        emptyView.setText(R.string.failure_to_obtain);
                    }
                } else if (result.status == MucMemberQueryStatus.GROUP_DISSOLVE || result.status == MucMemberQueryStatus.REMOVED) {
                    selectedIds.clear();
                    emptyView.setText(R.string.dissolve_group_hint);

                    //禁用所有点击
                    footView.findViewById(R.id.group_name_into).setEnabled(false);
                    footView.findViewById(R.id.notify_setting).setEnabled(false);
                    footView.findViewById(R.id.top_setting).setEnabled(false);
                    footView.findViewById(R.id.permanent).setEnabled(false);
                    footView.findViewById(R.id.group_desc_into).setEnabled(false);

                    //隐藏二维码
                    footView.findViewById(R.id.qrcode).setEnabled(false);
                    footView.findViewById(R.id.qrcode).setVisibility(View.GONE);
                    footView.findViewById(R.id.qrcode_view_line).setVisibility(View.GONE);

                    footView.findViewById(R.id.line_desc).setVisibility(View.GONE);
                    findViewById(R.id.member_empty_view).setVisibility(View.VISIBLE);

                    //隐藏群管理、退出、解散入口
                    footView.findViewById(R.id.group_list_in).setVisibility(View.GONE);
                    footView.findViewById(R.id.line_manager).setVisibility(View.GONE);
                    footView.findViewById(R.id.leave).setVisibility(View.GONE);
                    footView.findViewById(R.id.dissolve).setVisibility(View.GONE);
                    participantAdapter.clearAll();
                }
            }
        }
    }

    /**
     * Group vcard read in onStart. It may be null when vcardController holds none, which is why
     * the description click checks it.
     */
    GroupVcard vcard;

    /**
     * Fills the footer's description and name from a group vcard. An empty note hides the
     * description row entirely, and an empty name shows the fallback "未命名".
     */
    private void updateHeader(GroupVcard vcard) {

        TextView tv = (TextView) footView.findViewById(R.id.group_desc_detail);
        if (!TextUtils.isEmpty(vcard.getNote())) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(vcard.getNote());
        } else {
            tv.setVisibility(View.GONE);
        }

        TextView nameText = (TextView) footView.findViewById(R.id.group_name);
        if (nameText != null) {
            if (!TextUtils.isEmpty(vcard.getName())) {
                nameText.setText(vcard.getName());
            } else {
                nameText.setText("未命名");
            }
        }

    }

    /**
     * Each grid position maps to a long from the adapter. Real member ids open a profile or, while
     * the adapter is expanded, are removed. The values -1, -2, -3, -4 and 0 are checked before
     * that.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final long item = (Long) participantAdapter.getItem(position);
        // -1 first leaves expanded mode if it is on. Otherwise it opens MUCAddParticipantActivity
        // with selectedIds as exceptList, re-reading "gid" from the intent, so a missing id (0)
        // opens nothing.
        if (item == -1) {
            if (participantAdapter.getExpanded()) {
                participantAdapter.setExpanded(false);
            } else {
                long mucId = getIntent().getLongExtra("gid", 0);

                if (mucId != 0) {
                    Intent intent = new Intent(this, MUCAddParticipantActivity.class);
                    intent.putExtra("from", 2);
                    intent.putExtra("gid", mucId);
                    intent.putExtra("exceptList", selectedIds);
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.slide_bottom_top, android.R.anim.fade_out);
                }
            }
        } else if (item == -2) {
            if (participantAdapter.getExpanded()) {
                participantAdapter.setExpanded(false);
            } else {
                participantAdapter.setExpanded(true);
            }
        } else if (participantAdapter.getExpanded() && item != -3) {


            if (item == DxContext.getInstance().getUid()) {
                ToastUtils.showToast("你不能删除自己");
            } else {
                long deleteItem = (Long) participantAdapter.getItem(position);
                Set<Long> deleteList = new HashSet<Long>();
                deleteList.add(deleteItem);
                removeParticipants(deleteList);
            }

        } else {
            // -3 leaves expanded mode, -4 and 0 do nothing, and any other value is sent to
            // ProfileActivity as "uid".
            if (item == -3) {
                participantAdapter.setExpanded(false);
            } else {
                if (item == -4 || item == 0) {
                    return;
                }

                Intent intent = new Intent(this, ProfileActivity.class);
                intent.putExtra("uid", item);
                startActivity(intent);
            }
        }
    }

    /**
     * Permission flags start as true and the QR code as off. onStart and onQueryRoonLimit
     * overwrite each one only when its limit key is present.
     */
    private boolean allowAddMember = true;
    private boolean allowUpdateName = true;
    private boolean allowUpdateIntro = true;
    private boolean qrCodeEnabled = false;
    /**
     * Set from the "query" extra; when true, onCreate skips the initial fetch request.
     */
    private boolean fromQuery = false;

    /**
     * Dispatches footer clicks by view id. Toggles read the checkbox, log the inverted value, post
     * the new setting and flip the checkbox at once, without waiting for a result. Failures
     * surface only as toasts from onSetConfigurationResult or the room result handlers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            ////////////////////////////////////////////////
            // 置顶开关
            ///////////////////////////////////////////////
            case R.id.top_setting:
                boolean status = ((CheckBox) findViewById(R.id.top_setting_check_box)).isChecked();
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_top", String.valueOf(!status));

                setTopEnabled(groupId, !status);
                ((CheckBox) findViewById(R.id.top_setting_check_box)).setChecked(!status);
                break;
            ////////////////////////////////////////////////
            // 消息通知开关
            ////////////////////////////////////////////////
            case R.id.notify_setting:
                boolean notiStatus = ((CheckBox) findViewById(R.id.notify_setting_check_box)).isChecked();

                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_notifiy", String.valueOf(!notiStatus));

                setNotifyEnabled(groupId, !notiStatus);
                ((CheckBox) findViewById(R.id.notify_setting_check_box)).setChecked(!notiStatus);
                break;
            ////////////////////////////////////////////////
            // 搜索聊天记录按钮
            ////////////////////////////////////////////////
            case R.id.search:
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_search");

                Intent intent = new Intent(this, SearchActivity.class);
                // The search is limited to this group through a groupchat ChatIdentity passed
                // under "whoseScope".
                intent.putExtra("categories", 8);

                ChatIdentity identity = new ChatIdentity();
                identity.xId = groupId;
                identity.chatType = ChatType.groupchat;
                intent.putExtra("whoseScope", identity);

                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            // Makes the adapter show all members through showAllItems, and hides the "more" row
            // and two divider lines. No code in this class shows them again.
            case R.id.member_form_shrink:
                participantAdapter.showAllItems(allowAddMember);
                findViewById(R.id.member_form_more).setVisibility(View.GONE);
                findViewById(R.id.line_list).setVisibility(View.GONE);
                findViewById(R.id.line_desc).setVisibility(View.GONE);
                break;
            case R.id.group_name_into:
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_name");

                String role = participantAdapter.getCurrentRole();
                // The "moderator" role may always rename. Any other role, or none, falls back to
                // allowUpdateName.
                if (TextUtils.equals(role, "moderator") ? true : allowUpdateName) {
                    Intent renameIntent = new Intent(this, MUCModifyNameActivity.class);
                    renameIntent.putExtra("gid", groupId);
                    renameIntent.putExtra("roomname", vcardController.getDisplayName(new VcardId(groupId, VcardType.GTYPE)));
                    startActivity(renameIntent);
                } else {
                    ToastUtils.showToast("当前群不可修改群名称");
                }

                break;
            case R.id.group_desc_into:
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_desc");

                role = participantAdapter.getCurrentRole() != null ? participantAdapter.getCurrentRole() : null;
                // Same rule as renaming but using allowUpdateIntro. The current note is passed
                // only when a vcard was read in onStart.
                if (TextUtils.equals(role, "moderator") ? true : allowUpdateIntro) {
                    Intent descriptionIntent = new Intent(this, AddDescriptionActivity.class);
                    descriptionIntent.putExtra("from", 0);
                    descriptionIntent.putExtra("room", groupId);
                    descriptionIntent.putExtra("title", getString(R.string.discuss_group_info));
                    if (vcard != null) {
                        descriptionIntent.putExtra("description", vcard.getNote());
                    }
                    startActivity(descriptionIntent);
                } else {
                    ToastUtils.showToast("当前群不可修改群简介");
                }
                break;
            case R.id.qrcode:
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_view_qrcode");
                Intent qrCodeIntent = new Intent(this, QRCodeShowAndShareActivity.class);
                qrCodeIntent.putExtra("gid", groupId);
                startActivity(qrCodeIntent);
                break;
            case R.id.permanent:

                // permanent is the requested new state, the opposite of the checkbox. Turning it
                // on is always allowed; turning it off is refused for the "employee" role with a
                // dialog naming the room. Example: role "employee" with the box checked gives
                // permanent false, so only the dialog shows and no request is posted.
                boolean permanent = !((CheckBox) findViewById(R.id.permanent_check_box)).isChecked();
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_permanent", String.valueOf(permanent));

                role = participantAdapter.getCurrentRole();

                String roomName = vcardController.getDisplayName(new VcardId(groupId, VcardType.GTYPE));
                if (permanent || !TextUtils.equals(role, "employee")) {
                    setPermanent(groupId, permanent);
                    ((CheckBox) findViewById(R.id.permanent_check_box)).setChecked(permanent);
                } else {
                    new AlertDialog.Builder(this).setMessage(getString(R.string.set_none_permanent_hint, roomName))
                            .setPositiveButton(R.string.that_i_know, null).create().show();
                }
                break;

            case R.id.group_list_in:
                Intent intent1 = new Intent(this, GroupManagerActivity.class);
                intent1.putExtra("gid", groupId);
                startActivity(intent1);
                break;

            case R.id.leave:
                StatisticsTrackerProvider.getInstance().logEvent(this, "chatinfo_exit");

                // A null role defaults to "moderator", so leaving is offered unless the role is
                // exactly "employee", which gets the cannot-exit dialog instead.
                role = participantAdapter.getCurrentRole() != null ? participantAdapter.getCurrentRole() : "moderator";
                if (!TextUtils.equals(role, "employee")) {
                    showExitDialog();
                } else {
                    showCannotExitDialog();
                }
                break;
            case R.id.dissolve:
                // No role is checked here; the destroy request is posted only from the
                // confirmation dialog.
                showDissolveDialog();
                break;
        }

    }

    /**
     * Posts a ConfigEntry keyed "TopDialog" with the group id as a string and "true" or "false".
     * The key must match the one onSetConfigurationResult compares when picking its error toast.
     */
    private void setTopEnabled(long uid, boolean enable) {
        ConfigEntry configEntry = new ConfigEntry();
        configEntry.uid = uid + "";
        configEntry.key = "TopDialog";
        configEntry.value = enable ? "true" : "false";
        backgroundBus.post(configEntry);
    }

    /**
     * Same as setTopEnabled, but with the "notify" key.
     */
    private void setNotifyEnabled(long uid, boolean enable) {
        ConfigEntry configEntry = new ConfigEntry();
        configEntry.uid = uid + "";
        configEntry.key = "notify";
        configEntry.value = enable ? "true" : "false";
        backgroundBus.post(configEntry);
    }

    private void showCannotExitDialog() {
        new AlertDialog.Builder(MUCDetailActivity.this).setMessage(R.string.cannot_exit_group)
                .setPositiveButton(R.string.cannot_exit_confirm, null).create().show();
    }

    /**
     * The LeaveRoomRequest is posted only from the positive button; its outcome arrives in
     * onLeaveRoomResult.
     */
    private void showExitDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.mucsetting_title).setMessage(R.string.exit_group_hint)
                .setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LeaveRoomRequest leave = new LeaveRoomRequest();
                        leave.groupId = groupId;
                        backgroundBus.post(leave);
                    }
                }).setNegativeButton(R.string.action_cancel, null).create().show();
    }

    private void showDissolveDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.mucsetting_title).setMessage(R.string.dissolve_group_confirm)
                .setPositiveButton(R.string.action_remove, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DestroyRoomRequest destroyRoomRequest = new DestroyRoomRequest();
                        destroyRoomRequest.groupId = groupId;
                        backgroundBus.post(destroyRoomRequest);
                    }
                }).setNegativeButton(R.string.action_cancel, null).create().show();
    }

    /**
     * On SUCCESS the screen sets RESULT_OK and finishes. ERROR shows a toast and keeps the screen.
     * The switch has no other case, so any other status does nothing.
     */
    @Subscribe
    public void onDestoryRoomResult(DestroyRoomResult result) {
        if (result.groupId == groupId) {
            switch (result.status) {
                case SUCCESS:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case ERROR:
                    ToastUtils.showToast(MUCDetailActivity.this, R.string.operation_failed);
                    break;

            }
        }
    }

    /**
     * Same handling as onDestoryRoomResult, for leaving the room.
     */
    @Subscribe
    public void onLeaveRoomResult(LeaveRoomResult result) {
        if (result.groupId == groupId) {
            switch (result.status) {
                case SUCCESS:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case ERROR:
                    ToastUtils.showToast(MUCDetailActivity.this, R.string.operation_failed);
                    break;
            }
        }
    }


    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    /**
     * true posts SaveRoomRequest and false posts HideRoomRequest; their answers come to onSaveRoom
     * and onHideRoom.
     */
    private void setPermanent(long id, boolean permanent) {
        if (permanent) {
            SaveRoomRequest request = new SaveRoomRequest();
            request.groupId = id;
            backgroundBus.post(request);
        } else {
            HideRoomRequest request = new HideRoomRequest();
            request.groupId = id;
            backgroundBus.post(request);
        }
    }

    /**
     * On success both room handlers post RefreshRoomEvent to the background bus. On failure they
     * only show a toast, and the checkbox keeps the state onClick already gave it.
     */
    @Subscribe
    public void onHideRoom(HideRoomResult result) {
        if (result.groupId == groupId) {
            if (result.status == ResultStatus.SUCCESS) {
                ToastUtils.showToast(this, R.string.set_permanent_success);
                backgroundBus.post(new RefreshRoomEvent());
            } else {
                ToastUtils.showToast(this, R.string.set_permanent_failed);
            }
        }
    }

    @Subscribe
    public void onSaveRoom(SaveRoomResult result) {
        if (result.groupId == groupId) {
            if (result.status == ResultStatus.SUCCESS) {
                ToastUtils.showToast(this, R.string.set_discuss_disappearty_success);
                backgroundBus.post(new RefreshRoomEvent());
            } else {
                ToastUtils.showToast(this, R.string.set_discuss_disappearty_failed);
            }
        }
    }

    /**
     * Not filtered by group: any ConfigUpdateResult on the bus shows a toast here. ERROR results
     * show a key-specific failure text for "TopDialog" or "notify" and nothing for other keys.
     * Every non-ERROR result shows set_success.
     */
    @Subscribe
    public void onSetConfigurationResult(ConfigUpdateResult entry) {
        if (entry != null) {
            if (entry.resultCode == ResultStatus.ERROR) {
                if (TextUtils.equals("TopDialog", entry.key)) {
                    ToastUtils.showToast(this, R.string.set_top_chatlist_failed);
                } else if (TextUtils.equals("notify", entry.key)) {
                    ToastUtils.showToast(this, R.string.set_discuss_disable_notify_failed);
                }
            } else {
                ToastUtils.showToast(this, R.string.set_success);
            }
        }
    }

}
