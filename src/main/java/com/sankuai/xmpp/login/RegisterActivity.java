/*
 * Registration screen: after the inherited SMS code step, submit asks the server to confirm the
 * code, and a successful reply opens PasswordSettingActivity with the REGISTER reason, the phone
 * and the returned token. A phone number and code passed in the intent fill the form. If the code
 * request says the phone is already in use, a dialog offers to switch to the login screen with
 * that number.
 */
package com.sankuai.xmpp.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xmpp.R;

import unnamed.VerifyCodeType;
import unnamed.PasswordSetType;
import unnamed.ResetType;
import unnamed.VerifyCodeCorrectRequest;
import unnamed.VerifyCodeCorrectResponse;
import unnamed.VerifyCodeResponse;
import unnamed.Subscribe;

public class RegisterActivity extends PhoneVerifyCodeActivity {

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_register);
		if (getIntent() != null) {
			phone = getIntent().getStringExtra("phone");
			phoneCode = getIntent().getStringExtra("phone_code");
		}
		nextButton.setText(getString(R.string.btn_getVerifyCode));
		// A phone passed in fills the input and country code and moves focus to the code field.
		if (!TextUtils.isEmpty(phone)) {
			phoneInput.setText(phone);
			codeInput.requestFocus();
			countryCodeText.setText(phoneCode);
			nextButton.setEnabled(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		nextButton.setText(R.string.btn_getVerifyCode);
		// Runs after onCreate and when the user comes back from the password screen, so the button
		// leaves its "getting" state and is enabled only when both fields hold text.
		nextButton.setEnabled(isInputComplete());
	}

	@Override
	protected VerifyCodeType getVerifyType() {
		return VerifyCodeType.verifyCode_register;
	}

	@Override
	protected void submit() {
		// Disabled while the check is pending; onRegistRes restores it on failure, and onResume
		// does so after a success.
		nextButton.setText(R.string.btn_getting);
		nextButton.setEnabled(false);
		final VerifyCodeCorrectRequest event = new VerifyCodeCorrectRequest();
		event.phone = phone;
		event.interCode = phoneCode;
		event.verifyCode = verifyCode;
		event.type = ResetType.REGISTER;
		backgroundBus.post(event);
	}

	@Subscribe
	public void onRegistRes(final VerifyCodeCorrectResponse registerResponse) {
		if (registerResponse.resCode == 0) {
			final Intent intent = new Intent(RegisterActivity.this,
					PasswordSettingActivity.class);
			// The phone comes from the response, while the phone code is the one stored locally;
			// the token lets the password screen authorise its request.
			intent.putExtra("password_set_reason", PasswordSetType.REGISTER);
			intent.putExtra("phone", registerResponse.phone);
			intent.putExtra("phone_code", phoneCode);
			intent.putExtra("pwd_token", registerResponse.token);
			startActivity(intent);
		} else {
			nextButton.setText(R.string.btn_getVerifyCode);
			nextButton.setEnabled(isInputComplete());
			Toast.makeText(RegisterActivity.this, LoginHelper.getErrorMessage(registerResponse.resCode, registerResponse.msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onVerifyCodeRes(final VerifyCodeResponse verifyCodeResponse) {
		switch (verifyCodeResponse.resCode) {
			case 0:
				break;
			case 13: //手机已存在
				// Uses the phone and phone code captured when the code was requested, not the
				// current field text.
				showRegisterConfirmDialog(phone, phoneCode);
				break;
			default:
				Toast.makeText(RegisterActivity.this, LoginHelper.getErrorMessage(
						verifyCodeResponse.resCode, verifyCodeResponse.msg), Toast.LENGTH_SHORT)
						.show();
		}
	}

	private void showRegisterConfirmDialog(final String phone, final String phoneCode) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.confirm_regist)
				.setMessage(R.string.tip_phone_has_been_registed)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									final DialogInterface paramDialogInterface,
									final int paramInt) {
								// Saves the number as the last login and opens NewLoginActivity
								// with FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_SINGLE_TOP, which
								// reuses an existing login screen and clears the activities above
								// it; cancelling just closes the dialog.
								LoginHelper.saveLastLogin(
										RegisterActivity.this, phone, phoneCode);
								final Intent intent = new Intent(RegisterActivity.this,
										NewLoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								intent.putExtra("phone", phone);
								intent.putExtra("phone_code", phoneCode);
								startActivity(intent);
							}
						})
				.setNegativeButton(R.string.cancel, null)
				.setCancelable(true)
				.create().show();
	}
}
