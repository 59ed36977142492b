/*
 * Shows a work card for the signed-in user: account type 0 gets the editable layout, and other
 * types get a read-only layout that is filled from a vCard. In read-only mode, onStart requests
 * the vCard for the current uid. The bus delivers it to vCardUpdated, which fills name, department
 * and avatar only when its id matches that uid.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.sankuai.xmpp.utils.IntentUtils;

import unnamed.ActivityTitleBar;
import unnamed.Subscribe;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;

public class WorkCardActivity extends BaseFragmentActivity {
    private long contactUid;
    /**
     * Set only in onCreate; when true, no vCard is requested and contactUid stays 0, so
     * vCardUpdated ignores every event.
     */
    private boolean editMode;

    private final int imageWidth = 290;
    private final int imageHeight = 290;

    @Inject
    VcardManager vcardController;

    private ActivityTitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.prepare();
        if (DxContext.getInstance().getAccountType() == 0) {
            editMode = true;
            setContentView(R.layout.work_card);
        } else {
            setContentView(R.layout.work_card_other);
        }
        titleBar.setup();
        titleBar.setTitle(R.string.work_card_title);
        titleBar.finishSetup();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!editMode) {
            contactUid = DxContext.getInstance().getUid();
            if (contactUid != 0) {
                vcardController.requestVcard(new VcardId(contactUid, VcardType.UTYPE));
            }
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved vcardGot) {
        // 显示vCard信息
        VcardBase vcardGotBase = vcardGot.info;
        // A zero contactUid means nothing was requested, so the event is skipped.
        if (vcardGotBase != null && contactUid != 0 && vcardGotBase.getVcardId().getId() == contactUid) {
            updateCardView((UserVcard) vcardGot.info);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void updateCardView(UserVcard vcardInfo) {
        String name = vcardInfo.getName();
        String department = vcardInfo.getDepartment();
        if (department != null) {
            // The regex matches one backslash, so "A\B\C" gives three parts and the second, "B",
            // is shown; a department with no backslash leaves the view unchanged.
            String[] departments = department.split("\\\\");
            if (departments != null && departments.length > 1) {
                department = department.split("\\\\")[1];
                ((TextView) findViewById(R.id.dept_name)).setText(department);
            }
        }
        if (name != null) {
            ((TextView) findViewById(R.id.user_name)).setText(name);
        }
        ImageView avatarImageView = (ImageView) findViewById(R.id.avatar);
        // 若有头像，替换头像
        if (vcardInfo == null || IntentUtils.isEmpty(vcardInfo.getPhone())) {
            ((ImageView) findViewById(R.id.avatar)).setImageResource(R.drawable.work_card_default_avatar);
        } else {
            // The vCard's phone value is parsed as the avatar URI; an empty one falls back to the
            // default drawable.
            Uri avatarUri = Uri.parse(vcardInfo.getPhone());
            avatarImageView.setImageURI(avatarUri);
        }
    }
}
