/*
 * Shows a six-character dynamic password with a countdown and lets the user copy it, place a
 * home-screen shortcut to this screen, or resync it. On create, an encrypted password record is
 * read from preferences and decrypted, first with DES using a key derived from the user id and
 * then with ByteCipher using STORE_KEY. The result is handed to the password manager, and a
 * countdown timer then displays the manager's password each time it finishes. If nothing is
 * stored, or the user taps validate, a sync request is posted on the background bus. The
 * DynamicPasswordResult handler then restarts the countdown or shows an error. An auth spinner
 * covers the screen until the connection reports AUTHENTICATE_SUCCESS or the activity stops.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.utils.DesCipher;
import com.sankuai.xmpp.utils.PreferenceHelper;

import org.json.JSONArray;

import unnamed.ActivityToolbarHelper;
import unnamed.ByteCipher;
import unnamed.ConnectState;
import unnamed.CountdownListener;
import unnamed.CountdownTimer;
import unnamed.DataProvider;
import unnamed.DefaultPasswordManager;
import unnamed.DynamicPasswordController;
import unnamed.DynamicPasswordResult;
import unnamed.PasswordManager;
import unnamed.DynamicPasswordSyncRequest;
import unnamed.Subscribe;
import unnamed.ResultStatus;
import unnamed.StateMessage;
import unnamed.TimeProvider;

public class DynamicPasswordActivity extends BaseActivity {
    /**
     * Decimal string of the current uid, used to derive the DES key for the stored record.
     */
    private String userId;

    @Subscribe
    public void onDynamicPwdSyncResponse(DynamicPasswordResult result) {
        // Re-enabled for both outcomes, since the validate tap disabled it while waiting for this
        // reply.
        findViewById(R.id.validate_login).setClickable(true);
        if (result.status == ResultStatus.SUCCESS) {
            findViewById(R.id.copy_password).setEnabled(true);
            syncTime = result.uid;
            findViewById(R.id.copy_password).setClickable(true);
            findViewById(R.id.id_container).setVisibility(View.VISIBLE);
            findViewById(R.id.id_progress).setVisibility(View.INVISIBLE);
            setButtonsClickable(true);
            Toast.makeText(getApplicationContext(), "已校准,请重新尝试输入动态口令", Toast.LENGTH_SHORT).show();
            // The new password takes effect on screen only at the next countdown onFinish, not
            // immediately.
            passwordManager.setPassword(result.password);
            startCountdown();
        } else {
            findViewById(R.id.id_progress).setVisibility(View.INVISIBLE);
            // Exactly six dots, matching the six charAt reads in showPassword, which would throw
            // on any shorter string.
            showPassword("......");
            findViewById(R.id.copy_password).setClickable(false);
            if (result.needsSync) {
                new AlertDialog.Builder(this).setMessage(R.string.require_time).setPositiveButton("确定", new DialogInterface
                        .OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        // NEW_TASK opens system settings as its own task so the user can correct
                        // the device time.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }).show();
            } else {
                Toast.makeText(getApplicationContext(), "获取失败请稍后重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * At most one live timer: startCountdown replaces it and stopCountdown clears it.
     */
    private CountdownTimer countdownTimer;
    private long syncTime;
    private TimeProvider timeProvider;
    private DataProvider dataProvider;
    PasswordManager passwordManager;
    private SharedPreferences preferences;
    @Inject
    public DynamicPasswordController dynamicPwdController;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish() only schedules the end of the activity, so the setup below still runs for this
        // instance.
        if (!DxContext.getInstance().isAuthenticated()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        userId = "" + DxContext.getInstance().getUid();
        ActivityToolbarHelper toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.attach();
        setContentView(R.layout.activity_dynamic_password);
        // bindViews must follow setContentView so that the toolbar views exist to be found.
        toolbarHelper.bindViews();
        toolbarHelper.setTitle(R.string.dynamic_password);
        toolbarHelper.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DynamicPasswordActivity.this.finish();
            }
        });
        // The spinner is dismissed by onStateChanged once the state reaches AUTHENTICATE_SUCCESS,
        // or by onStop.
        if (DxContext.getInstance().getSettings().getConnectState() != ConnectState.AUTHENTICATE_SUCCESS)
            showAuthProgress();
        findViewById(R.id.validate_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.id_progress).setVisibility(View.VISIBLE);
                // Stays unclickable until a sync result arrives. The running countdown is stopped
                // first so it cannot overwrite the display while the sync is pending.
                findViewById(R.id.validate_login).setClickable(false);
                DynamicPasswordActivity.this.stopCountdown();
                DynamicPasswordActivity.this.requestPasswordSync();
            }
        });
        findViewById(R.id.about_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(DynamicPasswordActivity.this).setMessage(R.string.dynamic_password_desc)
                        .setPositiveButton(R.string.ok, null).show();
            }
        });
        findViewById(R.id.copy_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies whatever showPassword last displayed, which is the six dots after a
                // failed sync and null before the first display.
                clipboardManager.setText(currentPassword);
                Toast.makeText(getApplicationContext(), "已经复制到剪贴板", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.copy_to_desktop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String otpName = "动态口令";
                createShortcut(otpName);
                // The install broadcast gives no reply, so this toast appears whether or not the
                // launcher actually added the shortcut.
                Toast.makeText(getApplicationContext(), "快捷方式创建成功", Toast.LENGTH_SHORT).show();
            }
        });
        findViewById(R.id.view_security_code).setVisibility(View.INVISIBLE);

        dataProvider = new DataProvider(this);
        passwordManager = new DefaultPasswordManager(dataProvider);
        timeProvider = passwordManager.getTimeProvider();

        loadStoredPassword();

    }

    private void createShortcut(String otpName) {
        // Legacy launcher install-shortcut broadcast. "duplicate" set to false asks the launcher
        // not to add a second copy, and the shortcut launches this activity with a custom action.
        Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcutIntent.putExtra("duplicate", false);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
                otpName);
        Parcelable icon = Intent.ShortcutIconResource.fromContext(
                DynamicPasswordActivity.this, R.drawable.ic_computer);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
        Intent intent = new Intent("com.sankuai.xmpp.LAUNCHER_SHORTCUT");
        intent.setClass(DynamicPasswordActivity.this,
                DynamicPasswordActivity.class);
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        sendBroadcast(shortcutIntent);
    }

    private void setButtonsClickable(boolean clickable) {
        findViewById(R.id.validate_login).setClickable(clickable);
        findViewById(R.id.about_password).setClickable(clickable);
    }

    String currentPassword;

    /**
     * Needs at least six characters and puts one character into each of code1 to code6; any
     * characters past the sixth are ignored. For example, "482915" shows 4, 8, 2, 9, 1 and 5.
     */
    final void showPassword(String pass) {
        currentPassword = pass;
        ((TextView) findViewById(R.id.code1)).setText(String.valueOf(pass.charAt(0)));
        ((TextView) findViewById(R.id.code2)).setText(String.valueOf(pass.charAt(1)));
        ((TextView) findViewById(R.id.code3)).setText(String.valueOf(pass.charAt(2)));
        ((TextView) findViewById(R.id.code4)).setText(String.valueOf(pass.charAt(3)));
        ((TextView) findViewById(R.id.code5)).setText(String.valueOf(pass.charAt(4)));
        ((TextView) findViewById(R.id.code6)).setText(String.valueOf(pass.charAt(5)));
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The stored record is a JSON array of ints, each cast to a byte. For example, "[12,-3,200]"
     * gives the bytes 12, -3 and -56. If JSON parsing or decryption throws, the error is only
     * printed: the container stays visible, no countdown starts and no sync is requested. With no
     * record, the progress view stays visible and a sync is requested instead.
     */
    void loadStoredPassword() {
        findViewById(R.id.id_container).setVisibility(View.INVISIBLE);
        findViewById(R.id.id_progress).setVisibility(View.VISIBLE);
        preferences = PreferenceHelper.getPreferences(this);
        String record = preferences.getString("password", null);
        if (record != null) {
            findViewById(R.id.id_progress).setVisibility(View.INVISIBLE);
            findViewById(R.id.id_container).setVisibility(View.VISIBLE);
            try {
                JSONArray jsonArray = new JSONArray(record);
                int len = jsonArray.length();
                byte[] data = new byte[len];
                for (int i = 0; i < len; i++) {
                    data[i] = (byte) jsonArray.getInt(i);
                }
                byte[] clear = DesCipher.decrypt(data, dynamicPwdController.buildSignKey(userId));
                byte[] password = ByteCipher.decrypt(DynamicPasswordController.STORE_KEY.getBytes(), clear);
                // new String uses the platform default charset.
                String str = new String(password);
                passwordManager.setPassword(str);
                startCountdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            requestPasswordSync();
        }
    }

    @Override
    protected void onDestroy() {
        // The timer is stopped before the activity is torn down so no further ticks reach its
        // views.
        stopCountdown();
        super.onDestroy();
    }

    final void requestPasswordSync() {
        // Fire-and-forget: results come back as DynamicPasswordResult events to the subscribed
        // handler above.
        backgroundBus.post(new DynamicPasswordSyncRequest());
    }

    private void startCountdown() {
        // Stopping first keeps a single timer running. The label reads loading until the first
        // tick replaces it.
        stopCountdown();
        countdownTimer = new CountdownTimer(timeProvider, dataProvider, 100L);
        ((TextView) findViewById(R.id.countdown)).setText(R.string.loading);
        countdownTimer.setListener(new CountdownListener() {
            @Override
            public void onTick(long totalTime) {
                // The isFinishing checks keep callbacks from touching the UI of an activity that
                // is ending.
                if (!isFinishing()) {
                    updateCountdown(totalTime);
                }
            }

            @Override
            public void onFinish() {
                if (!isFinishing()) {
                    String password = passwordManager.getPassword();
                    showPassword(password);
                }
            }
        });
        countdownTimer.start();
    }

    /**
     * Shows 30 - totalTime - 1: a totalTime of 0 reads 29 seconds and a totalTime of 29 reads 0.
     */
    private void updateCountdown(long totalTime) {
        ((TextView) findViewById(R.id.countdown)).setText("倒计时" + (30L - totalTime - 1L) + "秒");
    }

    /**
     * Does nothing when no timer is running, so it can be called repeatedly.
     */
    final void stopCountdown() {
        if (countdownTimer != null) {
            countdownTimer.stop();
            countdownTimer = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The spinner is only created in onCreate, so coming back from the background does not
        // show it again.
        dismissAuthProgress();
    }

    private void showAuthProgress() {
        // Each call creates a new dialog and replaces the reference to any earlier one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("认证中,请稍等...");
        progressDialog.show();
    }

    private void dismissAuthProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Subscribe
    public void onStateChanged(StateMessage message) {
        // Every other connection state is ignored, and the spinner stays up.
        if (message.getConnectState() == ConnectState.AUTHENTICATE_SUCCESS) {
            dismissAuthProgress();
        }
    }
}
