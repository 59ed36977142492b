/*
 * Turns the message helper feature on and off and opens the message box. onCreate draws the
 * enabled or disabled state from configController. The toggle posts a ConfigEntry with key
 * "MsgHelp", uid -1000 and value "true" or "false" on the background bus; disabling asks for
 * confirmation first, while enabling is sent at once. The screen is redrawn only when a successful
 * ConfigUpdateResult comes back, following the value it carries, and errors or timeouts only show
 * a toast.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;

import roboguice.inject.InjectView;

import unnamed.ActivityTitleBar;
import unnamed.ConfigController;
import unnamed.ConfigEntry;
import unnamed.ConfigUpdateResult;
import unnamed.Subscribe;

/**
 * 消息助手
 */
public class MessageHelperActivity extends BaseFragmentActivity implements View.OnClickListener {

    @InjectView(R.id.toggle_msghelp_button)
    Button toggleButton;

    @InjectView(R.id.msg_helper_status_text)
    TextView statusText;

    @InjectView(R.id.msg_helper_status_icon)
    ImageView statusIcon;

    @Inject
    ConfigController configController;

    @InjectView(R.id.helper_layout)
    LinearLayout helpLayout;

    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.init();

        setContentView(R.layout.activity_msg_helper);

        titleBar.initLeftIcon();
        titleBar.setLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.hideRightArea();
        titleBar.setTitle(R.string.b_msg_helper_title);

        // The first state comes from the stored setting, not from a request.
        if (configController.isMsgHelperEnabled()) {
            showEnabledState();
        } else {
            showDisabledState();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_box_entry:
                // Opens the list of chats routed into the helper.
                startActivity(new Intent(this, MessageBoxActivity.class));
                break;
            case R.id.toggle_msghelp_button:
                // Turning the feature off needs a confirmation; turning it on is sent right away.
                if (configController.isMsgHelperEnabled()) {
                    new AlertDialog.Builder(this)
                        .setMessage("确定要停用该功能")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The view is not changed here; it changes only when the result
                                // arrives in onMsgHelperStatusResult.
                                sendHelperStatus("false");
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                } else {
                    sendHelperStatus("true");
                }
                break;
        }
    }

    private void showEnabledState() {
        showCommonViews();
        toggleButton.setBackgroundResource(R.drawable.b_red_btn);
        toggleButton.setText(R.string.b_msg_helper_disable_toggle);

        statusText.setText(R.string.b_msg_helper_status_enabled);
        statusIcon.setBackgroundResource(R.drawable.ic_helper_enabled);
        helpLayout.setVisibility(View.VISIBLE);
    }

    private void showDisabledState() {
        // Makes every view visible first, so the helper layout must be hidden after this call;
        // calling it last would show the layout again.
        showCommonViews();
        toggleButton.setBackgroundResource(R.drawable.b_green_btn);
        toggleButton.setText(R.string.b_msg_helper_enable_toggle);

        statusText.setText(R.string.b_msg_helper_status_disabled);
        statusIcon.setBackgroundResource(R.drawable.ic_helper_disabled);
        // The helper layout is visible only in the enabled state.
        helpLayout.setVisibility(View.GONE);
    }

    private void showCommonViews() {
        toggleButton.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.VISIBLE);
        statusIcon.setVisibility(View.VISIBLE);
        helpLayout.setVisibility(View.VISIBLE);
    }

    final void sendHelperStatus(String helperStatus) {
        ConfigEntry configEntry = new ConfigEntry();
        configEntry.key = "MsgHelp";
        // The uid is sent as the string "-1000".
        configEntry.uid = String.valueOf(-1000);
        configEntry.value = helperStatus;
        backgroundBus.post(configEntry);
    }

    @Subscribe
    public void onMsgHelperStatusResult(ConfigUpdateResult event) {
        switch (event.resultCode) {
            case SUCCESS:
                // On success the screen follows the value in the reply: "true" shows the enabled
                // state, and any other value, including null, shows the disabled one.
                if (TextUtils.equals(event.value, "true")) {
                    showEnabledState();
                } else {
                    showDisabledState();
                }
                break;
            case ERROR:
                Toast.makeText(this, getString(R.string.b_set_msghelper_error),
                    Toast.LENGTH_SHORT).show();
                break;
            case TIMEOUT:
                Toast.makeText(this, getString(R.string.b_set_msghelper_timeout_hint),
                    Toast.LENGTH_SHORT).show();
                // Result codes other than these three cases leave the screen unchanged.
                break;
        }
    }

}
