package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.MUChatActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.picture.PictureMessageFragment;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.PermissionUtils;

import java.io.File;

import roboguice.RoboGuice;
import roboguice.inject.RoboInjector;

import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.FileBody;
import unnamed.ItemByTime;
import unnamed.PluginSelectionListener;

public class FilePluginInteractFragment extends BaseFragment implements PluginSelectionListener
{
    /**
     * Session the file is sent to; kept in instance state so the chooser result can still find it
     * after recreation.
     */
    private ChatSession dxId;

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
        // The session is stored before the permission check, so a denied check leaves it set but
        // only shows a toast and opens no chooser.
        if (!PermissionUtils.hasPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE"))
        {
            Toast.makeText(getContext(), R.string.permission_hint_storage, Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19)
        {
            intent.setAction(Intent.ACTION_GET_CONTENT);//api 小于 19 找打开文件的应用;
        }
        else
        {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);//api 大于等于 19 找打开文件的应用;
        }
        // CATEGORY_OPENABLE limits the chooser to content that can be opened as a stream, which
        // the later conversion into a File relies on.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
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
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK)
        {
            Uri fileUri = data.getData();
            // A result without a URI is ignored silently.
            if (fileUri != null)
            {
                sendFile(fileUri);
            }
        }
    }

    private void sendFile(Uri fileUri)
    {
        DxLog.logForObject(this, "sendFile fileUri=" + fileUri);
        File file = FileUtils.getFileFromUri(getActivity(), fileUri);
        // A URI that does not resolve to a readable file ends the flow with no dialog or message.
        if (file != null && file.canRead())
        {
            // Size is in bytes; the limit below is 31457280 = 30 × 1024 × 1024, so a file of
            // exactly 31457280 bytes passes and one byte more is rejected.
            final long fileSize = file.length();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // 30 MB limit
            if (fileSize > 31457280L)
            {
                builder.setTitle(R.string.send_file_hint)
                        .setMessage(R.string.file_size_exceed_limit)
                        .setPositiveButton(R.string.sub_alert_dialog_confirm, null)
                        .show();
                return;
            }
            else if (fileSize == 0)
            {
                builder.setTitle(R.string.send_file_hint)
                        .setMessage(R.string.file_size_empty)
                        .setPositiveButton(R.string.sub_alert_dialog_confirm, null)
                        .show();
                return;
            }
            else
            {
                // The confirmation body lists the file name and its human-readable size from
                // FileUtils.formatFileSize.
                builder.setMessage("文件名称:\n" + file.getName()
                        + "\n文件大小:\n" + FileUtils.formatFileSize(fileSize));
            }

            // The title and buttons are set only on the accepting path, because both rejection
            // branches have already shown their own dialog and returned.
            builder.setTitle(R.string.send_file_confirm);
            builder.setPositiveButton(R.string.sub_alert_dialog_send,
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // The file is sent only when the user taps Send; Cancel closes the
                            // dialog and nothing is sent.
                            sendFileMessage(file);
                        }
                    });
            builder.setNegativeButton(R.string.sub_alert_dialog_cancel, null);
            builder.show();

        }
    }

    private void sendFileMessage(File file)
    {
        // Images go through the picture flow, other files are sent as file messages
        String fileType = FileUtils.getMimeTypeFromFile(file);
        // A null MIME type is not treated as an image, so such files go out as file messages.
        if (null != fileType && fileType.startsWith("image"))
        {
            Intent intent = new Intent();
            // Marks the picture as original size using the same use_original_image extra that
            // PhotoPluginInteractFragment reads from its results.
            intent.putExtra("use_original_image", true);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            RoboInjector injector = RoboGuice.getInjector(getActivity());
            // Gets the PictureMessageFragment through the RoboGuice injector of the host activity
            // and passes it the image and the current session.
            PictureMessageFragment fragment = injector.getInstance(PictureMessageFragment.class);
            fragment.handleIntent(intent, dxId);
        }
        else
        {
            ItemByTime entity = new ItemByTime();
            entity.entry = new ChatMessage();
            entity.entry.setId(dxId);

            FileBody fileBody = new FileBody();
            // The cast to int is lossless here, because sendFile lets through only files of at
            // most 31457280 bytes.
            fileBody.setSize((int)file.length());
            fileBody.setPath(file.getPath());
            fileBody.setName(file.getName());
            // The format may be null when no MIME type could be found for the file.
            fileBody.setFormat(fileType);

            // File messages are marked with direction 8.
            entity.entry.setDirection(8);
            entity.entry.setBody(fileBody);

            // Group name is added only for group chats hosted in an MUChatActivity.
            if (null != dxId && ChatType.groupchat == dxId.getChatType()
                    && getActivity() instanceof MUChatActivity)
            {
                MUChatActivity activity = (MUChatActivity)getActivity();
                entity.entry.setExtra(activity.getGroupName());
            }

            backgroundBus.post(entity);
        }
    }
}
