/*
 * Lets the user enter a link, loads the page behind it through SharePageLoader, and returns the
 * result as a RichCardInfo to the caller. The submit and reload buttons call submitUrl, which
 * normalizes the stored url and passes it to the loader with this activity as the listener. The
 * three ShareLoadListener callbacks switch between the loading, title and reload views. Only
 * onTitleReceived enables the title bar's submit button, which leads to finishWithResult. The url
 * field is shared between the submit path, reload and the returned card.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.KeyboardUtils;

import unnamed.ActivityTitleBar;

public class LinkActivity extends BaseFragmentActivity implements TextWatcher, View.OnClickListener, ShareLoadListener {
    /**
     * Extra key under which finishWithResult stores the RichCardInfo, so the caller reads the
     * result with this key.
     */
    public static String richCardExtra = "rich_card";
    private ActivityTitleBar titleBar;
    private SharePageLoader presenter;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new ActivityTitleBar(this);
        titleBar.init();
        setContentView(R.layout.activity_link);
        titleBar.attach();

        titleBar.setTitle(R.string.link_titlebar_title);
        titleBar.setRightText(R.string.link_titlebar_right_btn);
        titleBar.setRightClickListener(new SubmitClick(this));
        // Stays off until onTitleReceived, so the title bar cannot return a card before a page
        // title is known.
        titleBar.setSubmitEnabled(false);
        presenter = new SharePageLoader(this);
        bindViews();
    }

    @Override
    public void finish() {
        // Every exit, including the one in finishWithResult, passes through here and hides the
        // soft keyboard.
        KeyboardUtils.hideKeyboard(this);
        super.finish();
    }

    private void bindViews() {
        findViewById(R.id.link_activity_submit).setOnClickListener(this);
        findViewById(R.id.link_activity_reload).setOnClickListener(this);
        findViewById(R.id.link_activity_remove_link).setOnClickListener(this);
        ((EditText) findViewById(R.id.link_activity_edit_url)).addTextChangedListener(this);
    }

    @Override
    public void onLoadStart() {
        // Clearing the title makes finishWithResult treat an in-progress load as not loaded, so a
        // title from the previous page is never returned for the new URL.
        titleBar.setSubmitEnabled(false);
        ((TextView) findViewById(R.id.link_activity_title)).setText("");
        findViewById(R.id.link_activity_layout_content).setVisibility(View.VISIBLE);
        findViewById(R.id.link_activity_loading).setVisibility(View.VISIBLE);
        findViewById(R.id.link_activity_layout_title).setVisibility(View.GONE);
        findViewById(R.id.link_activity_reload).setVisibility(View.GONE);
    }

    @Override
    public void onTitleReceived(String title) {
        titleBar.setSubmitEnabled(true);
        ((TextView) findViewById(R.id.link_activity_title)).setText(title);
        findViewById(R.id.link_activity_loading).setVisibility(View.GONE);
        findViewById(R.id.link_activity_layout_title).setVisibility(View.VISIBLE);
        findViewById(R.id.link_activity_reload).setVisibility(View.GONE);
    }

    @Override
    public void onLoadError() {
        findViewById(R.id.link_activity_loading).setVisibility(View.GONE);
        findViewById(R.id.link_activity_layout_title).setVisibility(View.GONE);
        findViewById(R.id.link_activity_reload).setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.link_activity_submit:
                // The text is trimmed and this.url changes only when the result is non-empty, so
                // an empty submit keeps the earlier URL.
                String url = ((EditText) findViewById(R.id.link_activity_edit_url))
                        .getText().toString().trim();
                if (!TextUtils.isEmpty(url)) {
                    this.url = url;
                    submitUrl();
                } else {
                    Toast.makeText(getApplicationContext(), R.string.link_activity_link_empty,
                            Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.link_activity_remove_link:
                ((EditText) findViewById(R.id.link_activity_edit_url)).setText("");
                break;
            // Reload uses this.url, not the text field, so edits made since the last submit are
            // not picked up.
            case R.id.link_activity_reload:
                submitUrl();
                break;
        }
    }

    private void submitUrl() {
        if (url != null && FileSizeFormatter.isValidUrl(url)) {
            if (!FileSizeFormatter.hasScheme(url)) {
                url = "http://" + url;
            }
            presenter.loadPage(url, this);
            KeyboardUtils.hideKeyboard(this);
        } else {
            Toast.makeText(getApplication(), R.string.link_activity_link_invalid,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The card is returned only when a title is shown. Its link is this.url and not the current
     * field text, and its content is the text of the description view. With no title, an empty
     * field gives the empty-link toast and a non-empty one gives the load-failed toast.
     */
    final void finishWithResult() {
        String inputUrl = ((EditText) findViewById(R.id.link_activity_edit_url))
                .getText().toString();
        String title = ((TextView) findViewById(R.id.link_activity_title))
                .getText().toString();
        if (!TextUtils.isEmpty(title)) {
            Intent intent = new Intent();
            RichCardInfo info = new RichCardInfo();
            info.setTitle(title);
            info.setContent(((TextView) findViewById(R.id.link_activity_desc)).getText().toString());
            info.setLink(url);
            intent.putExtra(richCardExtra, info);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (TextUtils.isEmpty(inputUrl)) {
            Toast.makeText(getApplicationContext(), R.string.link_activity_link_empty,
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getApplication(), R.string.link_activity_load_failed,
                    Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Whitespace-only text counts as non-empty here, so submit is enabled; onClick then trims
        // it and shows the empty-link toast.
        if (TextUtils.isEmpty(editable.toString())) {
            findViewById(R.id.link_activity_remove_link).setVisibility(View.GONE);
            findViewById(R.id.link_activity_submit).setEnabled(false);
        } else {
            findViewById(R.id.link_activity_remove_link).setVisibility(View.VISIBLE);
            findViewById(R.id.link_activity_submit).setEnabled(true);
        }
    }

    /**
     * The title bar's submit button: it returns the loaded card through finishWithResult.
     */
    private static class SubmitClick implements View.OnClickListener {
        final LinkActivity activity;

        SubmitClick(LinkActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finishWithResult();
        }
    }
}
