/*
 * Binds a new phone number to the signed-in account, reusing the verify-code screen from
 * PhoneVerifyCodeActivity with the change-phone code type. submit posts a ChangePhoneRequest built
 * from the verified phone, the code, the password passed in the intent and the current uid and
 * token; onPhoneChangeRes saves the new number, asks for the user's vcard, and closes after one
 * second.
 */
package com.sankuai.xmpp.login;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;

import unnamed.VcardId;
import unnamed.VcardType;
import unnamed.Subscribe;
import unnamed.VerifyCodeType;
import unnamed.ChangePhoneRequest;
import unnamed.ChangePhoneResponse;
import unnamed.VerifyCodeResponse;

public class PhoneChangeActivity extends PhoneVerifyCodeActivity {

	private SharedPreferences prefs;
	private String loginPhone;
	private String phoneZone;
	private String password;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.title_bindPhone2);
		nextButton.setText(R.string.btn_bindPhone);
		loginPhone = DxContext.getInstance().getAccountAlias();
		phoneZone = DxContext.getInstance().getAccountSecret();
		// Password passed in by the caller through the "password" extra; it is sent unchanged with
		// the change request.
		password = getIntent().getStringExtra("password");
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
	}

	@Override
	protected VerifyCodeType getVerifyType() {
		return VerifyCodeType.verifyCode_change_phone;
	}

	@Override
	protected void submit() {
		// When the values from the global context are empty, the last login values in the
		// "settings" preferences are used, and the zone falls back to "86".
		if (TextUtils.isEmpty(loginPhone)) {
			loginPhone = prefs.getString("dx_last_login_phone", null);
		}
		if (TextUtils.isEmpty(phoneZone)) {
			phoneZone = prefs.getString("dx_last_login_phone_zone",
					"86");
		}
		final String ssid = DxContext.getInstance().getToken();
		final ChangePhoneRequest event = new ChangePhoneRequest();
		event.uid = DxContext.getInstance().getUid();
		event.newPhone = phone;
		event.newInterCode = phoneCode;
		event.password = password;
		event.code = verifyCode;
		event.xsid = ssid;
		backgroundBus.post(event);
	}

	@Subscribe
	public void onPhoneChangeRes(final ChangePhoneResponse response) {
		if (response.resCode == 0) {

			// Stores the new phone as the last login so the next login screen is filled with it,
			// then posts a VcardId for the current uid to reload the user's own card.
			LoginHelper.saveLastLoginWithHistory(this, phone, phoneCode, true);
			backgroundBus.post(new VcardId(DxContext.getInstance().getUid(),
					VcardType.UTYPE, true));
			Toast.makeText(PhoneChangeActivity.this, R.string.toast_bind_phone_success,
					Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The delayed close is skipped if the screen is already closing.
					if (!isFinishing()) {
						finish();
					}
				}
			}, 1000);
		} else {
			Toast.makeText(PhoneChangeActivity.this, LoginHelper.getErrorMessage(response.resCode, response.msg),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Subscribe
	public void onVerifyCodeRes(final VerifyCodeResponse verifyResponse) {
		switch (verifyResponse.resCode) {
			case 0:
				break;
			// The server message is shown with a prompt to re-enter, and the code button is reset
			// so another number can be tried at once instead of waiting for the countdown.
			case 13: //手机已存在
				Toast.makeText(this, verifyResponse.msg + ",请重新输入", Toast.LENGTH_SHORT).show();
				resetGetCodeButton();
				break;
			default:
				Toast.makeText(PhoneChangeActivity.this, LoginHelper.getErrorMessage(
						verifyResponse.resCode, verifyResponse.msg), Toast.LENGTH_SHORT)
						.show();
		}
	}

	@Override
	public void finish() {
		// Every close that goes through finish reports RESULT_OK, so the result code alone does
		// not say whether the number was changed.
		setResult(RESULT_OK);
		super.finish();
	}

}
