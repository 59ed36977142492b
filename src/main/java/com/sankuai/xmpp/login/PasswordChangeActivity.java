/*
 * Change-password form whose three fields share one text watcher that toggles the submit button
 * and the clear button for the old password. submitPasswordChange rejects a new password equal to
 * the old one, checks the new password and its confirmation with LoginHelper.validatePassword and,
 * only when valid, posts a ChangePasswordRequest on backgroundBus with the token and uid from
 * DxContext. onChangePasswordRes handles the reply: on success it toasts and closes the screen a
 * second later, otherwise it shows the error message.
 */
package com.sankuai.xmpp.login;

import com.sankuai.xmpp.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.DxContext;

import unnamed.ActivityTitleBar;
import unnamed.ChangePasswordRequest;
import unnamed.ChangePasswordResponse;
import unnamed.Subscribe;

public class PasswordChangeActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener {
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText confirmPasswordEditText;
    private Button submitButton;
    private View clearButton;

    /**
     * Filled on each submit from the three fields.
     */
    private String oldPassword;
    private String newPassword;
    private String confirmPassword;

    private ActivityTitleBar passwordPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordPresenter = new ActivityTitleBar(this);
        passwordPresenter.requestCustomTitle();
        setContentView(R.layout.change_password);
        passwordPresenter.initTitle();
        passwordPresenter.setTitle(R.string.change_password);

        oldPasswordEditText = (EditText) findViewById(R.id.old_password);
        newPasswordEditText = (EditText) findViewById(R.id.new_password);
        confirmPasswordEditText = (EditText) findViewById(R.id.confirm_password);
        submitButton = (Button) findViewById(R.id.submit);
        clearButton = findViewById(R.id.clear_password);

        oldPasswordEditText.addTextChangedListener(this);
        newPasswordEditText.addTextChangedListener(this);
        confirmPasswordEditText.addTextChangedListener(this);

        clearButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_password:
                // Only the old-password field is cleared; the same setText also fires
                // onTextChanged, which reaches the same hidden and disabled state.
                oldPasswordEditText.setText("");
                clearButton.setVisibility(View.GONE);
                submitButton.setEnabled(false);
                break;
            case R.id.submit:
                submitPasswordChange();
                break;
            case R.id.forget_password:
                startActivity(new Intent(this, PasswordForgetActivity.class));
                break;
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The clear button follows the old-password field whichever field changed.
        if (TextUtils.isEmpty(oldPasswordEditText.getText())) {
            clearButton.setVisibility(View.GONE);
        }
        else {
            clearButton.setVisibility(View.VISIBLE);
        }
        // charSequence is the field that just changed; if it is empty submit is disabled at once,
        // otherwise all three fields must be non-empty, e.g. old "a", new "b", confirm "" keeps it
        // disabled.
        if (charSequence.length() <= 0) {
            submitButton.setEnabled(false);
        }
        else if (TextUtils.isEmpty(oldPasswordEditText.getText())
                || TextUtils.isEmpty(newPasswordEditText.getText())
                || TextUtils.isEmpty(confirmPasswordEditText.getText())) {
            submitButton.setEnabled(false);
        }
        else {
            submitButton.setEnabled(true);
        }
    }

    public void afterTextChanged(Editable editable) {
    }

    private void submitPasswordChange() {
        oldPassword = oldPasswordEditText.getText().toString();
        newPassword = newPasswordEditText.getText().toString();
        confirmPassword = confirmPasswordEditText.getText().toString();

        // An unchanged password is refused before validation and nothing is posted.
        if (TextUtils.equals(oldPassword, newPassword)) {
            Toast.makeText(this, getString(R.string.pwd_error_all_same), Toast.LENGTH_SHORT).show();
            return;
        }

        String token = DxContext.getInstance().getToken();
        long uid = DxContext.getInstance().getUid();
        PasswordCheckResult checkResult =  LoginHelper.validatePassword(newPassword, confirmPassword);
        // Only PWD_VALID sends a request; PWD_INPUT_UNEQUAL gets the mismatch message and every
        // other result the generic invalid-password message.
        if(checkResult  == PasswordCheckResult.PWD_VALID){
            ChangePasswordRequest event = new ChangePasswordRequest();
            event.xsid = token;
            event.password = oldPassword;
            event.newPassword = newPassword;
            event.uid = uid;
            backgroundBus.post(event);
        }else {
            if(checkResult == PasswordCheckResult.PWD_INPUT_UNEQUAL){
                Toast.makeText(this, R.string.password_input_unequal, Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(this, R.string.password_invalid, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Subscribe
    public void onChangePasswordRes(ChangePasswordResponse changePasswordResponse) {

        if(changePasswordResponse.resCode == 0){
            Toast.makeText(this, R.string.success,Toast.LENGTH_SHORT).show();
            // After 1000 ms the screen finishes, unless it is already finishing by then.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (!isFinishing()) {
                        finish();
                    }
                }
            }, 1000);
        }else {
            Toast.makeText(this, LoginHelper.getErrorMessage(changePasswordResponse.resCode,changePasswordResponse.msg), Toast.LENGTH_SHORT).show();
        }
    }
}
