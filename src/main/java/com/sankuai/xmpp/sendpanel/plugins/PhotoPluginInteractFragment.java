package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.UploadPictureActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.PermissionUtils;

import java.util.ArrayList;

import unnamed.SendImagesRequest;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ImageBody2;
import unnamed.PluginSelectionListener;

public class PhotoPluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Shared with subclasses; the camera subclass sets it in its own selectItem and relies on this
     * class to save and restore it.
     */
    protected ChatSession dxId;

    /**
     * Private, so subclasses that start their own activities keep a separate request code.
     */
    private int requestCode;
    private final String dxIdKey = "dx_id";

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
    protected boolean isTrackingEnabled()
    {
        return false;
    }

    @Override
    public void selectItem(ChatSession dxId)
    {
        this.dxId = dxId;
        if (!PermissionUtils.hasPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE"))
        {
            Toast.makeText(getContext(), R.string.permission_hint_storage, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        // Setting the package means only an activity inside this app can handle the pick.
        intent.setPackage(getActivity().getPackageName());
        intent.setType("image/*");//选择图片
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void selectIndex(int index)
    {
        requestCode = index;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // Unlike the sibling plugins, this result is dropped when there is no session to send to.
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK && dxId != null)
        {
            ArrayList<Uri> pictureUris = data
                    .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            // use_original_image and compressed are both optional booleans in the result, and each
            // defaults to false.
            boolean isOriginImage = data.getBooleanExtra("use_original_image", false);
            boolean isCompress = data.getBooleanExtra("compressed", false);

            DxLog.logForObject(this, "send image:" + isOriginImage + "," + isCompress);
            // Ends up as isOriginImage || isCompress: original false and compressed true gives
            // true, and both false gives false.
            isOriginImage = isOriginImage || (isCompress && !isOriginImage);

            SendImagesRequest ai = new SendImagesRequest();
            ArrayList<ImageBody2> bodys = new ArrayList<ImageBody2>();
            // The request targets the session directly, and the images travel as its attendees
            // list.
            ai.account = dxId;
            // All images go out as a single SendImagesRequest event, with one ImageBody2 per URI in
            // the order returned.
            for (Uri pictureUri : pictureUris)
            {
                ImageBody2 imageBody = new ImageBody2();
                imageBody.isSendOriginImage = isOriginImage;
                // Each body records only the URI's path as the local file location.
                imageBody.localPath = pictureUri.getPath();
                // The group name is set on every image body when the chat is a group hosted in an
                // MUChatActivity.
                if (null != dxId && ChatType.groupchat == dxId.getChatType()
                        && getActivity() instanceof MUChatActivity)
                {
                    MUChatActivity activity = (MUChatActivity)getActivity();
                    imageBody.setGroupName(activity.getGroupName());
                }
                bodys.add(imageBody);
            }
            ai.attendees = bodys;
            backgroundBus.post(ai);
        }
    }

    /**
     * Called by CameraPluginInteractFragment after a capture; only the first URI in the list is
     * passed on.
     */
    protected void sendPictures(final ArrayList<Uri> pictureUris)
    {
        Intent intent = new Intent(getActivity(), UploadPictureActivity.class);
        intent.putExtra("picture_uri", pictureUris.get(0));
        intent.putExtra("dx_id", dxId);
        startActivity(intent);
    }
}
