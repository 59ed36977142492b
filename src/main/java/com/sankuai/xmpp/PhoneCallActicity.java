/*
 * Shows the person or public account being called, by name and avatar, while a call request is
 * pending, and closes itself after the call result arrives. The "from" extra selects the mode: a
 * user vcard looked up by uid, a public-account vcard looked up by pubId and bizId, or an
 * immediate finish for any other caller. setupViews reads the vcard synchronously from
 * VcardManager and falls back to the numeric id and a default avatar when none is cached.
 * onPhoneCallResponse then schedules finish on the activity's Handler, after 5 seconds on success
 * or after a toast and 3 seconds on error or timeout.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.CallResultEvent;
import unnamed.Subscribe;
import unnamed.PuVcard;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class PhoneCallActicity extends BaseActivity {
    // 1 for a user profile, 2 for a business (public account) profile
    private int callType = 0;
    private Button closeBtn;
    private long entityId;
    private long publicId;
    private SimpleDraweeView avatarView;
    private TextView nameView;

    @Inject
    private VcardManager vcardController;

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xmpp_phone_call_activity);
        setTitle("");
        Intent intent = getIntent();
        String name = intent.getStringExtra("from");
        // Only these two caller names are accepted; for any other name onCreate returns before
        // setupViews runs.
        if (name.equals("BusinessProfileActivity")) {
            // A missing id extra defaults to 0.
            entityId = intent.getLongExtra("bizId", 0);
            publicId = intent.getLongExtra("pubId", 0);
            callType = 2;
        } else if (name.equals("ProfileActivity")) {
            entityId = intent.getLongExtra("uid", 0);
            callType = 1;
        } else {
            this.finish();
            return;
        }
        setupViews();
    }

    private void setupViews() {
        closeBtn = (Button)findViewById(R.id.phone_call_close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneCallActicity.this.finish();
            }
        });
        nameView = (TextView)findViewById(R.id.phone_call_name);
        avatarView = (SimpleDraweeView)findViewById(R.id.phone_call_avatar);
        switch (callType) {
            case 1:
                UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(entityId, VcardType.UTYPE));
                if (userVcard != null) {
                    // A vcard of type 2 gets a different placeholder drawable when no avatar URL
                    // is present.
                    final boolean isAthenaUser = userVcard.getType() == 2;
                    if (!TextUtils.isEmpty(userVcard.getName())) {
                        nameView.setText(userVcard.getName());
                    }

                    // The email field is parsed as the avatar image URI; when it is empty, a local
                    // placeholder is shown instead.
                    if (TextUtils.isEmpty(userVcard.getEmail())) {
                        avatarView.setImageResource(isAthenaUser ? R.drawable.ic_local_phone_for_farm : R.drawable.avatar_user);
                    } else {
                        avatarView.setImageURI(Uri.parse(userVcard.getEmail()));
                    }
                } else {
                    // With no cached vcard, the raw uid is shown as the name.
                    nameView.setText(String.valueOf(entityId));
                    avatarView.setImageResource(R.drawable.avatar_user);
                }
                break;
            case 2:
                // The public-account vcard is keyed by both the public id and the business id.
                PuVcard puVcard = (PuVcard) vcardController.getContact(new VcardId(publicId, entityId, VcardType.PUTYPE));
                if (puVcard != null) {
                    if (!TextUtils.isEmpty(puVcard.getName())) {
                        nameView.setText(puVcard.getName());
                    }
                    if (TextUtils.isEmpty(puVcard.getEmail())) {
                        avatarView.setImageResource(R.drawable.avatar_user);
                    } else {
                        avatarView.setImageURI(Uri.parse(puVcard.getEmail()));
                    }
                } else {
                    // The fallback shows the business id, not the public id.
                    nameView.setText(String.valueOf(entityId));
                    avatarView.setImageResource(R.drawable.avatar_user);
                }
                break;
        }
    }

    @Subscribe
    public void onPhoneCallResponse(CallResultEvent event) {
        // Each handled status closes the screen after a delay, so the toast or the call screen
        // stays visible briefly; other statuses leave it open.
        switch (event.status) {
            case SUCCESS:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneCallActicity.this.finish();
                    }
                }, 5 * 1000);

                break;
            case ERROR:
                Toast.makeText(this, R.string.ydx_call_fail, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneCallActicity.this.finish();
                    }
                }, 3 * 1000);
                break;
            case TIMEOUT:
                Toast.makeText(this, R.string.ydx_call_no_response, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PhoneCallActicity.this.finish();
                    }
                }, 3 * 1000);
                break;
            default:
                break;
        }
    }
}
