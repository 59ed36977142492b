/*
 * Screen for logging in with an SMS verify code, built on PhoneVerifyCodeActivity. It prefills the
 * last account, may request a code automatically, and on submit posts a LoginInfoRequest carrying
 * the code as the password to the background bus. A successful HttpLoginResponse saves the account
 * to history, caches uid, xsid and token, and posts a LoginEvent. The later AUTHENTICATE_SUCCESS
 * StateMessage then opens MainActivity, optionally with password setting stacked on top. Failures
 * reset the button and show a toast.
 */
package com.sankuai.xmpp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLog;

import unnamed.ConnectState;
import unnamed.LoginEvent;
import unnamed.LoginInfoRequest;
import unnamed.HttpLoginResponse;
import unnamed.LoginType;
import unnamed.PasswordSetType;
import unnamed.Subscribe;
import unnamed.StateMessage;
import unnamed.VerifyCodeResponse;
import unnamed.VerifyCodeType;

public class SmsLoginActivity extends PhoneVerifyCodeActivity {

    /**
     * True only when the code was requested automatically in onCreate. In that case
     * navigateAfterLogin skips the password setting screen.
     */
    private boolean autoSendCode = false;

    /**
     * loginToken and userId come from the last successful HTTP login and are reused by submit when
     * the code is unchanged.
     */
    private String loginToken;
    private long userId;

    /**
     * Token from the HTTP login, handed to PasswordSettingActivity.
     */
    private String pwdToken;

    /**
     * Code that produced the last successful HTTP login, which submit compares with the current
     * code.
     */
    private String lastVerifiedCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.login_using_verify_code);

        nextButton.setText(getString(R.string.login_cn));

        // Runs before the auto-request check, so a restored phone is already in the input when the
        // code button's enabled state is read.
        fillSavedAccount();

        // 只有在获取验证码按钮可用的时候，才自动获取验证码
        if (getIntent().getBooleanExtra("autoQuestCode", false) && this.getCodeButton.isEnabled()) {
            getCodeButton.performClick();
            autoSendCode = true;
        }
    }

    @Override
    protected VerifyCodeType getVerifyType() {
        return VerifyCodeType.verifyCode_login;
    }

    @Override
    protected void submit() {
        // 分两种情况，一是验证码与上次验证码相同，直接登录,否则用验证码重新发起登录请求
        nextButton.setEnabled(false);
        // Resubmitting the code that already passed the HTTP step skips that step and posts only a
        // LoginEvent with the cached uid and xsid.
        if (TextUtils.equals(lastVerifiedCode, verifyCode)) {
            sendLoginRequest(userId, loginToken);
        } else {
            loginByVerifyCode();
        }
    }

    private void loginByVerifyCode() {
        nextButton.setText(R.string.login_processing);

        LoginInfoRequest request = new LoginInfoRequest();
        request.phone = phone;
        request.interCode = phoneCode;
        request.password = verifyCode;
        request.date = System.currentTimeMillis();

        request.loginType = LoginType.BY_VERIFY_CODE;
        backgroundBus.post(request);
    }

    private void sendLoginRequest(long uid, String xsid) {
        nextButton.setText(R.string.btn_login);

        LoginEvent event = new LoginEvent();
        event.account = xsid;
        event.uid = uid;
        backgroundBus.post(event);
    }

    @Subscribe
    public void onHttpLoginRes(final HttpLoginResponse cmd) {
        if (cmd.resCode == 0) {
            LoginHelper.saveLastLoginWithHistory(this, phone, phoneCode, true);

            // Recorded only on success, so a failed code is always sent through the HTTP step
            // again.
            lastVerifiedCode = codeInput.getText().toString();

            pwdToken = cmd.token;
            userId = cmd.uid;
            loginToken = cmd.xsid;

            sendLoginRequest(cmd.uid, cmd.xsid);
        } else {
            // The button is re-enabled only when the inputs are complete.
            nextButton.setText(R.string.login_cn);
            nextButton.setEnabled(isInputComplete());
            Toast.makeText(this, LoginHelper.getErrorMessage(cmd.resCode, cmd.msg), Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onLoginStateChanged(StateMessage stateMessage) {
        if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_SUCCESS) {
            DxLog.logForObject(this, "==========onStateChanged======login success======");

            // Records the login time and navigates only if DxContext also reports an authenticated
            // session.
            if (DxContext.getInstance().isAuthenticated()) {
                ChatTimeUtils.setChatListLoginTime(this, System.currentTimeMillis(), ChatTimeUtils.getLastMsgTime(getApplicationContext()));
                navigateAfterLogin();
            }
        } else if (stateMessage.getConnectState() == ConnectState.AUTHENTICATE_FAIL) {
            // Authentication failure resets the button the same way as an HTTP failure.
            nextButton.setText(R.string.login_cn);
            nextButton.setEnabled(isInputComplete());
            Toast.makeText(this, R.string.login_failed, Toast.LENGTH_SHORT).show();
        }
    }

    private void navigateAfterLogin() {
        final Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.finish");

        // startActivities stacks PasswordSettingActivity above MainActivity, so backing out of
        // password setting lands on the main screen. The LOGIN reason, phone, zone and pwdToken go
        // along with it.
        if (!autoSendCode) {
            startActivities(new Intent[]{
                    intent,
                    new Intent(this, PasswordSettingActivity.class)
                            .putExtra("password_set_reason", PasswordSetType.LOGIN)
                            .putExtra("phone", phone)
                            .putExtra("phone_code", phoneCode)
                            .putExtra("pwd_token", pwdToken)
            });
        } else {
            startActivity(intent);
        }
        // Finishing removes the login screen from the back stack.
        finish();
        overridePendingTransition(R.anim.dx_activity_in, R.anim.dx_activity_out);
    }

    @Subscribe
    public void onVerifyCodeRes(final VerifyCodeResponse cmd) {
        // 0 needs no action, 12 offers registration through a dialog, and every other code toasts
        // the mapped error message.
        switch (cmd.resCode) {
            case 0:
                break;
            case 12:
                showRegisterDialog(phone, phoneCode);
                break;
            default:
                Toast.makeText(this, LoginHelper.getErrorMessage(cmd.resCode, cmd.msg), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    private void showRegisterDialog(final String phone, final String phoneCode) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_register)
                .setMessage(R.string.phone_not_registed)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the phone and zone on so the registration screen can use them.
                        Intent intent = new Intent(SmsLoginActivity.this, RegisterActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("phone_code", phoneCode);
                        startActivity(intent);
                    }
                }).setNegativeButton(R.string.cancel, null)
                .setCancelable(true)
                .create().show();
    }

    /**
     * 恢复用户上次登录使用的手机号和国家代码
     */
    private void fillSavedAccount() {
        // Index 1 holds the phone and index 0 the zone, matching getLastLoginAccount; focus moves
        // to the code input.
        String[] prevAccount = LoginHelper.getLastLoginAccount(this);
        if (prevAccount != null) {
            phoneInput.setText(prevAccount[1]);
            codeInput.requestFocus();
            countryCodeText.setText(prevAccount[0]);
        }
    }

}
