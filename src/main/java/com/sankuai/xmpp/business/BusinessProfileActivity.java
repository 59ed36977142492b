/*
 * Hosts a public-account profile screen for the uid and pubId passed as intent extras, and picks
 * ProfileFragment or BusinessProfileFragment from the vcard's flag. onCreate reads any cached
 * vcard from the vcard manager and always requests a fresh one. On a fresh start it installs the
 * fragment the cached flag calls for, or BusinessProfileFragment when nothing is cached.
 * onVcardUpdated takes VcardSaved events for this contact and either pushes the new vcard into the
 * current fragment or swaps in ProfileFragment, then keeps that vcard in profile for routing the
 * next event. goBack ends the screen, first launching the back link from the intent when one is
 * given.
 */
package com.sankuai.xmpp.business;

import com.google.inject.Inject;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.ProfileFragment;
import com.sankuai.xmpp.R;

import unnamed.VcardManager;
import unnamed.PuVcard;
import unnamed.VcardSaved;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardType;
import unnamed.ActivityToolbarHelper;
import unnamed.Subscribe;

public class BusinessProfileActivity extends BaseFragmentActivity {

    @Inject
    private VcardManager vcardController;
    private long uid;
    private long pubId;
    private PuVcard profile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.prepareWindow();
        setContentView(R.layout.activity_single_fragment);
        toolbarHelper.setupTitleBar();
        toolbarHelper.enableBackButton();
        toolbarHelper.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                goBack();
            }
        });
        // Missing extras default to 0, and that id is still built and requested.
        this.uid = getIntent().getLongExtra("uid", 0);
        this.pubId = getIntent().getLongExtra("pubId", 0l);
        VcardId vcardId = new VcardId(pubId, uid, VcardType.PUTYPE, true);
        // The cached copy, if any, decides the first fragment; the request on the next line
        // refreshes it, and the answer comes back through onVcardUpdated.
        profile = (PuVcard) vcardController.getContact(vcardId);
        vcardController.requestVcard(vcardId);
        // After a recreation the fragment manager restores the previous fragment, so a new one is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            if (profile != null) {
                // Flag 0 gets ProfileFragment and flags 1 and 2 get BusinessProfileFragment; a
                // cached vcard with any other flag leaves the content empty. Both fragments
                // receive the full intent extras, so they read the same uid and pubId keys.
                if (profile.getFlag() == 0) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    profileFragment.setArguments(getIntent().getExtras());
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(android.R.id.content, profileFragment, ProfileFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                } else if (profile.getFlag() == 1 || profile.getFlag() == 2) {
                    BusinessProfileFragment businessProfileFragment = new BusinessProfileFragment();
                    businessProfileFragment.setArguments(getIntent().getExtras());
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(android.R.id.content, businessProfileFragment, BusinessProfileFragment.class
                            .getSimpleName());
                    fragmentTransaction.commit();
                }
            } else {
                // With no cached vcard, BusinessProfileFragment is shown first, and its list stays
                // hidden until setProfile delivers data.
                BusinessProfileFragment businessProfileFragment = new BusinessProfileFragment();
                businessProfileFragment.setArguments(getIntent().getExtras());
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(android.R.id.content, businessProfileFragment, BusinessProfileFragment.class
                        .getSimpleName());
                fragmentTransaction.commit();
            }
        }
        toolbarHelper.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        toolbarHelper.setTitle(R.string.profile_title);
    }

    @Subscribe
    public void onVcardUpdated(VcardSaved vcardSaved) {
        VcardBase info = vcardSaved.info;
        if (info != null) {
            // An event must match the id, the vcard type and the owner; updates for other contacts
            // or other vcard types return without touching the screen.
            if (info.getVcardId().getId() != uid) {
                return;
            }
            if (info.getVcardId().getVcardType() != VcardType.PUTYPE) {
                return;
            }
            if (info.getVcardId().getOwnerId() != pubId) {
                return;
            }
            // With a stored vcard, the fragment is only refreshed, never swapped. The choice uses
            // the flag of the stored vcard rather than the incoming one, and the instanceof checks
            // skip the update when the content holds the other fragment type.
            if (profile != null) {
                Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
                if (profile.getFlag() == 0 && f != null && f instanceof ProfileFragment) {
                    ((ProfileFragment) f).bindProfile((PuVcard) vcardSaved.info);
                } else if (profile.getFlag() == 1 || profile.getFlag() == 2) {
                    if (f != null && f instanceof BusinessProfileFragment) {
                        ((BusinessProfileFragment) f).setProfile((PuVcard) vcardSaved.info);
                    }
                }
            } else {
                // With no stored vcard, flag 0 replaces the default BusinessProfileFragment with
                // ProfileFragment, while flags 1 and 2 feed the data into the
                // BusinessProfileFragment added in onCreate.
                PuVcard puVcard = (PuVcard) info;
                if (puVcard.getFlag() == 0) {
                    ProfileFragment profileFragment = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putLong("uid", uid);
                    bundle.putLong("pubId", pubId);
                    // The new fragment reads its uid and pubId from the intent extras, the same
                    // values this activity parsed.
                    profileFragment.setArguments(getIntent().getExtras());
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(android.R.id.content, profileFragment, ProfileFragment.class.getSimpleName());
                    fragmentTransaction.commit();
                } else if (puVcard.getFlag() == 1 || puVcard.getFlag() == 2) {
                    Fragment f = getSupportFragmentManager().findFragmentById(android.R.id.content);
                    if (f != null && f instanceof BusinessProfileFragment) {
                        ((BusinessProfileFragment) f).setProfile((PuVcard) vcardSaved.info);
                    }
                }
            }
            // Stored after the dispatch above, so the next event is routed by this vcard's flag.
            profile = (PuVcard) info;
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        ProgressDialog pg;
        // Dialog ids 2, 3 and 4 each build a progress dialog with its own message; any other id is
        // passed to the superclass.
        switch (id) {
            case 2:
                pg = new ProgressDialog(this, R.style.Theme_Custom_Base_Dialog_alert);
                dialog = pg;
                pg.setMessage(getString(R.string.current_getting_contact_info));
                break;
            case 3:
                pg = new ProgressDialog(this, R.style.Theme_Custom_Base_Dialog_alert);
                dialog = pg;
                pg.setMessage(getString(R.string.r_submitting));
                break;
            case 4:
                pg = new ProgressDialog(this, R.style.Theme_Custom_Base_Dialog_alert);
                dialog = pg;
                pg.setMessage(getString(R.string.current_request_sending_friend));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    void goBack() {
        // backUrl selects the exit path. An empty or absent value just finishes, the literal
        // "back" also just finishes, and any other value is parsed as an intent URI and started
        // before finishing.
        String link = getIntent().getStringExtra("backUrl");
        try {
            if (!TextUtils.isEmpty(link)) {
                if (!TextUtils.equals(link, "back")) {
                    // parseUri throws on malformed text, and the catch below then falls back to a
                    // plain finish.
                    Intent backIntent = Intent.parseUri(link, 0);
                    // Adding CATEGORY_BROWSABLE and clearing the component and selector leave the
                    // target to implicit resolution among browsable activities, and the flag mask
                    // strips every URI permission grant the link carries.
                    backIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    backIntent.setComponent(null);
                    backIntent.setSelector(null);
                    backIntent.setFlags(backIntent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                            | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                            | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                    startActivity(backIntent);
                    finish();
                    // Every exit path applies the same slide animation right after finish.
                    overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
                } else {
                    finish();
                    overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
                }
            } else {
                finish();
                overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        }
    }

    private ActivityToolbarHelper toolbarHelper;
}
