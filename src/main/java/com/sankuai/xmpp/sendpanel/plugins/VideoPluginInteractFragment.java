/*
 * Records a video in RecordVideoActivity and sends it as a video message, asking first when the
 * device is not on Wi-Fi. selectItem stores the session, passes it to the recorder as the "dxId"
 * extra and starts it with the stored request code. onActivityResult builds a VideoBody from the
 * returned extras and checks the network. With no network it only shows a toast. On a non-Wi-Fi
 * connection confirmVideoSend shows a dialog whose Send button calls sendVideo. On Wi-Fi it calls
 * sendVideo at once. sendVideo wraps the body in a ChatMessage inside an ItemByTime and posts it
 * on this class's injected AsyncEventBus.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import com.google.inject.Inject;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.RecordVideoActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;

import unnamed.AsyncEventBus;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;
import unnamed.VideoBody;

public class VideoPluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Protected session field, saved and restored through instance state like the other plugins.
     */
    protected ChatSession dxId;

    private int requestCode;
    private final String dxIdKey = "dx_id";
    /**
     * Declaring backgroundBus here hides the inherited field of that name that the sibling plugins
     * post to, so this class posts on its own injected AsyncEventBus.
     */
    @Inject
    protected AsyncEventBus backgroundBus;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.containsKey(dxIdKey))
        {
            dxId = (ChatSession)savedInstanceState.getSerializable(dxIdKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (null != dxId)
        {
            outState.putSerializable(dxIdKey, dxId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void selectItem(final ChatSession dxId)
    {
        DxLog.logMessage("VideoPluginInteractFragment", "onPluginClick dxId : " + dxId);

        this.dxId = dxId;

        Intent intent = new Intent(getActivity(), RecordVideoActivity.class);
        // The recorder gets the session as an extra, in addition to this fragment keeping it.
        intent.putExtra("dxId", dxId);
        startActivityForResult(intent, requestCode);

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Unlike most siblings, a null result intent is checked before its extras are read.
        if (requestCode == this.requestCode && data != null && resultCode == Activity.RESULT_OK)
        {
            VideoBody videoBody = new VideoBody();
            videoBody.videoPath = data.getStringExtra("videoPath");
            videoBody.screenshotPath = data.getStringExtra("screenshotPath");
            // Missing numeric extras default to 0, so an incomplete result still builds a body
            // with zero duration, size or dimensions.
            videoBody.duration = data.getIntExtra("duration", 0);
            // Width and height must be put into the intent as shorts; an extra stored as another
            // type comes back as the default 0.
            videoBody.width = data.getShortExtra("width", (short)0);
            videoBody.height = data.getShortExtra("height", (short)0);
            videoBody.size = data.getIntExtra("size", 0);
            // Without a network the recorded video is dropped after the toast and nothing is
            // queued for later.
            if (!NetworkUtils.isNetworkAvailable(getActivity()))
            {
                Toast.makeText(getActivity(), R.string.no_network, Toast.LENGTH_SHORT).show();
            }
            else
            {
                // Any connected network that is not Wi-Fi goes through the confirmation dialog,
                // and nothing is sent unless the user taps Send.
                if (!NetworkUtils.isWifiConnected(getActivity()))
                {
                    confirmVideoSend(videoBody);
                }
                else
                {
                    sendVideo(videoBody);
                }
            }
        }

    }

    private void confirmVideoSend(final VideoBody videoBody)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.confirm_send_video_without_wifi);
        builder.setPositiveButton(R.string.sub_alert_dialog_send,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        sendVideo(videoBody);
                    }
                });
        // Cancel just closes the dialog, and the video is not sent.
        builder.setNegativeButton(R.string.sub_alert_dialog_cancel, null);
        builder.show();
    }

    /**
     * Package-private and final; both the Wi-Fi path and the dialog's Send button end here.
     */
    final void sendVideo(final VideoBody videoBody)
    {
        ItemByTime item = new ItemByTime();
        ChatMessage chatMessage = new ChatMessage();
        // Video messages are marked with direction 3, and unlike the other plugins no group name
        // is attached.
        chatMessage.setDirection(3);
        chatMessage.setId(dxId);
        chatMessage.setBody(videoBody);
        item.entry = chatMessage;
        backgroundBus.post(item);
    }

    @Override
    public void selectIndex(int index)
    {
        requestCode = index;
    }
}
