package com.sankuai.xmpp;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xmpp.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import unnamed.SendImagesRequest;
import unnamed.ChatSession;
import unnamed.ImageBody2;

/**
 * Shows a picture just taken (extra "picture_uri") for the chat in extra "dx_id". Send posts it to
 * the chat as one image message, the same event the photo plugin posts; cancel drops it.
 */
public class UploadPictureActivity extends BaseFragmentActivity implements View.OnClickListener {

    private Uri pictureUri;
    private ChatSession chatSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_picture);
        pictureUri = getIntent().getParcelableExtra("picture_uri");
        chatSession = (ChatSession) getIntent().getSerializableExtra("dx_id");
        if (pictureUri == null || chatSession == null) {
            finish();
            return;
        }
        ImageView imageView = (ImageView) findViewById(R.id.upload_picture_image);
        imageView.setImageBitmap(ImageUtils.loadSampledBitmap(this, pictureUri, 640, 1000));
        findViewById(R.id.upload_picture_send).setOnClickListener(this);
        findViewById(R.id.upload_picture_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.upload_picture_send) {
            ImageBody2 body = new ImageBody2();
            body.localPath = pictureUri.getPath();
            List<ImageBody2> bodies = new ArrayList<ImageBody2>();
            bodies.add(body);
            SendImagesRequest event = new SendImagesRequest();
            event.account = chatSession;
            event.attendees = bodies;
            backgroundBus.post(event);
        }
        finish();
    }
}
