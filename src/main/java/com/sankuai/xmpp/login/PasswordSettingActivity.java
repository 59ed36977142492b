/*
 * Lets the user choose a password after a phone number has been verified, and then, depending on
 * the reason passed in the intent, closes, opens the main screen, or logs the new account in. A
 * submit click checks both inputs and posts a SetPasswordRequest on the background bus, and
 * onSetPassword handles the reply. For REGISTER the chain goes on: a LoginInfoRequest is posted,
 * onHttpLogin turns a successful reply into a LoginEvent, and onStateChanged opens the main screen
 * once the connection reports AUTHENTICATE_SUCCESS. The reason, phone, phone code and token read
 * in onCreate are used by every step.
 */
package com.sankuai.xmpp.login;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.sankuai.xmpp.BaseAuthenticatorActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;

import roboguice.inject.InjectView;

import unnamed.AsyncEventBus;
import unnamed.ActivityTitleBar;
import unnamed.ConnectState;
import unnamed.LoginEvent;
import unnamed.LoginInfoRequest;
import unnamed.HttpLoginResponse;
import unnamed.LoginType;
import unnamed.PasswordSetType;
import unnamed.Subscribe;
import unnamed.RecentChatController;
import unnamed.SetPasswordRequest;
import unnamed.SetPasswordResponse;
import unnamed.StateMessage;

public class PasswordSettingActivity extends BaseAuthenticatorActivity implements TextWatcher, View.OnClickListener {

    @InjectView(R.id.passwordInput)
    private EditText passwordInput;

    @InjectView(R.id.confirmInput)
    private EditText confirmInput;

    @InjectView(R.id.submitButton)
    private Button submitButton;

    @InjectView(R.id.clearPasswordButton)
    private View clearPasswordButton;

    @InjectView(R.id.clearConfirmButton)
    private View clearConfirmButton;

    /**
     * Read from the "password_set_reason" extra and used to pick the title, the skip action, and
     * what each response handler does next.
     */
    PasswordSetType reason;

    private String phone;
    private String phoneCode;
    /**
     * Token from the "pwd_token" extra; it goes into the SetPasswordRequest as its token.
     */
    private String pwdToken;

    /**
     * Holds the entered password only after submitPassword runs, and submitRegistration reads it,
     * so registration must follow a password submit.
     */
    private String password;
    private ActivityTitleBar titleBar;
    /**
     * Used to post the delayed navigation after a set-password reply; it is created when the
     * activity is created, so it runs on the main thread.
     */
    private Handler handler = new Handler();

    @Inject
    protected AsyncEventBus backgroundBus;

    @Inject
    protected RecentChatController recentController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.beforeSetContentView();
        // The title bar must be created and given its before and after calls around setContentView
        // before setTitle is called below, because the setTitle override writes into it.
        setContentView(R.layout.password_set);
        titleBar.afterSetContentView();

