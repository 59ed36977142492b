/*
 * Forgot-password screen built on PhoneVerifyCodeActivity, whose phone, code and input fields it
 * uses. It asks for codes of type verifyCode_password_forget, and submit() posts a
 * VerifyCodeCorrectRequest of type PWDFORGET on backgroundBus. A successful
 * VerifyCodeCorrectResponse opens PasswordSettingActivity with the returned token, phone and
 * country code, while a VerifyCodeResponse with code 12 offers registration instead.
 */
package com.sankuai.xmpp.login;

import com.sankuai.xmpp.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import unnamed.PasswordSetType;
import unnamed.Subscribe;
import unnamed.VerifyCodeCorrectResponse;
import unnamed.ResetType;
import unnamed.VerifyCodeCorrectRequest;
import unnamed.VerifyCodeResponse;
import unnamed.VerifyCodeType;

public class PasswordForgetActivity extends PhoneVerifyCodeActivity {

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setTitle(R.string.forget_password);
        nextButton.setText(R.string.next_step);
        // Prefills the last used account after the base screen has set up its inputs.
        fillSavedAccount();
    }

    @Override
    protected VerifyCodeType getVerifyType() {
        // Tells the base class which kind of verification code to request.
        return VerifyCodeType.verifyCode_password_forget;
    }

    @Override
    protected void submit() {
        // Sends the entered phone, code and country code for checking; the reply arrives in
        // onVerifyCodeCorrectedRes.
        VerifyCodeCorrectRequest event = new VerifyCodeCorrectRequest();
        event.phone = phone;
        event.verifyCode = verifyCode;
        event.interCode = phoneCode;
        event.type = ResetType.PWDFORGET;
        backgroundBus.post(event);
    }

    @Subscribe
    public void onVerifyCodeRes(VerifyCodeResponse verifyCodeResponse) {
        switch (verifyCodeResponse.resCode) {
            // Code 0 needs no action; the user goes on to enter the code.
            case 0:
                break;
            case 12:
                showRegisterPrompt(phone, phoneCode);
                break;
            default:
                Toast.makeText(this, LoginHelper.getErrorMessage(verifyCodeResponse.resCode, verifyCodeResponse.msg), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Subscribe
    public void onVerifyCodeCorrectedRes(VerifyCodeCorrectResponse verifyCodeCorrectResponse ) {
        if(verifyCodeCorrectResponse.resCode == 0){
            //验证码校验成功，跳转到设置密码页面
            Intent intent = new Intent(this, PasswordSettingActivity.class);
            // The token from the reply, the phone, the country code and the PWDFORGET reason go to
            // the next screen; this screen stays open.
            intent.putExtra("pwd_token",verifyCodeCorrectResponse.token);
            intent.putExtra("phone",phone);
            intent.putExtra("phone_code",phoneCode);
            intent.putExtra("password_set_reason", PasswordSetType.PWDFORGET);
            startActivity(intent);
        }else {
            Toast.makeText(this, LoginHelper.getErrorMessage(verifyCodeCorrectResponse.resCode,verifyCodeCorrectResponse.msg), Toast.LENGTH_SHORT).show();
        }
    }

    private void showRegisterPrompt(final String phone, final String phoneCode) {
        new AlertDialog.Builder(this).setTitle(R.string.account_not_registered).setMessage(R.string.go_register)
                .setPositiveButton(R.string.register_immediately,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(PasswordForgetActivity.this, RegisterActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("phone_code", phoneCode);
                        startActivity(intent);
                        // This screen is closed after opening registration, so back does not
                        // return to it.
                        finish();
                    }
                })
                .setNegativeButton(R.string.later_on, null)
                .setCancelable(true)
                .create().show();
    }

    private void fillSavedAccount() {
        // Index 1 fills the phone and index 0 the country code; focus goes to the code input
        // because the number is already there.
        final String[] lastInput = LoginHelper.getLastLoginAccount(this);
        if (lastInput != null) {
            phoneInput.setText(lastInput[1]);
            countryCodeText.setText(lastInput[0]);
            codeInput.requestFocus();
        }
    }
}
