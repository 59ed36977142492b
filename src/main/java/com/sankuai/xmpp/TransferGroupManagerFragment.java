/*
 * Lets a group owner pick one member and hand ownership of the group to them. The group id comes
 * from the "gid" argument; a GetParticipantListRequest is posted, and TransferGroupMemberAdapter
 * is filled when a ParticipantListResult for that group arrives at a @Subscribe handler. Tapping a
 * member selects or clears them, and the confirm button and title follow the selection. Confirming
 * posts a TransferManagerRequest, and a progress dialog stays up until TransferManagerResult
 * reports success, timeout or failure. The host must be GroupManagerActivity, whose title bar and
 * fragment tags are used.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import unnamed.ActivityTitleBar;
import unnamed.TransferManagerResult;
import unnamed.Subscribe;
import unnamed.GetParticipantListRequest;
import unnamed.ParticipantListResult;
import unnamed.ResultStatus;
import unnamed.TransferManagerRequest;
import unnamed.VcardManager;

public class TransferGroupManagerFragment extends BaseFragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Id of the chosen member, where 0 means none; transferBtn ignores clicks while it is 0.
     */
    long selectedUserId = 0;
    /**
     * Group being managed; a value of 0 skips the participant request.
     */
    long groupId;
    private TransferGroupMemberAdapter adapter;
    private ActivityTitleBar titleBar;
    private Button confirmButton;

    ProgressDialog progressDialog;

    @Inject
    VcardManager vcardController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {//Transfer Owner
        View view = inflater
                .inflate(R.layout.fragment_transfer_group_manager, container,
                        false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(this);
        listView.setDivider(null);
        view.findViewById(R.id.transferBtn).setOnClickListener(this);
        view.findViewById(R.id.titlebar_left_btn).setOnClickListener(this);
        confirmButton = (Button) view.findViewById(R.id.transferBtn);

        // The cast fails if the fragment is hosted by any other activity.
        titleBar = ((GroupManagerActivity) getActivity())
                .getTitleBarController();
        titleBar.setTitle(R.string.transfer_owner_label);

        progressDialog = new ProgressDialog(getActivity());
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // "gid" must be present as a Long, because the value is unboxed straight into a long.
        groupId = (Long) getArguments().get("gid");

        adapter = new TransferGroupMemberAdapter(this,
                getActivity());
        listView.setAdapter(adapter);
        if (groupId != 0) {
            GetParticipantListRequest request = new GetParticipantListRequest();
            request.groupId = groupId;
            backgroundBus.post(request);
        }

        super.onActivityCreated(savedInstanceState);
    }

    @Subscribe
    public void transferGroupManagerResult(TransferManagerResult result) {
        // The dialog is dismissed for every outcome. Only success clears the selection and closes
        // the activity; timeout and failure each show their own toast and keep the screen open.
        progressDialog.dismiss();
        if (result.status == ResultStatus.SUCCESS) {
            selectedUserId = 0;
            Toast.makeText(getActivity(), "转移群主成功", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (result.status == ResultStatus.TIMEOUT) {
            Toast.makeText(getActivity(), "转移群主超时", Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(getActivity(), "转移群主失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onGetParticipantReuslt(ParticipantListResult result) {
        // Results carrying another group id are ignored.
        if (result.groupId != groupId) {
            return;
        }
        if (result.members != null) {
        }
        adapter.setMembers(result.members);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_btn:
                // Back clears the selection, shows the group manager fragment again, removes this
                // one and restores that page's title.
                selectedUserId = 0;
                FragmentManager fm = getActivity()
                        .getSupportFragmentManager();
                Fragment groupManagerFragment = fm
                        .findFragmentByTag(GroupManagerActivity.GROUP_MANAGER_FRAGMENT_TAG);
                Fragment transferGroupManagerFragment = fm
                        .findFragmentByTag(GroupManagerActivity.TRANSFER_GROUP_MANAGER_FRAGMENT_TAG);
                FragmentTransaction ft = fm.beginTransaction();
                ft.show(groupManagerFragment);
                ft.remove(transferGroupManagerFragment);
                ft.commit();
                titleBar.setTitle(R.string.group_manager_label);
                break;
            case R.id.transferBtn:
                // No transfer happens without a selected member.
                if (selectedUserId == 0) {
                    return;
                }
                // The request is posted only after the user confirms in this dialog. Its progress
                // dialog stays up until transferGroupManagerResult dismisses it.
                new AlertDialog.Builder(getActivity()).setTitle("是否确认转移群主").setPositiveButton(
                        "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                progressDialog.setMessage("正在处理请求请求");
                                progressDialog.show();
                                TransferManagerRequest request = new TransferManagerRequest();
                                request.groupId = groupId;
                                request.newManagerId = selectedUserId;
                                backgroundBus.post(request);
                            }
                        }).setNegativeButton("取消", null).show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Adapter items are member ids as Long, and the comparison unboxes them. Example: tapping
        // member 42 sets selectedUserId to 42, enables the button and titles the page confirm;
        // tapping 42 again sets it back to 0 and disables the button. notifyDataSetChanged lets
        // the adapter redraw the selection.
        Long item = (Long) adapter.getItem(position);
        if(item == selectedUserId) {
            selectedUserId = 0;
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.selector_button_disable);
            titleBar.setTitle(R.string.transfer_owner_label);
        } else {
            selectedUserId = item;
            confirmButton.setClickable(true);
            titleBar.setTitle(R.string.confirm);
            confirmButton.setBackgroundResource(R.drawable.selector_button_blue);
        }
        adapter.notifyDataSetChanged();
    }
}
