/*
 * Base screen for flows that verify a phone number by SMS code: it lays out the phone, country
 * code and code inputs, handles the "get code" button with a 60-second countdown, and keeps the
 * buttons enabled or disabled as the text changes. Subclasses supply the code type through
 * getVerifyType and the final action through submit, which runs when the next button is pressed
 * after phone, phoneCode and verifyCode are filled in. Requests go out on the injected background
 * bus, and subclasses handle the responses. The codeSent flag links the countdown and the text
 * watcher so the code button stays disabled until the timer ends or is reset.
 */
package com.sankuai.xmpp.login;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseAuthenticatorActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.KeyboardUtils;

import unnamed.ActivityToolbarHelper;
import unnamed.AsyncEventBus;
import unnamed.VerifyCodeRequest;
import unnamed.VerifyCodeType;

public abstract class PhoneVerifyCodeActivity extends
		BaseAuthenticatorActivity implements TextWatcher, View.OnClickListener {

  protected EditText phoneInput;
  protected EditText codeInput;

  protected TextView countryCodeText;

  protected Button nextButton;
  protected View clearPhoneButton;
  protected View clearCodeButton;
  protected Button getCodeButton;

  /**
   * Set when a code is requested and only filled from the inputs at submit time if still empty, so
   * a later edit to the phone field does not change a number that already has a code.
   */
  protected String phone;
  protected String phoneCode;
  protected String verifyCode;
  private ActivityToolbarHelper titleBar;
	/**
	 * True from a code request until resetGetCodeButton runs; while true, typing does not
	 * re-enable the code button.
	 */
	private boolean codeSent;

  @Inject
  protected AsyncEventBus backgroundBus;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set after super.onCreate but before the content view is inflated.
		setTheme(R.style.DXAppTheme_NoTitle);
		titleBar =new ActivityToolbarHelper(this);
		titleBar.beforeSetContentView();
		setContentView(R.layout.login_phone_verify);
		titleBar.afterSetContentView();

		// 提交按钮
		nextButton = (Button) findViewById(R.id.next_button);
		nextButton.setEnabled(false);

		// 输入手机号部分
		phoneInput = (EditText) findViewById(R.id.input_regist_phone);
		phoneInput.addTextChangedListener(this);

		// 输入验证码部分
		codeInput = (EditText) findViewById(R.id.input_regist_verifyCode);
		codeInput.addTextChangedListener(this);
		nextButton.setOnClickListener(this);

		// 获取验证码按钮
		getCodeButton = (Button) findViewById(R.id.getCodeButton);
		getCodeButton.setText(R.string.get_verifyCode);
		getCodeButton.setEnabled(false);
		getCodeButton.setOnClickListener(this);

		// 输入手机号的领域代码
		countryCodeText = (TextView) findViewById(R.id.regionCode);
		clearPhoneButton = findViewById(R.id.clearPhoneButton);
		clearPhoneButton.setOnClickListener(this);
		clearPhoneButton.setVisibility(View.GONE);
		clearCodeButton = findViewById(R.id.clearCodeButton);
		clearCodeButton.setOnClickListener(this);

		findViewById(R.id.area_select).setOnClickListener(this);

		// 短信验证
		final TextView tvSmsVerify = (TextView) findViewById(R.id.sms_verify);
		tvSmsVerify.setOnClickListener(this);
		tvSmsVerify.setMovementMethod(LinkMovementMethod.getInstance());
		final String linkText = tvSmsVerify.getText().toString();
		// The link span runs from just after the full-width question mark to the start of "试一试";
		// the text must contain both, since a missing end marker gives -1 and setSpan throws. The
		// view is then disabled and hidden.
		tvSmsVerify.setText(makeLinkSpan(linkText,
				linkText.indexOf("？") + 1, linkText.indexOf("试一试"),
				new View.OnClickListener() {

					@Override
					public void onClick(final View v) {
						Toast.makeText(PhoneVerifyCodeActivity.this,
								"发送短信验证", Toast.LENGTH_SHORT).show();
					}
				}));
		tvSmsVerify.setEnabled(false);
		tvSmsVerify.setVisibility(View.GONE);
	}

	/**
	 * True only when both the code and phone fields hold text; subclasses use it to restore the
	 * next button.
	 */
	protected boolean isInputComplete() {
		return codeInput.getText().length() > 0 &&
				phoneInput.getText().length() > 0;
	}

	abstract protected void submit();

	/**
	 * Counts down 60 seconds in one-second ticks. Example: 45300 ms left shows "45s重新获取" because
	 * of integer division, and when it ends the button is reset for a new request.
	 */
	CountDownTimer countDownTimer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(final long millisUntilFinished) {
			getCodeButton.setText(millisUntilFinished / 1000
					+ "s重新获取");
		}

		@Override
		public void onFinish() {
			resetGetCodeButton();
		}
	};

	@Override
	protected void onPause() {
		KeyboardUtils.hideSoftInput(this);
		super.onPause();
	}

	@Override
	public void setTitle(final int title) {
		titleBar.setTitleText(getString(title));
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.area_select:
			// Opens the country picker with request code 20, which onActivityResult matches to
			// read the chosen code.
			startActivityForResult(new Intent(this, CountryAreaActivity.class),
					20);
			overridePendingTransition(R.anim.translucent_stop_count_down,
					R.anim.slide_up_in);
			break;
		case R.id.clearPhoneButton:
			phoneInput.setText("");
			getCodeButton.setEnabled(false);
			nextButton.setEnabled(false);
			break;
		case R.id.getCodeButton:
			phone = phoneInput.getText().toString();
			phoneCode = countryCodeText.getText().toString();

			// The phone is checked together with its country code; on failure nothing is sent and
			// the countdown does not start.
			if (!LoginHelper.isValidPhoneNumber(phoneCode, phone)) {
				Toast.makeText(PhoneVerifyCodeActivity.this,
						R.string.toast_invalid_phonenumber,
						Toast.LENGTH_SHORT).show();
				phoneInput.requestFocus();
			} else {
				requestVerifyCode();
				codeInput.requestFocus();
				// The text is set right away, and the timer is cancelled before starting so a
				// running countdown restarts from 60 seconds.
				getCodeButton.setText("60s重新获取");
				countDownTimer.cancel();
				countDownTimer.start();
				codeSent = true;
				getCodeButton.setEnabled(false);
			}
			break;
		case R.id.clearCodeButton:
			codeInput.setText("");
			nextButton.setEnabled(false);
			break;
		case R.id.next_button: {
			// Fills phone and phoneCode from the inputs only when no code was requested first, so
			// normally the values captured at code request are the ones submitted.
			if (TextUtils.isEmpty(phone)) {
				phone = phoneInput.getText().toString();
			}
			if (TextUtils.isEmpty(phoneCode)) {
				phoneCode = countryCodeText.getText()
						.toString();
			}
			verifyCode = codeInput.getText().toString();

			submit();
			KeyboardUtils.hideSoftInput(this);
			break;
		}
		default:
			break;
		}
	}

  protected void requestVerifyCode() {
    VerifyCodeRequest event = new VerifyCodeRequest();
    event.phone = phone;
    event.interCode = phoneCode;
    event.type = getVerifyType();
    backgroundBus.post(event);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result for request 20 is used; a missing "phone_code" leaves the shown code
    // unchanged.
    if (requestCode == 20 && resultCode == RESULT_OK) {
      Bundle b = data.getExtras();
      String phoneCodeString = b.getString("phone_code");
      if (phoneCodeString != null) {
        countryCodeText.setText(phoneCodeString);
      }
    }
  }

  /**
   * Stops the countdown and clears codeSent; the button is enabled only if a phone number is still
   * entered.
   */
  public void resetGetCodeButton() {
    countDownTimer.cancel();
    getCodeButton.setEnabled(phoneInput.getText().length() > 0);
    getCodeButton.setText(R.string.get_verifyCode);
    codeSent = false;
  }

  protected abstract VerifyCodeType getVerifyType();

  private SpannableString makeLinkSpan(final String text, final int start, final int end, final View.OnClickListener listener) {
    SpannableString spannableString = new SpannableString(text);
    spannableString.setSpan(new ClickableLinkSpan(this, listener), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannableString;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // With no phone, both action buttons are off whatever the code field holds. Example: phone
    // entered, codeSent true, code entered gives the next button enabled and the code button
    // disabled until the timer ends.
    if (TextUtils.isEmpty(phoneInput.getText())) {
      clearPhoneButton.setVisibility(View.GONE);
      getCodeButton.setEnabled(false);
      nextButton.setEnabled(false);
    } else {
      clearPhoneButton.setVisibility(View.VISIBLE);
      if (!codeSent) {
        getCodeButton.setEnabled(true);
      } else {
        getCodeButton.setEnabled(false);
      }
      if (TextUtils.isEmpty(codeInput.getText())) {
        clearCodeButton.setVisibility(View.GONE);
        nextButton.setEnabled(false);
      } else {
        clearCodeButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
      }
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}
