/*
 * Binds a WebView's callbacks to the owning DxWebViewActivity, whose fields it reads and changes
 * directly. Page start shows loading and clears the history list, and page finish hides loading,
 * stores the URL and sets the title. Link clicks go to the activity's listener, HLS requests on
 * older platforms go to an external player, and certificate errors are put to the user in a
 * dialog.
 */
package com.sankuai.xmpp.js;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;

class DxWebViewClient extends WebViewClient {
    final DxWebViewActivity activity;
    DxWebViewClient(final DxWebViewActivity activity) {
        this.activity = activity;
    }
    @Override
      public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        activity.showLoading();
        activity.onUrlStarted(url);
        // The clear runs on every page start, so entries never carry over between pages. The
        // isEmpty check skips the adapter reset when there is nothing to drop.
        if(activity.historyList != null && !activity.historyList.isEmpty()) {
            activity.historyList.clear();
            activity.adapter.reset();
        }
      }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.hideLoading();
        activity.currentUrl = url;
        // An empty title leaves the previous title showing rather than blanking it.
        if (!TextUtils.isEmpty(view.getTitle())) {
            activity.titleView.setTitle(view.getTitle());
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if(Build.VERSION.SDK_INT < 21) {
            if (url.endsWith("m3u8") && url.startsWith("http")) {
                // The flag is one-shot. It is cleared here, so only the next playlist loads in the
                // WebView, and later ones go to the external player again.
                if (activity.ignoreM3u8) {
                    activity.ignoreM3u8 = false;
                    return null;
                } else {
                    // Older WebViews cannot play HLS streams, hand them to an external player
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.parse(url), "audio/x-mpegurl");
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        // This is also reached after the external launch, so the WebView still issues the request
        // itself.
        return super.shouldInterceptRequest(view, url);
    }
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      DxLog.logForObject(this, url);
        // Returning true means the listener took the URL and the WebView does not load it.
        return activity.linkClickListener.onLinkClick(url);
    }

    //重写该方法
    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                   final SslError error) {
        // No dialog is built for a finishing activity, whose window may already be gone.
        if(activity.isFinishing())return;
        new AlertDialog.Builder(activity)
        .setTitle(R.string.dx_js_ssl_error)
        .setMessage(R.string.dx_js_ssl_error_tip)
        .setPositiveButton(R.string.dx_js_ssl_error_ok,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      handler.proceed();
                  }
                })
        .setNegativeButton(R.string.dx_js_ssl_error_cancel,
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                      // The default handling cancels the load.
                      DxWebViewClient.super.onReceivedSslError(view, handler, error);
                  }
                }).create().show();
    }
}
