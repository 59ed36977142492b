/*
 * Decodes a source image in the background, scales and center-crops it to a 200 by 200 pixel
 * bitmap, and saves it to the thumbnail file. On success it rebinds the matching visible row
 * through the fragment. The fragment's pendingPaths deduplicates jobs: a source path already
 * present leaves thumbFile null, so execute does nothing. onFinally removes the path once a job
 * ends.
 */
package com.sankuai.xmpp.message.picture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.util.Pair;

import com.sankuai.xm.chatkit.msg.view.ChatPictureMsgView;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.DxLog;

import java.io.File;

import roboguice.util.RoboAsyncTask;

import unnamed.ChatMessage;

class ThumbnailTask extends RoboAsyncTask<Void> {

    final PictureMessageFragment fragment;
    private File thumbFile;
    private File sourceFile;
    private String path;

    @Override
    public Void call() throws Exception {
        return createThumbnail();
    }

    @Override
    protected void onSuccess(Void aVoid) throws Exception {
        bindResult(aVoid);
    }

    /**
     * p is the message uuid used later to find the row.
     */
    protected ThumbnailTask(PictureMessageFragment fragment, Context context, File src, File dst, String p) {
        super(context);
        this.fragment = fragment;
        if (!fragment.pendingPaths.contains(src.getAbsolutePath())) {
            fragment.pendingPaths.add(src.getAbsolutePath());
            thumbFile = dst;
            sourceFile = src;
            path = p;
        }
    }

    @Override
    public void execute() {
        // A null thumbFile marks a duplicate skipped by the constructor.
        if (thumbFile != null) {
            super.execute();
        }
    }

    public Void createThumbnail() {

        // decodeFile returns null for an undecodable file, in which case nothing is saved.
        Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());
        if (bitmap != null) {
            Bitmap thumbBitmap = ThumbnailUtils.extractThumbnail(bitmap, 200, 200);
            if (thumbBitmap != null) {
                ImageUtils.saveBitmapToFile(thumbBitmap, thumbFile.getAbsolutePath());
            }
        }
        return null;
    }

    @Override
    protected void onException(Exception e) throws RuntimeException {
        super.onException(e);
        DxLog.logForObject(this, "suppress thumb exception:" + e.getMessage());
    }

    protected void bindResult(Void result) {
        // Checks the file because decoding or saving may have produced nothing.
        if (thumbFile.exists()) {
            Pair<ChatPictureMsgView, ChatMessage> pair = fragment.findPictureView(path);
            if (pair != null) {
                fragment.bindPictureMsg(pair.first, pair.second);
            }
        }
    }

    @Override
    protected void onFinally() {
        super.onFinally();
        // Runs after success or failure, so a later bind may start a fresh job for the same
        // source.
        fragment.pendingPaths.remove(sourceFile.getAbsolutePath());
    }


}
