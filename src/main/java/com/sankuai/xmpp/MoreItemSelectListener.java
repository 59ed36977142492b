/*
 * Dismisses the action sheet, then acts on the chosen position: 0 saves to the gallery, 1
 * forwards, 2 collects, 3 loads the original and 4 opens the QR decoder. Forwarding copies the
 * picture's URLs, paths, type and origin flag into an ImageBody2. That object goes in the bundle
 * under "content", and the listener starts SelectPeersActivity with the FORWARD action and type
 * "image/url". The other positions call back into PhotoShowFragment's methods or read its
 * localFile.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.sankuai.xmpp.qrcode.QRCodeDecodeActivity;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.views.OnItemSelectListener;

import java.io.File;

import unnamed.ImageBody2;

class MoreItemSelectListener implements OnItemSelectListener {
    final PhotoShowFragment owner;

    MoreItemSelectListener(PhotoShowFragment fragment) {
        owner = fragment;
    }

    @Override
    public void onItemSelected(int position) {
        owner.dialog.dismiss();
        // The sheet is dismissed before any branch runs, so every choice closes it, including
        // positions outside 0 to 4, which do nothing else.
        if (position == 0) {
            owner.saveToGallery();
        } else if (position == 1) {
            // Forwarding needs a message id. Without one, this choice only logs an error and
            // starts no activity.
            if (owner.photoInfo.getId() != null) {
                Intent i = new Intent(owner.getActivity(), SelectPeersActivity.class);
                i.setAction("com.sankuai.xmpp.FORWARD");
                Bundle bundle = new Bundle();
                DxLog.logForObject(this, "====normalUrl : " + owner.photoInfo.normalUrl + ", originUrl : " + owner.photoInfo.originUrl + ", getLocalPath : " + owner.photoInfo.getLocalPath());
                ImageBody2 image = new ImageBody2();
                image.setNormalUrl(owner.photoInfo.normalUrl);
                image.setOriginUrl(owner.photoInfo.originUrl);
                image.setLocalPath(owner.photoInfo.getLocalPath());
                image.setThumbnailUrl(owner.photoInfo.getThumbnailUrl());
                image.setThumbnailPath(owner.photoInfo.getThumbnailPath());
                image.setLocalPath(owner.photoInfo.getLocalPath());
                image.setSendOriginImage(owner.photoInfo.isHashOrigin);
                image.type = owner.photoInfo.getType();
                bundle.putSerializable("content", image);
                bundle.putInt("msg_type", 4);
                i.putExtras(bundle);
                i.setType("image/url");
                owner.startActivity(i);
                return;
            }
            Log.e("PhotoShowFragment", "error message id: " + owner.photoInfo.getId());
        } else if (position == 2) {
            owner.collectPhoto();
        } else if (position == 3) {
            owner.loadOriginal();
        } else if (position == 4) {
            File localFile = owner.localFile;
            // The decoder only opens when the displayed local file still exists. It receives the
            // file's absolute path parsed as a URI.
            if (localFile != null && localFile.exists()) {
                Intent intent = new Intent(owner.getActivity(), QRCodeDecodeActivity.class);
                intent.setData(Uri.parse(localFile.getAbsolutePath()));
                owner.startActivity(intent);
            }
        }
    }
}
