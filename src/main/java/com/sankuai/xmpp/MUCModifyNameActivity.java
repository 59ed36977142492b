/*
 * Lets the user rename a group chat, starting from the name passed in the launching intent. After
 * every edit, a counter under the edit box shows how many of the 12 allowed units remain. Saving
 * posts a rename request on the background bus, and the screen closes only when a matching success
 * result comes back. It closes at once if no group id was passed.
 */
package com.sankuai.xmpp;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.views.FullWidthLengthEditView;

import unnamed.ActivityTitleBar;
import unnamed.SaveRoomNameResult;
import unnamed.ModifyRoomNameRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;

public class MUCModifyNameActivity extends BaseActivity implements TextWatcher {

    private long groupId;
    private ActivityTitleBar titleBar;
    private FullWidthLengthEditView nameEdit;

    /**
     * Limit handed to the edit view and the base of the remaining-count display; the counter turns
     * red once the text uses all of it.
     */
    private final int maxLength = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleBar = new ActivityTitleBar(this);
        titleBar.setupWindow();
        setContentView(R.layout.ui_muc_modifyname);
        titleBar.setupTitleBar();
        titleBar.setTitleRes(R.string.dx_title_modify_group_name);
        titleBar.setRightButtonText(R.string.save);
        titleBar.setRightButtonListener(new SaveNameClick(this));

        nameEdit = (FullWidthLengthEditView) findViewById(R.id.edit_muc_name);
        // Without a "gid" extra, groupId keeps its default 0 and the check further down finishes
        // the activity.
        if (getIntent().hasExtra("gid")) {
            groupId = getIntent().getLongExtra("gid", 0);
            String name = getIntent().getStringExtra("roomname");
            if (!TextUtils.isEmpty(name)) {
                nameEdit.setText(name);
                nameEdit.setSelection(name.length());
                // The counter is refreshed by hand here because the TextWatcher is attached only
                // below, so the setText above does not trigger afterTextChanged.
                updateCounter();
            }
        }

        nameEdit.setMaxLength(maxLength);
        nameEdit.addTextChangedListener(this);

        // A group id of 0 means nothing to rename, so the screen closes after setup.
        if (groupId == 0) {
            finish();
        }
    }

    final void saveName() {
        // Looks the same view up again by id instead of using the nameEdit field.
        EditText nameEdit = (EditText) findViewById(R.id.edit_muc_name);
        // Trimming makes a name of only spaces count as empty, so it is rejected with a toast and
        // no request is posted.
        String roomName = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(roomName)) {
            Toast.makeText(this, "请填写群组名称！", Toast.LENGTH_SHORT).show();
            return;
        }
        ModifyRoomNameRequest request = new ModifyRoomNameRequest();
        request.groupId = groupId;
        request.name = roomName;
        // Returns without waiting; the outcome arrives later through onSaveRoomNameResult.
        backgroundBus.post(request);
    }

    @Subscribe
    public void onSaveRoomNameResult(SaveRoomNameResult result) {
        // Results for other groups are ignored, and statuses other than SUCCESS and ERROR leave
        // the screen as it is.
        if (result.groupId == groupId) {
            if (result.status == ResultStatus.SUCCESS) {
                finish();
            } else if (result.status == ResultStatus.ERROR) {
                Toast.makeText(this, "保存群名失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // nothing to do here
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // nothing to do here
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCounter();
    }

    /**
     * Example: 9 units entered gives remain = 12 - 9 = 3 in light gray; 12 units gives 0, shown in
     * red.
     */
    private void updateCounter() {
        TextView txtCounter = (TextView) findViewById(R.id.txt_counter);
        int inputLength = getInputLength();
        int remain = maxLength - inputLength;
        txtCounter.setText(String.valueOf(remain));

        if (remain <= 0) {
            txtCounter.setTextColor(Color.RED);
        } else {
            txtCounter.setTextColor(Color.LTGRAY);
        }
    }

    private int getInputLength() {
        // The count comes from the edit view's own getTextLength rather than from the raw string
        // length.
        return nameEdit.getTextLength();
    }

    /**
     * Static listener that holds the activity in an explicit field and forwards save clicks to
     * saveName.
     */
    private static class SaveNameClick implements View.OnClickListener {
        final MUCModifyNameActivity activity;

        SaveNameClick(MUCModifyNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.saveName();
        }
    }
}
