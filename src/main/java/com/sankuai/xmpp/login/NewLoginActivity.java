/*
 * Drives a phone-and-password login screen: text watchers keep the login button and the two clear
 * buttons in step with the inputs, and login() checks the number, saves it as the last account and
 * posts a LoginInfoRequest on backgroundBus. Replies arrive in the @Subscribe handlers:
 * onHttpLoginRes either asks for SMS confirmation on a first login (request code 30) or posts a
 * LoginEvent with the returned xsid and uid, and onStateChanged opens MainActivity once
 * authentication succeeds. Each failure path restores the button with
 * setLoginEnabled(isInputComplete()) and resets its label. A soft-keyboard listener slides the
 * form between two top margins.
 */
package com.sankuai.xmpp.login;

import com.sankuai.xmpp.R;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseAuthenticatorActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.LoginActivity;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.utils.ChatTimeUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.KeyboardUtils;

import unnamed.AsyncEventBus;
import unnamed.ConnectState;
import unnamed.LoginEvent;
import unnamed.LoginInfoRequest;
import unnamed.HttpLoginResponse;
import unnamed.LoginType;
import unnamed.Subscribe;
import unnamed.RecentChatController;
import unnamed.StateMessage;

public class NewLoginActivity extends BaseAuthenticatorActivity implements TextWatcher, View.OnClickListener
    ,SoftKeyBoardListener
{
    /**
     * Root layout that reports soft keyboard show and hide to onSoftKeyBoardShown and
     * onSoftKeyBoardHidden.
     */
    private SoftKeyBoardRelativeLayout keyboardLayout;

    private EditText phoneEditText;
    private EditText passwordEditText;

    private TextView phoneCodeText;

    private Button loginButton;

    private View clearPhoneButton;

    private View clearPasswordButton;

    /**
     * Set only in login(); onHttpLoginRes reads it for the first-login check and the register
     * prompt, so it holds the submitted number even if the field was edited since.
     */
    private String phoneNumber;

    /**
     * Starts as "86" and is overwritten from phoneCodeText on each login() call.
     */
    private String phoneCode = "86";

    private View formLayout;

    /**
     * login() and onHttpLoginRes post their requests on this bus.
     */
    @Inject protected AsyncEventBus backgroundBus;
    @Inject protected RecentChatController recentController;

    protected void onCreate(Bundle bd){
        super.onCreate(bd);
        setContentView(R.layout.activity_login_new);

        phoneEditText = (EditText)findViewById(R.id.phone);
        passwordEditText = (EditText)findViewById(R.id.password);
        phoneCodeText = (TextView)findViewById(R.id.phone_code_text);
        loginButton = (Button)findViewById(R.id.login);
        clearPhoneButton = findViewById(R.id.clear_phone);
        clearPasswordButton = findViewById(R.id.clear_password);
        formLayout = findViewById(R.id.form);
        keyboardLayout = (SoftKeyBoardRelativeLayout)findViewById(R.id.root_layout);

        phoneEditText.addTextChangedListener(this);
        passwordEditText.addTextChangedListener(this);
        keyboardLayout.setSoftKeyBoardListener(this);

        // Empty inputs mean the button starts disabled and both clear buttons hidden;
        // setLoginEnabled does nothing if the button is already disabled.
        setLoginEnabled(false);
        clearPasswordButton.setVisibility(View.GONE);
        clearPhoneButton.setVisibility(View.GONE);

        loginButton.setOnClickListener(this);
        clearPhoneButton.setOnClickListener(this);
        clearPasswordButton.setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.sms_login).setOnClickListener(this);
        findViewById(R.id.helper_center).setOnClickListener(this);
        findViewById(R.id.phone_codes).setOnClickListener(this);
        findViewById(R.id.password_login).setOnClickListener(this);

        // Runs after the text watchers are attached, so setting the saved phone fires
        // onTextChanged and shows the phone clear button.
        fillSavedAccount();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The keyboard is hidden only when no view consumed the touch, such as a tap on empty
        // background.
        boolean b = super.dispatchTouchEvent(ev);
        if(!b){
            KeyboardUtils.hideSoftKeyboard(this);
        }
        return b;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused with a new intent, the phone and country code extras refill
        // the form, and focus moves to the password because that is the field still empty.
        if(intent!=null){
            if(intent.hasExtra("phone")){
                phoneEditText.setText(intent.getStringExtra("phone"));
                passwordEditText.requestFocus();
            }
            if(intent.hasExtra("phone_code")){
                phoneCodeText.setText(intent.getStringExtra("phone_code"));
            }
        }
    }

    /**
     * Reloads recent chats, starts MainActivity with the finish action, then ends this screen;
     * overridePendingTransition comes after startActivity and finish so the slide-up animation
     * applies to that switch.
     */
    public void navigateToMain(){

        recentController.requestReload();

        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.finish");
        startActivity(intent);
        super.finish();
        overridePendingTransition(R.anim.slide_in_up,R.anim.slide_out_up);
    }
    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started with the back action.
        super.onBackPressed();
        Intent intent = new Intent(this, MainActivity.class);
        intent.setAction("com.sankuai.xmpp.login.back");
        startActivity(intent);
    }

    @Subscribe
    public void onStateChanged(StateMessage stateMessage){
        // A success state moves on only if DxContext also reports authenticated; otherwise nothing
        // happens and the button stays in its in-progress state.
        if(stateMessage.getConnectState()  ==  ConnectState.AUTHENTICATE_SUCCESS){
            DxLog.logForObject(this,"==========onStateChanged======login success======");
            if (DxContext.getInstance().isAuthenticated())
            {
                //登录成功，就将时间戳更新到本地
                ChatTimeUtils.setChatListLoginTime(this, System.currentTimeMillis(),ChatTimeUtils.getLastMsgTime(getApplicationContext()));
                navigateToMain();
            }
        }else if(stateMessage.getConnectState()  ==  ConnectState.AUTHENTICATE_FAIL){
            setLoginEnabled(isInputComplete());
            loginButton.setText(R.string.login);
            Toast.makeText(this, R.string.login_failed,Toast.LENGTH_SHORT).show();
        }
    }

    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    /**
     * True only when both the phone and the password fields hold at least one character.
     */
    private boolean isInputComplete() {
        return phoneEditText.getText().length() > 0 && passwordEditText.getText().length() > 0;
    }

    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Fires for either field and charSequence is only the field that changed, so both fields
        // are checked too; e.g. phone "138" with an empty password takes the else branch: phone
        // clear shown, password clear hidden, login disabled.
        if (charSequence.length() > 0
                && phoneEditText.getText().length() > 0
                && passwordEditText.getText().length() > 0) {
            // enable login button
            setLoginEnabled(true);
            clearPasswordButton.setVisibility(View.VISIBLE);
            clearPhoneButton.setVisibility(View.VISIBLE);
        } else {
            if(phoneEditText.getText().length() <=0){
                clearPhoneButton.setVisibility(View.GONE);
            }else {
                clearPhoneButton.setVisibility(View.VISIBLE);
            }
            if(passwordEditText.getText().length()<=0){
                clearPasswordButton.setVisibility(View.GONE);
            }else {
                clearPasswordButton.setVisibility(View.VISIBLE);
            }
            setLoginEnabled(false);
        }
    }

    public void afterTextChanged(Editable editable) {
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                login();
                // The keyboard is hidden after login() has read the fields and posted the request.
                KeyboardUtils.hideSoftKeyboard(this);
                break;
            case R.id.phone_codes:
                Intent intent = new Intent(this, CountryAreaActivity.class);
                // Request code 20 is matched in onActivityResult, which copies the chosen country
                // code into phoneCodeText.
                startActivityForResult(intent, 20);
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.clear_phone:
                // Clearing the text also fires onTextChanged; the explicit setLoginEnabled(false)
                // gives the same disabled state directly.
                phoneEditText.setText("");
                phoneEditText.requestFocus();
                setLoginEnabled(false);
                break;
            case R.id.clear_password:
                passwordEditText.setText("");
                passwordEditText.requestFocus();
                setLoginEnabled(false);
                break;
            case R.id.sms_login:
                startActivity(new Intent(this, SmsLoginActivity.class));
                break;
            case R.id.helper_center:
                startActivity(new Intent(this, HelperCenterActivity.class));
                break;
            case R.id.password_login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // Only an OK result changes the code, and only when its extras are non-null and hold
            // "phone_code"; a cancel keeps the current code.
            if(resultCode == RESULT_OK){
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey("phone_code")) {
                    phoneCodeText.setText(bundle.getString("phone_code"));
                }
            }
        }else if(requestCode == 30&&resultCode ==  RESULT_CANCELED){
            // SMS verification for the first login was cancelled
            setLoginEnabled(isInputComplete());
            loginButton.setText(R.string.login);
        }
    }

    private void login() {
        // Fields are copied into phoneNumber and phoneCode so the response handlers see the values
        // that were submitted.
        phoneNumber = phoneEditText.getText().toString();
        phoneCode = phoneCodeText.getText().toString();
        String password = passwordEditText.getText().toString();

        // On an invalid number nothing is posted and the button keeps its current state; only a
        // toast and refocus follow.
        if (!LoginHelper.isValidPhoneNumber(phoneCode,phoneNumber)) {
            Toast.makeText(this, R.string.invalid_phone_number, Toast.LENGTH_SHORT).show();
            phoneEditText.requestFocus();
            return;
        }

        // Saved before the request is sent, so even a failed login updates the account that
        // fillSavedAccount restores next time.
        LoginHelper.saveLastLogin(this, phoneNumber, phoneCode);

        LoginInfoRequest event = new LoginInfoRequest();
        event.date = System.currentTimeMillis();
        event.password = password;
        event.phone = phoneNumber;
        event.interCode = phoneCode;
        event.loginType = LoginType.BY_PASSWORD;
        backgroundBus.post(event);

        // Disabled with an in-progress label; only the failure handlers, the cancelled SMS step,
        // or navigation away undo this.
        setLoginEnabled(false);
        loginButton.setText(R.string.logining);
    }

    @Subscribe
    public void onHttpLoginRes(HttpLoginResponse loginResponse) {
        // Any non-zero code restores the button before the switch; code 0 leaves it disabled while
        // the SMS dialog or the LoginEvent step runs.
        if (loginResponse.resCode != 0) {
            setLoginEnabled(isInputComplete());
            loginButton.setText(R.string.login);
        }
        switch (loginResponse.resCode) {
            case 0:
                // a first login on this phone has to be confirmed by SMS code
                if (LoginHelper.isFirstLogin(this, phoneNumber)) {
                    (new AlertDialog.Builder(this))
                            .setTitle(R.string.sms_code)
                            .setMessage(R.string.first_login_notice)
                            .setPositiveButton(R.string.go_on, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(NewLoginActivity.this, SmsLoginActivity.class);
                                    intent.putExtra("autoQuestCode", true);
                                    // Request code 30: if SmsLoginActivity comes back cancelled,
                                    // onActivityResult restores the button and label.
                                    startActivityForResult(intent, 30);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                public void onCancel(DialogInterface dialogInterface) {
                                    // Dismissing the first-login dialog without continuing
                                    // restores the button as after a failure.
                                    setLoginEnabled(isInputComplete());
                                    loginButton.setText(R.string.login);
                                }
                            })
                            .create().show();
                } else {
                    // Second login step: the xsid and uid from the HTTP reply go out as a
                    // LoginEvent, and the outcome comes back as a StateMessage in onStateChanged.
                    LoginEvent login = new LoginEvent();
                    login.account = loginResponse.xsid;
                    login.uid = loginResponse.uid;
                    backgroundBus.post(login);
                }
                break;
            case 12://账号没有注册
                // Code 12 clears the password and offers registration with the submitted number
                // and country code.
                passwordEditText.setText("");
                showRegisterPrompt(phoneNumber, phoneCode);
                break;
            default:
                // Any other code shows the message LoginHelper.getErrorMessage builds from the
                // code and the server text.
                Toast.makeText(this, LoginHelper.getErrorMessage(loginResponse.resCode, loginResponse.msg), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * The positive button opens RegisterActivity prefilled with phone and code; "later" or cancel
     * just dismisses the dialog and this screen stays open.
     */
    private void showRegisterPrompt(final String phone, final String phoneCode) {
        new AlertDialog.Builder(this).setTitle(R.string.account_not_registered).setMessage(R.string.go_register)
                .setPositiveButton(R.string.register_immediately, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(NewLoginActivity.this, RegisterActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("phone_code", phoneCode);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.later_on, null)
                .setCancelable(true)
                .create().show();
    }

    private void fillSavedAccount() {
        // Index 0 holds the country code and index 1 the phone number; null means no account was
        // saved and the form stays empty.
        final String[] lastInput = LoginHelper.getLastLoginAccount(this);
        if (lastInput != null) {
            phoneEditText.setText(lastInput[1]);
            passwordEditText.requestFocus();
            phoneCodeText.setText(lastInput[0]);
        }
    }

    @Override
    public void onSoftKeyBoardShown() {
        // Moves the form from its current top margin to 165 dp while the keyboard is shown;
        // onSoftKeyBoardHidden moves it back to 195 dp.
        float from = ((RelativeLayout.LayoutParams)formLayout.getLayoutParams()).topMargin;
        float to = KeyboardUtils.dpToPx(this, 165);;
        animateTopMargin(formLayout, from, to);
    }

    @Override
    public void onSoftKeyBoardHidden() {
        float from = ((RelativeLayout.LayoutParams)formLayout.getLayoutParams()).topMargin;
        float to = KeyboardUtils.dpToPx(this, 195);;
        animateTopMargin(formLayout, from, to);
    }

    private void animateTopMargin(final View view, float from, final float to) {
        // Equal margins skip the animation, so a repeated show or hide event does nothing.
        if (from != to) {
            // Only the drawing is shifted, by to - from; e.g. 195 dp to 165 dp at density 2 is 390
            // to 330 px, a 60 px move up, while the layout keeps the old margin until the end.
            TranslateAnimation animation = new TranslateAnimation(0, 0, 0, to - from);
            animation.setDuration(250);
            animation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // At the end the animation is cleared and the target is written as the real
                    // top margin so the form stays there; the cast to int drops any fraction of a
                    // pixel.
                    view.clearAnimation();
                    RelativeLayout.LayoutParams params =  (RelativeLayout.LayoutParams)view.getLayoutParams();
                    params.topMargin = (int)to;
                    view.setLayoutParams(params);
                }

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            view.startAnimation(animation);
        }
    }

    private void setLoginEnabled(boolean enabled) {
        // Acts only on a real change, so the background transition is never started or reversed
        // twice in a row; the background must be a TransitionDrawable for the cast.
        if (loginButton.isEnabled() != enabled) {
            TransitionDrawable d = (TransitionDrawable)loginButton.getBackground();
            if (enabled) {
                d.startTransition(200);
            }
            else {
                d.reverseTransition(200);
            }
            loginButton.setEnabled(enabled);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each time the screen starts, every WebView cookie is removed;
        // CookieSyncManager.createInstance is called before CookieManager is used.
        CookieSyncManager.createInstance(this);
        CookieManager cm = CookieManager.getInstance();
        cm.removeAllCookie();
        DxLog.logForObject(this, "remove cookies");
    }
}
