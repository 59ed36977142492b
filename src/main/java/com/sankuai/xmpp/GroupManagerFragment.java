/*
 * Shows four on/off limits for one group and sends each change through the background bus.
 * onActivityCreated reads the group id and posts a QueryRoomLimitsRequest. onStart fills the
 * checkboxes from MucController's stored limits, and the handler for RoomLimitsResult refills them
 * when the query answers. A tap flips the row's checkbox at once and posts a
 * ModifyRoomLimitsRequest. The ModifyRoomLimitsResult handler reports the outcome with a toast and
 * turns the box back on timeout. Both handlers ignore results for other groups.
 */
package com.sankuai.xmpp;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Toast;

import com.google.inject.Inject;

import java.util.HashMap;

import roboguice.inject.InjectView;

import unnamed.MucController;
import unnamed.ModifyRoomLimitsResult;
import unnamed.ModifyRoomLimitsRequest;
import unnamed.QueryRoomLimitsRequest;
import unnamed.RoomLimitsResult;
import unnamed.Subscribe;

public class GroupManagerFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onActivityCreated, which runs before onStart, so onStart and both result handlers
     * compare against the right group.
     */
    private long groupId;

    @InjectView(R.id.am_setting_checkbox)
    private CheckBox amCheckBox;
    @InjectView(R.id.un_setting_checkbox)
    private CheckBox unCheckBox;
    @InjectView(R.id.ui_setting_checkbox)
    private CheckBox uiCheckBox;
    @InjectView(R.id.qc_setting_checkbox)
    private CheckBox qcCheckBox;

    @Inject
    private MucController mucController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View fragmentRootView = inflater.inflate(R.layout.fragment_group_manager, container, false);

        // The rows, not their checkboxes, are the click targets; onClick finds the checkbox inside
        // the clicked row.
        fragmentRootView.findViewById(R.id.transfer_management_setting).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.am_setting).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.un_setting).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.ui_setting).setOnClickListener(this);
        fragmentRootView.findViewById(R.id.qc_setting).setOnClickListener(this);

        // Requires GroupManagerActivity as host; any other activity makes this cast throw
        // ClassCastException.
        GroupManagerActivity activity = (GroupManagerActivity) getActivity();
        activity.getTitleBarController().setTitle(R.string.management);

        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle args = getArguments();
        // The activity stores the id with putLong, so get returns a boxed Long, which is unboxed
        // here.
        groupId = (Long) args.get("gid");

        QueryRoomLimitsRequest queryRoomLimitsRequest = new QueryRoomLimitsRequest();
        queryRoomLimitsRequest.groupId = groupId;
        // The answer arrives later through onQueryRoomLimitsResult.
        backgroundBus.post(queryRoomLimitsRequest);

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Shows whatever limits MucController already holds for the group before the query
        // answers; a null map leaves the checkboxes as they are.
        applyLimits(mucController.getRoomLimits(groupId));
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.transfer_management_setting:
                FragmentActivity activity = getActivity();
                // The transfer row is handed to the host, which swaps in the transfer screen.
                if (activity instanceof ClickCallback)
                    ((ClickCallback) activity).onClick();
                break;

            case R.id.am_setting:
                // The new value is the inverse of the current box; it is posted first and then
                // shown. For example, an unchecked "am" box sends enabled=true and becomes checked
                // without waiting for the result.
                boolean amChecked = !((CheckBox) view.findViewById(R.id.am_setting_checkbox)).isChecked();
                sendLimitChange("am", amChecked);
                ((CheckBox) view.findViewById(R.id.am_setting_checkbox)).setChecked(amChecked);
                break;

            case R.id.un_setting:
                boolean unChecked = !((CheckBox) view.findViewById(R.id.un_setting_checkbox)).isChecked();
                sendLimitChange("un", unChecked);
                ((CheckBox) view.findViewById(R.id.un_setting_checkbox)).setChecked(unChecked);
                break;

            case R.id.ui_setting:
                boolean uiChecked = !((CheckBox) view.findViewById(R.id.ui_setting_checkbox)).isChecked();
                sendLimitChange("ui", uiChecked);
                ((CheckBox) view.findViewById(R.id.ui_setting_checkbox)).setChecked(uiChecked);
                break;

            case R.id.qc_setting:
                boolean qcChecked = !((CheckBox) view.findViewById(R.id.qc_setting_checkbox)).isChecked();
                sendLimitChange("qc", qcChecked);
                ((CheckBox) view.findViewById(R.id.qc_setting_checkbox)).setChecked(qcChecked);
                break;

        }
    }

    /**
     * The key is one of "am", "un", "ui" or "qc", the same strings the result handler and
     * applyLimits match on.
     */
    private void sendLimitChange(String value, boolean limit) {
        ModifyRoomLimitsRequest modifyRoomLimitsRequest = new ModifyRoomLimitsRequest();
        modifyRoomLimitsRequest.groupId = groupId;
        modifyRoomLimitsRequest.limitKey = value;
        modifyRoomLimitsRequest.enabled = limit;
        backgroundBus.post(modifyRoomLimitsRequest);
    }

    @Subscribe
    public void onModifyRoomMemberLimits(ModifyRoomLimitsResult result) {
        // Results for other groups are ignored; value names which limit the result is about.
        if (result.groupId == groupId) {
            if (TextUtils.equals(result.value, "am")) {
                switch (result.status) {
                    // A timeout undoes the immediate change by flipping the box back. Success and
                    // error only show a toast and leave the box as the user set it.
                    case TIMEOUT:
                        amCheckBox.setChecked(!amCheckBox.isChecked());
                        Toast.makeText(getActivity(), "设置超时", Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(result.value, "un")) {
                switch (result.status) {
                    case TIMEOUT:
                        unCheckBox.setChecked(!unCheckBox.isChecked());
                        Toast.makeText(getActivity(), "设置超时", Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(result.value, "ui")) {
                switch (result.status) {
                    case TIMEOUT:
                        uiCheckBox.setChecked(!uiCheckBox.isChecked());
                        Toast.makeText(getActivity(), "设置超时", Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            } else if (TextUtils.equals(result.value, "qc")) {
                switch (result.status) {
                    case TIMEOUT:
                        qcCheckBox.setChecked(!qcCheckBox.isChecked());
                        Toast.makeText(getActivity(), "设置超时", Toast.LENGTH_SHORT).show();
                        break;
                    case SUCCESS:
                        Toast.makeText(getActivity(), "设置成功", Toast.LENGTH_SHORT).show();
                        break;
                    case ERROR:
                        Toast.makeText(getActivity(), "设置失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Subscribe
    public void onQueryRoomLimitsResult(RoomLimitsResult result) {
        // Only a non-null limits map for this group is applied.
        if(result.groupId == groupId)
        {
            if(result.limits!=null)
            {
                applyLimits(result.limits);
            }
        }
    }


    void applyLimits(HashMap<String,Boolean> limits){
        // Defaults when a key is absent: ui and un on, qc and am off. For example, a map holding
        // only {"qc": true} checks ui, un and qc and clears am.
        boolean ui = true,un = true,qc = false,am = false;

        // A null map changes nothing, so the boxes keep their current state.
        if(limits != null)
        {
            if(limits.containsKey("ui"))
            {
                ui = limits.get("ui");
            }
            if(limits.containsKey("un"))
            {
                un = limits.get("un");
            }
            if(limits.containsKey("qc"))
            {
                qc = limits.get("qc");
            }
            if(limits.containsKey("am"))
            {
                am = limits.get("am");
            }

            unCheckBox.setChecked(un);
            uiCheckBox.setChecked(ui);
            qcCheckBox.setChecked(qc);
            amCheckBox.setChecked(am);
        }
    }
}