        this.reason = (PasswordSetType) this.getIntent().getSerializableExtra("password_set_reason");
        if (reason == PasswordSetType.LOGIN) {
            this.setTitle(R.string.title_setPassword);
        } else {
            this.setTitle(R.string.title_resetPassword);
        }
        this.phone = this.getIntent().getStringExtra("phone");
        this.pwdToken = this.getIntent().getStringExtra("pwd_token");
        this.phoneCode = this.getIntent().getStringExtra("phone_code");
        // Only the LOGIN flow gets a skip action, which closes the screen without setting a
        // password.
        if (this.reason == PasswordSetType.LOGIN) {
            titleBar.setActionVisible(true);
            titleBar.setActionText(getString(R.string.jump_password_set));
            titleBar.setActionListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                    overridePendingTransition(R.anim.slide_keep, R.anim.slide_out_right);
                }
            });
        }
        // Submit starts disabled; onTextChanged enables it only once both fields hold text.
        submitButton.setEnabled(false);
        confirmInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
        this.submitButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        clearConfirmButton.setOnClickListener(this);
    }

    /**
     * Takes the password from the first field only; equality with the confirm field has already
     * been checked in onClick. The request carries the reason, so the handling of the same request
     * can depend on whether this is a login, registration or reset.
     */
    private void submitPassword() {
        this.password = passwordInput.getText().toString();

        SetPasswordRequest event = new SetPasswordRequest();
        event.phone = this.phone;
        event.interCode = this.phoneCode;
        event.newPassword = this.password;
        event.token = this.pwdToken;
        event.type = reason;
        backgroundBus.post(event);
    }

    /**
     * Reloads recent chats, opens MainActivity with the login-finish action string, and closes
     * this screen via the superclass finish.
     */
    public void goToMain() {
        recentController.requestReload();
        Intent myIntent = new Intent(PasswordSettingActivity.this, MainActivity.class);
        myIntent.setAction("com.sankuai.xmpp.login.finish");
        startActivity(myIntent);
        super.finish();
        overridePendingTransition(R.anim.slide_keep, R.anim.slide_out_right);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (confirmInput.getText().length() > 0 && passwordInput.getText().length() > 0) {
            submitButton.setEnabled(true);
            clearPasswordButton.setVisibility(View.VISIBLE);
            clearConfirmButton.setVisibility(View.VISIBLE);
        } else {
            if (passwordInput.getText().length() <= 0) {
                clearPasswordButton.setVisibility(View.GONE);
            } else {
                clearPasswordButton.setVisibility(View.VISIBLE);
            }
            if (confirmInput.getText().length() <= 0) {
                clearConfirmButton.setVisibility(View.GONE);
            } else {
                clearConfirmButton.setVisibility(View.VISIBLE);
            }
            submitButton.setEnabled(false);
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Routes titles into the custom title bar instead of the window title.
        titleBar.setTitleText(getString(titleId));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Subscribe
    public void onStateChanged(StateMessage message) {
        // Only a registration waits on the connection state; in the other flows, state changes are
        // ignored here.
        if (reason == PasswordSetType.REGISTER) {
            if (message.getConnectState() == ConnectState.AUTHENTICATE_SUCCESS) {
                DxLog.logForObject(this, "==========onStateChanged======login success======");
                // The state message alone is not trusted; the global context must also report
                // authentication before the main screen opens.
                if (DxContext.getInstance().isAuthenticated()) {
                    // Records the current time as the chat-list login time, together with the last
                    // message time, before leaving for the main screen.
                    ChatTimeUtils.setChatListLoginTime(this, System.currentTimeMillis(), ChatTimeUtils.getLastMsgTime(getApplicationContext()));
                    goToMain();
                }
            } else if (message.getConnectState() == ConnectState.AUTHENTICATE_FAIL) {
                // On failure the button text is restored, and the button is re-enabled only if
                // both fields still hold text.
                submitButton.setText(R.string.btn_setPasswordAndLogin);
                submitButton.setEnabled(this.isInputValid());
                Toast.makeText(PasswordSettingActivity.this, R.string.toast_login_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Logs in with the phone, phone code and the password just set, stamping the request with the
     * current time in milliseconds.
     */
    private void submitRegistration() {
        LoginInfoRequest req = new LoginInfoRequest();
        req.date = System.currentTimeMillis();
        req.password = password;
        req.phone = this.phone;
        req.interCode = this.phoneCode;
        req.loginType = LoginType.BY_PASSWORD;
        backgroundBus.post(req);
    }

    private boolean isInputValid() {
        return passwordInput.getText().length() > 0 && confirmInput.getText().length() > 0;
    }

    @Subscribe
    public void onSetPassword(SetPasswordResponse response) {
        // A result code of 0 means success. What follows depends on the reason: REGISTER goes on
        // to log in, LOGIN just closes, and any other reason shows a toast and opens the main
        // screen after one second.
        if (response.resCode == 0) {
            if (this.reason == PasswordSetType.REGISTER) {
                // The button is disabled while registering so a second submit cannot start another
                // login; onStateChanged or onHttpLogin re-enable it on failure.
                submitButton.setText(R.string.btn_registering);
                submitButton.setEnabled(false);
                LoginHelper.saveLastLoginWithHistory(this, this.phone, this.phoneCode, true);
                submitRegistration();
            } else if (this.reason == PasswordSetType.LOGIN) {
                finish();
            } else {
                Toast.makeText(this, R.string.reset_password_done, Toast.LENGTH_SHORT).show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The one-second delay can outlive the screen, so navigation is skipped if
                        // the activity is already finishing.
                        if (!PasswordSettingActivity.this.isFinishing()) {
                            Intent intent = new Intent(PasswordSettingActivity.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Asks MainActivity for tab index 3; FLAG_ACTIVITY_CLEAR_TOP clears
                            // activities above an existing MainActivity.
                            intent.putExtra("tab_index", 3);
                            startActivity(intent);
                            PasswordSettingActivity.this.finish();
                        }
                    }
                }, 1000);
            }
        } else if (response.resCode == 51 || response.resCode == 50 || response.resCode == 21) {
            Toast.makeText(this, R.string.reset_password_code_timeout, Toast.LENGTH_SHORT).show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null reason would throw here when the switch unboxes the enum; any reason
                    // without a case only closes the screen.
                    switch (PasswordSettingActivity.this.reason) {
                        case LOGIN:
                            startActivity(new Intent(PasswordSettingActivity.this, SmsLoginActivity.class));
                            break;
                        case REGISTER:
                            startActivity(new Intent(PasswordSettingActivity.this, RegisterActivity.class));
                            break;
                        case PWDFORGET:
                            startActivity(new Intent(PasswordSettingActivity.this, PasswordForgetActivity.class));
                            break;
                    }
                    finish();
                }
            }, 1000);

        } else {
            Toast.makeText(PasswordSettingActivity.this, LoginHelper.getErrorMessage(response.resCode, response.msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onHttpLogin(HttpLoginResponse response) {
        // On success the returned uid and xsid are passed on, with the xsid used as the LoginEvent
        // account.
        if (response.resCode == 0) {
            sendLoginRequest(response.uid, response.xsid);
        } else {
            submitButton.setText(R.string.btn_setPasswordAndLogin);
            submitButton.setEnabled(this.isInputValid());
            Toast.makeText(PasswordSettingActivity.this, LoginHelper.getErrorMessage(response.resCode, response.msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void sendLoginRequest(long uid, String account) {
        LoginEvent event = new LoginEvent();
        event.account = account;
        event.uid = uid;
        backgroundBus.post(event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // validatePassword compares the two inputs and checks the password; a mismatch gets
            // its own toast and every other failure shares the invalid-password toast. The
            // keyboard is hidden in every case.
            case R.id.submitButton:
                PasswordCheckResult passwordResult = LoginHelper.validatePassword(passwordInput.getText().toString(), confirmInput.getText().toString());
                if (passwordResult == PasswordCheckResult.PWD_VALID) {
                    submitPassword();
                } else if (passwordResult == PasswordCheckResult.PWD_INPUT_UNEQUAL) {
                    Toast.makeText(this, R.string.toast_confirm_password_not_match, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.toast_invalidpassword, Toast.LENGTH_SHORT).show();
                }
                KeyboardUtils.hideSoftInput(this);
                break;
            case R.id.clearPasswordButton:
                // Clearing a field also fires onTextChanged, which hides that field's clear button
                // and keeps submit disabled.
                submitButton.setEnabled(false);
                passwordInput.setText("");
                break;
            case R.id.clearConfirmButton:
                submitButton.setEnabled(false);
                confirmInput.setText("");
                break;
            default:
                break;
        }

    }

}
