/*
 * Takes a new photo with the system camera and hands it to the inherited picture-sending path.
 * selectItem asks ImageUtils for a fresh output URI and starts ACTION_IMAGE_CAPTURE with that URI
 * as EXTRA_OUTPUT, so the camera writes straight to it. The URI is kept in instance state because
 * the fragment may be recreated while the camera app is in front. onActivityResult checks that the
 * file really exists, asks the media scanner to index it, and passes a one-element list to
 * sendPictures, which opens the upload screen. The capture uses captureRequestCode, set by
 * selectIndex, rather than the parent's private requestCode.
 */
package com.sankuai.xmpp.sendpanel.plugins;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.CollectionUtils;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.ToastUtils;

import unnamed.ChatSession;

public class CameraPluginInteractFragment extends PhotoPluginInteractFragment
{
    /**
     * Output location chosen before the camera starts; it has to outlive the camera round trip to
     * find the picture afterwards.
     */
    private Uri imageUri;
    //图片保存路径
    public static String pictureUriKey = "pictureUri";
    private int captureRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The null check keeps a URI that is already set, so saved state only fills it in after
        // recreation.
        if (imageUri == null && savedInstanceState != null && savedInstanceState.containsKey(pictureUriKey))
        {
            imageUri = savedInstanceState.getParcelable(pictureUriKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (null != imageUri)
        {
            outState.putParcelable(pictureUriKey, imageUri);
        }
    }

    @Override
    public void selectItem(ChatSession dxId)
    {
        this.dxId = dxId;
        // A null URI means no output location could be made, and the user gets the
        // storage-unavailable toast instead of the camera.
        imageUri = ImageUtils.newPictureUri();
        if (imageUri != null)
        {
            try
            {
                Intent cmrCaptureImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cmrCaptureImage.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(cmrCaptureImage, captureRequestCode);
            }
            catch (ActivityNotFoundException ex)
            {
                // Thrown when no app on the device handles the capture intent.
                ToastUtils.showToast(getActivity(), R.string.feature_not_available);
            }
        }
        else
        {
            ToastUtils.showToast(getActivity(), R.string.error_sdcard_not_avaliable);
        }
    }

    @Override
    public void selectIndex(int index)
    {
        captureRequestCode = index;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (requestCode == this.captureRequestCode && resultCode == Activity.RESULT_OK)
        {
            if (null != imageUri)
            {
                // Takes the path part of the URI and checks it on disk, because a cancelled or
                // failed capture can report OK without writing the file.
                String path = imageUri.getSchemeSpecificPart();
                if (!FileUtils.fileExists(path))
                {
                    Toast.makeText(getActivity(), R.string.capture_failed, Toast.LENGTH_SHORT).show();
                    return;
                }
                else
                {
                    String[] paths =
                            {path};
                    String[] mimeTypes =
                            {"image/jpeg", "image/png"};
                    // Scans the new file so that other apps see it; no completion callback is
                    // used.
                    MediaScannerConnection.scanFile(getActivity(), paths, mimeTypes, null);
                }
            }
            else if (data != null && data.getData() != null)
            {
                // Reached only when the stored URI was lost, so the URI returned in the result
                // data is used instead.
                imageUri = data.getData();
            }
            // Wraps the single URI in a list because sendPictures takes a list, although it reads
            // only the first element.
            sendPictures(CollectionUtils.listOf(new Uri[]{imageUri}));
        }
    }
}
