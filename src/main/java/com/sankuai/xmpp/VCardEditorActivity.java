package com.sankuai.xmpp;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import unnamed.ActivityTitleBar;
import unnamed.UserVcard;
import unnamed.VcardType;
import unnamed.VcardUpdate;
import unnamed.VcardUpdateType;

/**
 * Edits the user's own card: the office extension number. Saving sends the change to the vcard
 * controller and closes the screen.
 */
public class VCardEditorActivity extends BaseFragmentActivity {
    private EditText extensionEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final ActivityTitleBar titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vcard_editor);
        titleBar.setCustomTitleView();
        titleBar.setTitle(R.string.vcard_editor_title);
        titleBar.showBackButton();
        titleBar.setRightText(R.string.vcard_editor_save);
        extensionEditText = (EditText) findViewById(R.id.vcard_editor_extension);
        titleBar.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserVcard vcard = new UserVcard(DxContext.getInstance().getUid(), VcardType.UTYPE);
                vcard.setExtension(extensionEditText.getText().toString().trim());
                VcardUpdate update = new VcardUpdate();
                update.info = vcard;
                update.updateType = VcardUpdateType.EXTENSION;
                backgroundBus.post(update);
                finish();
            }
        });
    }
}
