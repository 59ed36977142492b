package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xmpp.login.LoginHelper;

import unnamed.ActivityTitleBar;
import unnamed.PasswordVerifiedResponse;
import unnamed.PasswordVerifyRequest;
import unnamed.Subscribe;

/**
 * Asks for the login password before a protected setting changes. The result is RESULT_OK once
 * the server accepts the password; a wrong one keeps the screen open with the server's message.
 */
public class CheckPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
    private EditText passwordEditText;
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityTitleBar titleBar = new ActivityTitleBar(this);
        titleBar.requestCustomTitle();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_password);
        titleBar.setCustomTitleView();
        titleBar.setTitle(R.string.check_password_title);
        titleBar.showBackButton();
        passwordEditText = (EditText) findViewById(R.id.check_password_input);
        submitButton = (Button) findViewById(R.id.check_password_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String password = passwordEditText.getText().toString();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.check_password_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        submitButton.setEnabled(false);
        PasswordVerifyRequest request = new PasswordVerifyRequest();
        request.uid = DxContext.getInstance().getUid();
        request.xsid = DxContext.getInstance().getToken();
        request.password = password;
        backgroundBus.post(request);
    }

    @Subscribe
    public void onPasswordVerified(PasswordVerifiedResponse response) {
        submitButton.setEnabled(true);
        if (response.resCode == 0) {
            // the checked password goes on to the phone change, which asks for it again
            setResult(RESULT_OK, new Intent().putExtra("password", passwordEditText.getText().toString()));
            finish();
        } else {
            Toast.makeText(this, LoginHelper.getErrorMessage(response.resCode, response.msg),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
