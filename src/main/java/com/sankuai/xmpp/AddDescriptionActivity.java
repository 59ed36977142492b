/*
 * Lets the user type a group description against a live remaining-character counter, then either
 * saves it to an existing room or hands it back to the caller. onCreate reads the "from" extra
 * into sourceMode, which sets the length limit and what the confirm button does. afterTextChanged
 * calls updateCounter after every edit. In mode 0, onClick shows progress dialog 0 and posts a
 * ModifyRoomDescriptionRequest on backgroundBus; onModifyDescription receives the result, removes
 * the dialog and finishes on success.
 */
package com.sankuai.xmpp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.views.FullWidthLengthEditView;

import unnamed.ActivityTitleBar;
import unnamed.ModifyRoomDescriptionResult;
import unnamed.Subscribe;
import unnamed.ModifyRoomDescriptionRequest;

public class AddDescriptionActivity extends BaseFragmentActivity implements
        TextWatcher, View.OnClickListener {
    private ActivityTitleBar titleBarHelper;
    // 0: edit the description of an existing room; 1: return the description to the caller
    int sourceMode;
    FullWidthLengthEditView descriptionEditView;
    String description;
    /**
     * Both branches of onCreate overwrite this value (100 in mode 0, 50 otherwise); updateCounter
     * subtracts the input length from it.
     */
    private int maxLength = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Defaults to 1 when the extra is missing, so a caller that omits "from" gets return mode
        // with the 50-character limit.
        sourceMode = intent.getIntExtra("from", 1);
        titleBarHelper = new ActivityTitleBar(this);
        titleBarHelper.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddDescriptionActivity.this.finish();
            }
        });
        titleBarHelper.attach();
        setContentView(R.layout.room_info_create_discription);
        titleBarHelper.show();
        String titleText = intent.getStringExtra("title");
        if (titleText != null) {
            titleBarHelper.setTitle(titleText);
        }
        titleBarHelper.setRightText(R.string.sure);
        descriptionEditView = (FullWidthLengthEditView) findViewById(R.id.description_edit_view);
        // Only mode 0 prefills the editor from the "description" extra and raises the limit to
        // 100.
        if (sourceMode == 0) {
            maxLength = 100;
            description = intent.getStringExtra("description");
            if (description != null) {
                descriptionEditView.setText(description);
                // Puts the caret after the prefilled text so typing appends to it.
                descriptionEditView.setSelection(description.length());
                // The counter reflects the prefill at once: if getTextLength reports 30 under the
                // limit of 100, it shows 70.
                updateCounter();
            } else {
                // With nothing to prefill, the counter starts at the full limit, 100, without
                // measuring the empty editor.
                TextView currentLeft = (TextView) findViewById(R.id.ye_residual);
                currentLeft.setText(String.valueOf(maxLength));
            }
            descriptionEditView.setMaxLength(maxLength);
        } else {
            maxLength = 50;
            TextView currentLeft = (TextView) findViewById(R.id.ye_residual);
            currentLeft.setText(String.valueOf(maxLength));
            descriptionEditView.setMaxLength(maxLength);
        }
        // Registered after the prefill, so setText above does not reach afterTextChanged; the
        // counter was set by the explicit call instead.
        descriptionEditView.addTextChangedListener(this);
        // The title bar's right-hand confirm button is the only view routed to onClick.
        titleBarHelper.setRightClickListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        updateCounter();
    }

    @Override
    public void onClick(View v) {
        if (sourceMode == 0) {
            EditText editInput = (EditText) findViewById(R.id.description_edit_view);
            String inputNewDes = editInput.getText().toString();
            showDialog(0);
            ModifyRoomDescriptionRequest request = new ModifyRoomDescriptionRequest();
            // A room id of 0 means the extra is absent, and then no request is posted.
            long roomid = getIntent().getLongExtra("room", 0l);
            if (roomid != 0l) {
                request.groupId = roomid;
                request.description = inputNewDes;
                backgroundBus.post(request);
            }
        } else if (sourceMode == 1) {
            // An empty description is rejected with a toast and the screen stays open.
            if (descriptionEditView.getText() == null || descriptionEditView.getText().length() < 1) {
                Toast.makeText(this, R.string.description_is_null, Toast.LENGTH_SHORT)
                        .show();
            } else {
                Intent intent = new Intent();
                intent.putExtra("description", descriptionEditView.getText().toString());
                // Returns result code 0 with the text under "description".
                setResult(0, intent);
                finish();
            }
        }
    }


    /**
     * Delivered as a bus event; the progress dialog is removed first so it closes whatever the
     * status.
     */
    @Subscribe
    public void onModifyDescription(ModifyRoomDescriptionResult r) {
        removeDialog(0);
        switch (r.status) {
            case SUCCESS:
                // The application context lets the toast outlive this activity, which finishes
                // right after.
                Toast.makeText(getApplicationContext(), R.string.modify_success,
                        Toast.LENGTH_SHORT).show();
                finish();
                break;
            case ERROR:
                // On error the screen stays open with the user's text, so they can confirm again.
                Toast.makeText(this, R.string.modify_failure, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(getString(R.string.waiting_to_reload));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }


    /**
     * Remaining = maxLength minus input length: with limit 50, a length of 49 shows 1 in light
     * gray, while 50 shows 0 and 52 shows -2, both in red.
     */
    private void updateCounter() {
        final TextView currentLeft = (TextView) findViewById(R.id.ye_residual);
        int currentLeftValue = maxLength - getInputLength();
        currentLeft.setText(String.valueOf(currentLeftValue));
        if (currentLeftValue <= 0) {
            currentLeft.setTextColor(Color.RED);
        } else {
            currentLeft.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Uses the view's own getTextLength measure rather than the Editable's length.
     */
    private int getInputLength() {
        return descriptionEditView.getTextLength();
    }
}
