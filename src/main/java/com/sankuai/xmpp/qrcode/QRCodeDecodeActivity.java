/*
 * Decodes a QR code and acts on its text, either from an image passed in the intent or, through a
 * subclass, from camera frames. Decoded text arrives in handleDecode and either goes back to the
 * caller as an activity result or is posted as a ScanRequest for server validation. The validation
 * answer comes back through onScanValidationResponse and dispatchResult, which opens a join-group
 * screen, a web page or a link dialog. The decoder handler is shared across threads: it is set by
 * onCreate or a subclass, read by the background decode thread, and cleared in onPause.
 */
package com.sankuai.xmpp.qrcode;

import com.google.zxing.Result;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.message.processor.text.LinkProcessor;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.views.LinkTextView;
import com.sankuai.xmpp.views.LinkClickHandler;

import java.io.File;

import unnamed.BarcodeScanUtil;
import unnamed.Subscribe;
import unnamed.ScanRequest;
import unnamed.ScanResult;
import unnamed.ScanStatus;
import unnamed.ThreadedDecodeHandler;

public class QRCodeDecodeActivity extends BaseActivity {

    /**
     * Volatile because the background decode thread reads it while onPause can set it to null on
     * the main thread.
     */
    private volatile ThreadedDecodeHandler decoder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("二维码识别");
        // Only an exact instance decodes from the intent; subclasses such as the camera screen set
        // up their own decoder.
        if(this.getClass() == QRCodeDecodeActivity.class){
            setDecoder(new ThreadedDecodeHandler(this, null, null));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Loading and sampling the image runs off the main thread.
                    decodeFromIntent(getIntent());
                }
            }).start();
        }
    }

    public ThreadedDecodeHandler getDecoder() {
        return decoder;
    }

    public void setDecoder(ThreadedDecodeHandler decoder) {
        this.decoder = decoder;
    }

    protected void dispatchResult(String codeUrl) {
        // classifyUrl result 0 opens the join-group screen with the URL, 1 opens it in the web
        // view and 2 shows it in a dialog; any other value does nothing and leaves the screen
        // open.
        switch (BarcodeScanUtil.classifyUrl(codeUrl)) {
            case 0:
                // 加群链接
                Intent intent = new Intent(this, QRCodeJoinGroupActivity.class);
                intent.putExtra("joinGroupUrl", codeUrl);
                startActivity(intent);
                finish();
                break;
            case 1:
                openWebLink(codeUrl);
                break;
            case 2:
                showLinkDialog(codeUrl);
                break;
        }
    }

    protected void openWebLink(String url) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("link_url",url);
            startActivity(intent);
            finish();
    }

    protected void showLinkDialog(String url) {
        // The URL is run through LinkProcessor and then Linkify, so only web URLs in the text
        // become tappable spans.
        SpannableString contents = new SpannableString(new LinkProcessor().process(url));
        Linkify.addLinks(contents, Linkify.WEB_URLS);
        LinkTextView linkTextView = new LinkTextView(this);
        linkTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linkTextView.setText(contents);
        linkTextView.setTextColor(getResources().getColor(R.color.sdk_primary));
        linkTextView.setTextSize(18f);
        int padding = getResources().getDimensionPixelSize(R.dimen.sdk_default_padding);
        linkTextView.setPadding(padding, padding, padding, padding);
        // Tapping a link returns true and closes this screen; the link is handed to nothing else
        // here.
        linkTextView.setOnLinkClickListener(new LinkClickHandler() {
            @Override
            public boolean handleLinkClick(String s) {
                finish();
                return true;
            }
        });
                new AlertDialog.Builder(this).setTitle(R.string.scan_open_link).setView(linkTextView)
                        .setPositiveButton(R.string.sdk_known, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finish();
                            }
                        }).setCancelable(false).show();
    }

    private void decodeFromIntent(Intent intent){
        Bitmap bitmap = null;
        // A content or file URI is turned into a file path and sampled down to about 600x600; a
        // path that does not exist closes the screen.
        if (intent.getData() != null) {
            String path = ImageUtils.resolveFilePath(this, intent.getData());
            File file = new File(path);
            if (!file.exists()) {
                finish();
                return;
            }
            bitmap = ImageUtils.loadSampledBitmap(this, Uri.fromFile(file), 600, 600);
        } else if (intent.hasExtra(Intent.EXTRA_STREAM)) {
            bitmap = (Bitmap) intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }
        // A missing bitmap or one with zero width or height closes the screen instead of being
        // decoded.
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // A local copy keeps the null check and the call on the same object even if onPause
            // clears the field between them.
            ThreadedDecodeHandler currentDecoder = decoder;
            if (currentDecoder != null) {
                currentDecoder.decodeBitmap(bitmap);
            }
        } else {
            if (!isFinishing()) {
                finish();
            }
        }
    }

    public void requestValidation(String text){
        // Text that starts with the app's own scheme opens directly; if no activity handles it,
        // the exception is swallowed and the text goes on to server validation.
        if (text.startsWith(getString(R.string.xm_scheme))) {
            // 应用自身 scheme 的链接直接打开
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
                finish(); // 关闭照相界面
                return;
            } catch (Exception e) {
            }
        }

        // The waiting dialog is posted with a 300 ms delay, so it appears only when the server
        // answers slower than that; with no decoder it is never posted.
        timeoutTask = new ServerVerifyDialog(this, this);
        if (decoder != null) {
            decoder.postDelayed(timeoutTask, DIALOG_SHOW_DELAY);
        }
        ScanRequest scanRequest = new ScanRequest();
        scanRequest.qrcode = text;
        backgroundBus.post(scanRequest);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (decoder != null) {
            // Stops the decode thread and waits for it to end, then clears the field so late
            // readers see null.
            decoder.quitSynchronously();
            decoder = null;
        }
    }

    private ServerVerifyDialog timeoutTask;
    private static final int DIALOG_SHOW_DELAY = 300;

    @Subscribe
    public void onScanValidationResponse(ScanResult response) {
        // Removing the pending task stops a dialog that has not appeared yet; dismissDialog closes
        // one that has.
        if (timeoutTask != null) {
            if (decoder != null) {
                decoder.removeCallbacks(timeoutTask);
            }
            timeoutTask.dismissDialog();
        }
        String content = response.url.trim();
        dispatchResult(content);
        // The URL is dispatched before the error is checked, so an ERROR status still routes the
        // returned URL and then adds the toast.
        if (response.status == ScanStatus.ERROR) {
            Toast.makeText(this, "未能连接到服务器做验证", Toast.LENGTH_LONG).show();
        }
    }

    public void handleDecode(Result rawResult, Bitmap barcode) {
        String text = rawResult.getText();
        // Validation is the default; a caller that passes "validate"=false gets the raw text back
        // instead.
        if (getIntent().getBooleanExtra("validate", true)) {
            requestValidation(text);
        } else {
            // The text goes back in the launching intent's "result" extra with RESULT_OK.
            Intent intent = getIntent();
            intent.putExtra("result", text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
