/*
 * Shows the user's company name and handles a password-confirmed turnover. Creation posts
 * QueryCompanyRequest on the background bus, and onQueryCompanyRes fills in the name and reveals
 * the right panel. Confirming the hint opens a password dialog, whose non-empty input is posted as
 * a TurnoverRequest token. The OK handler stores that dialog in pendingDialog so onTurnoverRes can
 * restore its flag and dismiss it on success. A success response marks the shared context as
 * authenticated and closes the activity once the user acknowledges it.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.utils.DialogUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;

import unnamed.ActivityTitleBar;
import unnamed.QueryCompanyRequest;
import unnamed.QueryCompanyResponse;
import unnamed.TurnoverRequest;
import unnamed.TurnoverResponse;
import unnamed.AsyncEventBus;
import unnamed.Subscribe;

public class CompanyActivity extends BaseFragmentActivity implements View.OnClickListener {

    ActivityTitleBar titleBar;
    String companyName;

    @Inject
    AsyncEventBus backgroundBus;

    DialogInterface pendingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.initWindow();
        setContentView(R.layout.company_layout);
        titleBar.initTitleBar();
        titleBar.setTitleRes(R.string.company_head);
        titleBar.hideRightButton();
        // The right panel stays hidden until a query response carries a non-empty company name.
        findViewById(R.id.panel_right).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_company_already_know).setOnClickListener(this);

        QueryCompanyRequest req = new QueryCompanyRequest();
        backgroundBus.post(req);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_company_already_know:
                // In this dialog the negative button is the "got it" choice that leads to password
                // input, and the positive button cancels.
                new AlertDialog.Builder(this).setMessage(R.string.company_already_know_hint).setPositiveButton(R.string.button_cancel, null)
                        .setNegativeButton(R.string.got_it, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface di, int which) {
                                showPasswordInput();
                            }
                        }).show();
                break;
            default:
                break;
        }
    }

    final void showPasswordInput() {
        final EditText passwordInput = new EditText(this);
        // The class is combined with the password variation so the typed characters are masked.
        passwordInput.setInputType(EditorInfo.TYPE_TEXT_VARIATION_PASSWORD | EditorInfo.TYPE_CLASS_TEXT);
        new AlertDialog.Builder(this).setTitle(R.string.input_account_password).setView(passwordInput).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                String token = passwordInput.getText().toString();
                // The dialog is stored on every OK press, and its flag is cleared before the empty
                // check, so it also stays cleared when the input is empty.
                pendingDialog = dialog;
                DialogUtils.setShowingFlag(pendingDialog, false);
                if (TextUtils.isEmpty(token)) {
                    Toast.makeText(CompanyActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    TurnoverRequest req = new TurnoverRequest();
                    req.token = token;
                    backgroundBus.post(req);
                }
            }
        }).setPositiveButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int which) {
                DialogUtils.setShowingFlag(pendingDialog, true);
            }
        }).show();
        // Layout params are read only after show(), once the dialog has placed the field in its
        // container. The 8dp side margins are converted to pixels for this device.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) passwordInput.getLayoutParams();
        params.setMargins(KeyboardUtils.dip2px(this, 8.0F), 0, KeyboardUtils.dip2px(this, 8.0F), 0);
    }

    @Subscribe
    public void onTurnoverRes(TurnoverResponse res) {
        // Only code 200 counts as success. Any other code shows the server's message.
        if (res.resCode == 200) {
            DxContext.getInstance().setAuthenticated(true);
            DialogUtils.setShowingFlag(pendingDialog, true);
            pendingDialog.dismiss();
            // companyName is whatever the last query response set. It is still null if no
            // non-empty name arrived.
            new AlertDialog.Builder(this).setMessage(String.format(getString(R.string.company_turnover_success_hint), companyName)).setPositiveButton(R.string.i_know,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            finish();
                        }
                    }).show();
        } else {
            Toast.makeText(this, res.msg, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onQueryCompanyRes(QueryCompanyResponse res) {
        // Code 200 with an empty name leaves the panel hidden. Code 1 shows the message, and other
        // codes are ignored.
        if (res.resCode == 200) {
            if (!TextUtils.isEmpty(res.companyName)) {
                companyName = res.companyName;
                ((TextView) findViewById(R.id.company_name)).setText(companyName);
                findViewById(R.id.panel_right).setVisibility(View.VISIBLE);
            }
        } else if (res.resCode == 1) {
            Toast.makeText(this, res.msg, Toast.LENGTH_SHORT).show();
        }
    }
}
