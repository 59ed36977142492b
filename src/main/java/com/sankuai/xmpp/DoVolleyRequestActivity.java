/*
 * Runs a server request described by a deep-link URI and reports its result in the form the URI
 * asks for. onCreate splits the encoded query into decoded key/value pairs, then either asks for
 * confirmation or calls sendRequest at once. sendRequest shows a progress dialog and posts a
 * VolleyRequest on backgroundBus, and doVolleyResponse receives the VcardRequestResult reply. Any
 * parsing or handling exception just finishes the activity.
 */
package com.sankuai.xmpp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import java.net.URLDecoder;
import java.util.HashMap;

import unnamed.Subscribe;
import unnamed.VcardRequestResult;
import unnamed.VolleyRequest;

public class DoVolleyRequestActivity extends BaseActivity {

	private ProgressDialog progressDialog;
	/**
	 * Raw "promptType" value from the URI, read later by doVolleyResponse to choose how to show
	 * the result.
	 */
	private String promptType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.progressDialog = new ProgressDialog(this);
		Intent intent = this.getIntent();
		Uri dxInfo = intent.getData();
		if (dxInfo != null) {
			String query = dxInfo.getEncodedQuery();
			try {
				if (!TextUtils.isEmpty(query)) {
					String[] querys = query.split("&");
					HashMap<String, String> map = new HashMap<String, String>();
					for (int i = 0; i < querys.length; i++) {
						// Pairs that do not split into exactly two parts are skipped; "a=b=c"
						// gives three parts, and "a=" gives one because split drops trailing empty
						// strings.
						String[] dxInfoName = querys[i].split("=");
						if (dxInfoName != null && dxInfoName.length == 2) {
							map.put(decodePart(dxInfoName[0]), decodePart(dxInfoName[1]));
						}
					}
					String isNeedConfirm = map.get("isNeedConfirm");
					promptType = map.get("promptType");
					if ("Y".equals(isNeedConfirm)) {
						String confirmTitle = map.get("confirmTitle");
						String confirmContent = map.get("confirmContent");
						final String requestPath = map.get("path");
						// With confirmation requested but no path, no dialog and no request
						// follow.
						if (!TextUtils.isEmpty(requestPath)) {
							new AlertDialog.Builder(this).setTitle(confirmTitle).setMessage(confirmContent)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											sendRequest(map.get("path"), map.get("requestparams"));
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											finishLater();
										}
									}).show().setOnCancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(DialogInterface dialog) {
											DoVolleyRequestActivity.this.finish();
										}
									});
						}
					} else {
						String requestPath = map.get("path");
						String requestparams = map.get("requestparams");
						sendRequest(requestPath, requestparams);
					}
				}
			} catch (Exception e) {
				finish();
			}
		}
	}

	final void sendRequest(String path, String params) {
		// An empty or null path sends nothing and shows no progress.
		if (!TextUtils.isEmpty(path)) {
			this.progressDialog.setMessage(getString(2131231187));
			this.progressDialog.show();
			VolleyRequest request = new VolleyRequest();
			request.path = path;
			request.params = params;
			// The request carries the logged-in user's name alongside the path and the raw params
			// string.
			request.userId = DxContext.getInstance().getLoginName();
			this.backgroundBus.post(request);
		}
	}

	@Subscribe
	public void doVolleyResponse(VcardRequestResult event) {
		try {
			this.progressDialog.dismiss();
			// promptType 1 shows nothing on failure; 2 toast, 3 dialog, 5 web page on success
			int ptype = 1;
			if (!TextUtils.isEmpty(promptType)) {
				// A non-numeric value throws here, and the catch below just finishes.
				ptype = Integer.valueOf(promptType);
			}
			String message = event.message;
			// A non-zero code or an empty message counts as failure; the toast falls back to a
			// fixed string when the message is empty.
			if (event.resultCode != 0 || TextUtils.isEmpty(message)) {
				if (ptype != 1) {
					Toast.makeText(this, TextUtils.isEmpty(message) ? getString(2131231236) : message,
							Toast.LENGTH_SHORT).show();
				}
				finish();
				return;
			}
			switch (ptype) {
				case 2:
					Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
					finish();
					break;
				case 3:
					new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finishLater();
							}
						}).show();
					break;
				case 4:
					// Type 4 leaves the activity open with nothing shown.
					break;
				case 5:
					Intent intent = new Intent(this, WebViewActivity.class);
					// For type 5, the success message is used as the page URL.
					intent.putExtra("link_url", message);
					startActivity(intent);
					finish();
					break;
				default:
					finish();
					break;
			}
		} catch (Exception e) {
			finish();
		}
	}

	private static String decodePart(String part) {
		try {
			// URLDecoder also turns '+' into a space; malformed percent escapes throw, and the raw
			// part is kept instead.
			return URLDecoder.decode(part, "UTF-8");
		} catch (Exception e2) {
			return part;
		}
	}

	final void finishLater() {
		// The Handler is bound to the calling thread's looper, so finish runs on the UI thread 100
		// ms after the click.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
			}
		}, 100);
	}

}
