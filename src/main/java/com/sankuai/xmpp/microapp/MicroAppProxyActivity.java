/*
 * Opens a micro app from an incoming link, or forwards the link elsewhere, then finishes.
 * handleIntentUri picks the route. An appId starts loader 0, whose onLoadFinished passes the row
 * to openMicroApp, and the stored openUrl goes with it. openMicroApp starts the app for a result.
 * onActivityResult then follows the original link's backUrl through handleIntentUri again, or
 * finishes.
 */
package com.sankuai.xmpp.microapp;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.Toast;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.db.MicroApplicationColumns;
import com.sankuai.xmpp.utils.DxLog;

import unnamed.ContentCursorLoader;
import unnamed.MicroAppItem;

public class MicroAppProxyActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * The openUrl held from loadAppById until the load ends. A web app uses it as its first page.
     */
    private String pendingOpenUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The link is handled only on a fresh start, not when restored from saved state.
        if (savedInstanceState == null) {
            handleIntentUri(getIntent().getData());
        }
    }

    private void handleIntentUri(Uri data) {
        if (data != null) {
            String appId = data.getQueryParameter("appId");
            String openUrl = data.getQueryParameter("openUrl");
            // URIs that do not start with "mtdaxiang" are handed to a browsable viewer before
            // finishing. With an appId, finishing is left to openMicroApp.
            if (!TextUtils.isEmpty(data.toString()) && !data.toString().startsWith("mtdaxiang")) {
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, data);
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(viewIntent);
            } else if (!TextUtils.isEmpty(appId)) {
                loadAppById(appId, openUrl);
                return;
            } else {
                // A link with no appId opens the apps path, built from the url_scheme string, as a
                // browsable link.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(new Uri.Builder().scheme(getString(R.string.url_scheme)).authority("www.company.example").path("apps").build());
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                startActivity(intent);
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // backUrl is read from the current intent. setIntent replaces that intent, so a later
        // result reads the new intent's backUrl.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String backUrl = uri.getQueryParameter("backUrl");
            if (!TextUtils.isEmpty(backUrl)) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.setData(Uri.parse(backUrl));
                setIntent(newIntent);
                handleIntentUri(newIntent.getData());
                return;
            }
        }
        finish();
    }

    private void loadAppById(String appId, String openUrl) {
        Bundle args = new Bundle();
        args.putString("appId", appId);
        pendingOpenUrl = openUrl;
        getSupportLoaderManager().initLoader(0, args, this);
    }

    private void openMicroApp(MicroAppItem microApp, String initPage) {
        // The loader is destroyed first, so later cursor changes no longer reach onLoadFinished.
        getSupportLoaderManager().destroyLoader(0);
        DxLog.logForObject(this, "openMicroApp initPage : " + initPage);
        if (microApp != null) {
            if (microApp.isWebApp()) {
                DxLog.logForObject(this, "openMicroApp name : " + microApp.name);
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", microApp.name);
                // A non-empty initPage replaces the app's own uri.
                intent.putExtra("link_url", TextUtils.isEmpty(initPage) ? microApp.uri : initPage);
                startActivityForResult(intent, 0);
                return;
            } else if (microApp.isNativeApp()) {
                String uri = microApp.uri;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                intent.putExtra("uid", DxContext.getInstance().getUid());
                startActivityForResult(intent, 0);
                return;
            } else {
                // An app of unknown type shows a failure toast and finishes.
                Toast.makeText(this, R.string.run_micro_app_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            // A missing app shows a toast and opens the micro app center before finishing.
            Toast.makeText(this, R.string.no_micro_app_info, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, MicroAppCenterActivity.class);
            intent.setPackage(getPackageName());
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects the row whose id equals the appId argument.
        return new ContentCursorLoader(this, MicroApplicationColumns.CONTENT_URI, null,
                "id=?", new String[]{args.getString("appId")}, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only the first row is used, and no row counts as a missing app.
        if (data != null && data.moveToFirst()) {
            MicroAppItem item = new MicroAppItem();
            item.id = data.getInt(data.getColumnIndex("id"));
            item.name = data.getString(data.getColumnIndex("name"));
            item.type = data.getString(data.getColumnIndex("type"));
            item.uri = data.getString(data.getColumnIndex("uri"));
            openMicroApp(item, pendingOpenUrl);
        } else {
            openMicroApp(null, null);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}
