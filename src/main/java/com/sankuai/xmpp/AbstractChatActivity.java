/*
 * Base chat screen that reads its ChatSession from the launching intent and finishes at once when
 * none is present. It turns share, forward and send intents into confirmation dialogs or an image
 * preview. While resumed it marks the session as the foreground chat, posts a join event and every
 * 10 seconds posts a chat-state event from a Timer thread; onPause stops the timer, posts a leave
 * event and clears the foreground chat. Touches outside the send panel hide the keyboard and close
 * the panel's extra area. Back navigation either finishes or launches an intent built from the
 * backUrl extra, and subclasses supply the chat type and may override the panel factory methods.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sankuai.xm.chatkit.panel.RecordPopWindow;
import com.sankuai.xm.chatkit.panel.SendPanel;
import com.sankuai.xm.chatkit.widget.SoftMonitorLayout;
import com.sankuai.xmpp.imagepicker.ImagePreviewActivity;
import com.sankuai.xmpp.message.MessageInteractManager;
import com.sankuai.xmpp.utils.CollectionUtils;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileSizeFormatter;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.KeyboardUtils;

import java.io.File;
import java.net.URISyntaxException;
import java.util.Timer;

import unnamed.ActivityToolbarHelper;
import unnamed.AtMentionWatcher;
import unnamed.ChatMenuPanel;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.CustomPanelPlugin;
import unnamed.JoinChatEvent;
import unnamed.LeaveChatEvent;
import unnamed.InputPanelPlugin;
import unnamed.MessageBody2;
import unnamed.DeleteNotificationEvent;
import unnamed.PluginPanel;
import unnamed.PluginPanelManager;
import unnamed.PluginRegistry;
import unnamed.ChatStateEvent;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VoicePanelPlugin;

public abstract class AbstractChatActivity extends BaseFragmentActivity {

    /**
     * Used in onCreate and the share flow to set up fragments, show voice messages, switch forward
     * mode and handle images picked in the preview.
     */
    @Inject
    MessageInteractManager aggregateMessageInteract;
    @Inject
    VcardManager vCardController;

    /**
     * When the intent has no "dxId" extra this is null, and onCreate finishes before anything else
     * reads it.
     */
    protected ChatSession chatSession;
    /**
     * Set in onResume and cancelled and cleared in onPause; a new Timer is created on each resume.
     */
    private Timer refreshTimer;

    public ActivityToolbarHelper chatHelper;
    private final int initialFlags = 0;
    /**
     * Read from the launch intent and replaced by each new intent; goBack treats "back", empty,
     * and any other value as an intent URI.
     */
    private String backUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backUrl = getIntent().getStringExtra("backUrl");
        chatSession = parseChatSession();
        // Without a session nothing can be shown, so the activity ends and the return skips
        // fragment setup and intent handling.
        if (chatSession == null) {
            finish();
            return;
        }

        aggregateMessageInteract.initFragments(savedInstanceState);
        aggregateMessageInteract.showVoiceMessage(chatSession);

        processIntent(getIntent());
    }

    /**
     * Subclasses may override this to build the session another way; an extra of another type
     * under "dxId" makes the cast throw ClassCastException.
     */
    protected ChatSession parseChatSession() {
        return (ChatSession) getIntent().getSerializableExtra("dxId");
    }

    protected void processIntent(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        // Checked first, so an ACTION_SEND whose text is a valid URL gets the share-link dialog
        // and never reaches the generic ACTION_SEND branch below.
        if (Intent.ACTION_SEND.equals(intent.getAction()) &&
                (FileSizeFormatter.isValidUrl(sharedText))) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ShareLinkDialogFragment.newInstance(sharedText, chatSession).show(ft, "sharelink");
        } else if ("com.sankuai.xmpp.FORWARD".equals(intent.getAction())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            DialogInterface.OnClickListener nclistener = new ChatShareClickListener(this);
            DialogInterface.OnClickListener ncalistener = new BackPressClickListener(this);
            builder.setTitle(R.string.forward_message);
            ((ChatShareClickListener) nclistener).setPendingShare(false, intent);
            builder.setPositiveButton(R.string.btn_ok, nclistener);
            builder.setNegativeButton(R.string.btn_no, ncalistener);
            builder.show();
        } else if (Intent.ACTION_SEND.equals(intent.getAction()) || "com.sankuai.xmpp.SEND".equals(intent.getAction())) {
            // -1 marks a missing type; a forwarded message needs both a type and a "content" body,
            // otherwise the intent is treated as a plain share.
            int msgType = intent.getIntExtra("msg_type", -1);

            if (msgType != -1 && intent.getSerializableExtra("content") != null) {
                MessageBody2 content = (MessageBody2) intent.getSerializableExtra("content");
                String extend = intent.getStringExtra("extend");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                DialogInterface.OnClickListener listener = new ForwardSendClickListener(this, msgType, content, extend);

                builder.setTitle(R.string.chatshare);
                builder.setPositiveButton(R.string.btn_ok, listener);
                // Cancelling goes through onBackPressed, so an open send-panel extra is closed
                // first; otherwise the screen is left via goBack.
                builder.setNegativeButton(R.string.btn_no, new ExitClickListener(this));
                builder.show();
            } else {
                DialogInterface.OnClickListener shareListener = new ChatShareClickListener(this);
                BackPressClickListener backlistener = new BackPressClickListener(this);
                ((ChatShareClickListener) shareListener).setPendingShare(true, intent);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                Uri fileuri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                String mimeType = intent.getType();
                DxLog.logForObject(this, "processIntent action:send mimeType : " + mimeType);
                // The MIME type picks the branch: images first, then non-empty plain text, then
                // any other type handled as a file; a missing type only shows a toast.
                if (mimeType != null) {
                    if (mimeType.startsWith("image")) {
                        if (TextUtils.isEmpty(sharedText)) {
                            // With preview turned off, the image is confirmed directly and marked
                            // to be sent as the original; by default it opens
                            // ImagePreviewActivity, whose result comes back with request code 0.
                            if (!intent.getBooleanExtra("preview", true)) {
                                intent.putExtra("use_original_image", true);
                                builder.setTitle(R.string.chatshare);
                                builder.setMessage(sharedText);
                                builder.setPositiveButton(R.string.btn_ok, shareListener);
                                builder.setNegativeButton(R.string.btn_no, backlistener);
                                builder.show();
                            } else {
                                Intent it = new Intent(this, ImagePreviewActivity.class);
                                it.putParcelableArrayListExtra("selectUris",
                                        CollectionUtils.listOf(fileuri));
                                // The preview title is the chat's display name, looked up from the
                                // session id and the contact type for this chat type.
                                it.putExtra("title", vCardController.getDisplayName(new VcardId(chatSession.getId(),
                                        VcardManager.toContactType(getChatType(), 0))));
                                it.putExtra("canMultiChoice", false);
                                it.putExtra("screenshot", intent.getBooleanExtra("screenshot", false));
                                startActivityForResult(it, 0);
                            }
                        } else {
                            // An image share that also carries text is sent as text, so the type
                            // is rewritten before the confirm dialog.
                            intent.setType("text/plain");
                            builder.setTitle(R.string.chatshare);
                            builder.setMessage(sharedText);
                            builder.setPositiveButton(R.string.btn_ok, shareListener);
                            builder.setNegativeButton(R.string.btn_no, backlistener);
                            builder.show();
                        }
                    } else if ("text/plain".equals(mimeType) && !TextUtils.isEmpty(sharedText)) {
                        builder.setTitle(R.string.chatshare);
                        builder.setMessage(sharedText);
                        builder.setPositiveButton(R.string.btn_ok, shareListener);
                        builder.setNegativeButton(R.string.btn_no, backlistener);
                        builder.show();
                    } else {
                    	DxLog.logForObject(this, "processIntent action:send fileUri:" + fileuri);
                        // A null file means the URI could not be resolved to a file, and it is
                        // reported as a wrong path.
                        File file = FileUtils.getFileFromUri(this, fileuri);
                        if (file == null) {
                            builder.setTitle(R.string.alert).setMessage(R.string.wrong_path).
                                    setPositiveButton(R.string.confirm, null).show();
                        } else {
                            long fileSize = file.length();
                            // 31457280 bytes is 30 × 1024 × 1024, so a file of exactly 30 MiB
                            // passes and one byte more is refused; empty files are refused next.
                            if (fileSize > 31457280L) {
                                builder.setTitle(R.string.alert).setMessage(R.string.file_length_limit_exceed).
                                        setPositiveButton(R.string.confirm, null).show();
                            } else if (fileSize == 0) {
                                builder.setTitle(R.string.alert).setMessage(R.string.without_file_body).
                                        setPositiveButton(R.string.confirm, null).show();
                            } else {
                                // Forward mode is switched on only for a file that passed both
                                // size checks, before the user confirms.
                                aggregateMessageInteract.setForwardMode(true);
                                builder.setMessage("文件名称:\n" + file.getName() + "\n文件大小:\n" + FileUtils.formatFileSize(fileSize));
                                builder.setTitle(R.string.chatshare);
                                builder.setPositiveButton(R.string.btn_ok, shareListener);
                                builder.setNegativeButton(R.string.btn_no, backlistener);
                                builder.show();
                            }
                        }
                    }
                } else {
                    Toast.makeText(this, "无效分享", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    protected abstract ChatType getChatType();

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 1 is a plain spinner with the please-wait text; every other id is left to the
            // superclass.
            case 1:
                ProgressDialog pd = new ProgressDialog(this);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(getResources().getString(R.string.please_wait));
                dialog = pd;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((SendPanel) findViewById(R.id.send_panel)).closeExtra();
        DxLog.logForObject(this, "onResume softInputMode : " + getWindow().getAttributes().softInputMode);
        postChatOpened();
        // Started on each resume and stopped in onPause, so one timer runs while the screen is in
        // front.
        startRefreshTimer();
        DxContext.getInstance().setForegroundChat(chatSession);
        uiBus.post(new DeleteNotificationEvent(null));
    }

    private void startRefreshTimer() {
        refreshTimer = new Timer();
        // First run after 10 seconds, then every 10 seconds, on the Timer's own thread rather than
        // the main thread.
        refreshTimer.schedule(new ChatStateTask(this), 10000, 10000);
    }

    protected void postChatState() {
        // Nothing is posted while not authenticated; the event only records whether this is a
        // public chat.
        if (DxContext.getInstance().isAuthenticated()) {
            ChatStateEvent ms = new ChatStateEvent();
            ms.isPubchat = getChatType() == ChatType.pubchat;
            backgroundBus.post(ms);
        }
    }

    private void stopRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    private void postChatOpened() {
        // The session is null-checked here, while postChatClosed posts its event whatever the
        // session holds.
        if (chatSession != null) {
            JoinChatEvent idHolder = new JoinChatEvent();
            idHolder.dxId = chatSession;
            backgroundBus.post(idHolder);
        }
    }

    private void postChatClosed() {
        LeaveChatEvent idWrapper = new LeaveChatEvent();
        idWrapper.dxId = chatSession;
        backgroundBus.post(idWrapper);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        backUrl = intent.getStringExtra("backUrl");
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRefreshTimer();
        postChatClosed();
        // Compared by reference, so the foreground chat is cleared only if it is still this
        // session and not one set by another screen.
        if (DxContext.getInstance().getForegroundChat() == chatSession) {
            DxContext.getInstance().setForegroundChat((ChatSession) null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the screen is no longer visible, the keyboard is hidden and the panel extras are
        // closed.
        KeyboardUtils.hideSoftInput(this);
        ((SendPanel) findViewById(R.id.send_panel)).closeExtra();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the lift of a finger is checked, so a drag that ends inside the send panel keeps
        // the keyboard open.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            View weak = findViewById(R.id.send_panel);
            if (isTouchOutsidePanel(weak, ev)) {
                hideKeyboard(weak.getWindowToken());
                ((SendPanel) weak).closeExtra();
            }
        }
        // The event is always passed on, so the touched view still handles it.
        return super.dispatchTouchEvent(ev);
    }

    private boolean isTouchOutsidePanel(View weak, MotionEvent ev) {
        // Returns false without window focus, or when the view is missing or not a SendPanel, so
        // nothing is hidden then.
        if (hasWindowFocus() && weak != null && weak instanceof SendPanel) {
            int[] l = {0, 0};
            weak.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + weak.getHeight(),
                    right = left + weak.getWidth();
            // The bounds are strict, so a touch exactly on the panel edge counts as outside; e.g.
            // a panel at top 800 with height 200 treats y from 801 to 999 as inside.
            if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {
                // keyboard is in touch dispatch range, suppress key board closing
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    private void hideKeyboard(IBinder token) {
        // A null token, as for a view not attached to a window, leaves the keyboard alone.
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onBackPressed() {
        View send = findViewById(R.id.send_panel);

        SendPanel sw = (SendPanel) send;
        // Back first closes an open extra area; only a later press leaves the chat.
        if (sw.hasExtraContent()) {
            sw.closeExtra();
        } else {
            goBack();
        }
    }

    protected void goBack() {
        try {
            // "back" only finishes; an empty backUrl opens MainActivity; anything else is parsed
            // as an intent URI and started before finishing.
            if (IntentUtils.isEqual(backUrl, "back")) {
                finish();
                overridePendingTransition(R.anim.hold, R.anim.back_out);
            } else {
                startActivity(IntentUtils.isEmpty(backUrl) ? new Intent(this, MainActivity.class) : parseBackIntent(backUrl));
                finish();
                overridePendingTransition(R.anim.hold, R.anim.back_out);
            }
        } catch (Exception e) {
            // Any failure, including a refused or unparsable backUrl, still finishes the screen
            // with the same exit animation.
            e.printStackTrace();
            finish();
            overridePendingTransition(R.anim.hold, R.anim.back_out);
        }
    }

    private Intent parseBackIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, 0);
        // The selector and all URI grant flags are removed from the parsed intent before it is
        // resolved.
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ActivityInfo info = intent.resolveActivityInfo(getPackageManager(), 0);
        // An intent that resolves to a non-exported activity of this app is refused with
        // URISyntaxException, which goBack turns into a plain finish; an intent that resolves to
        // nothing passes this check.
        if (info != null && getPackageName().equals(info.packageName) && !info.exported) {
            throw new URISyntaxException(uri, "unsupported target");
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 is the image preview started from processIntent; OK hands its data on,
        // while cancel closes the chat as well.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                aggregateMessageInteract.dispatchIntent(data);
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }
    }

    @Override
    public boolean isGestureEnabled() {
        return true;
    }

    public MessageListFragment getMessageListFragment() {
        return (MessageListFragment) getSupportFragmentManager().findFragmentById(R.id.message_list);
    }

    /**
     * This and the following factories each build one panel helper bound to this chat session;
     * subclasses can override them.
     */
    protected InputPanelPlugin createSendPanelHelper() {
        SoftMonitorLayout layout = (SoftMonitorLayout) findViewById(R.id.content);
        return new InputPanelPlugin(this, layout, chatSession, backgroundBus);
    }

    protected CustomPanelPlugin createShareHelper() {
        return new CustomPanelPlugin(this, backgroundBus, chatSession);
    }

    protected VoicePanelPlugin createRecordHelper() {
        return new VoicePanelPlugin(this, (RecordPopWindow) findViewById(R.id.record_popwindow), backgroundBus, uiBus, chatSession);
    }

    protected AtMentionWatcher createPresenterFactory() {
        return new AtMentionWatcher(this, chatSession);
    }

    protected PluginPanelManager createChatInputHelper() {
        PluginPanel panel = PluginRegistry.getInstance(this).createPanel();
        return new PluginPanelManager(this, panel, chatSession);
    }

    protected ChatMenuPanel createHelperFactory() {
        return new ChatMenuPanel(this, backgroundBus, uiBus, chatSession);
    }

    @Override
    public Rect getExcludedRect() {
        // Screen coordinates of the send panel, e.g. a panel at (0, 1700) sized 1080 × 220 gives
        // Rect(0, 1700, 1080, 1920).
        SendPanel s = (SendPanel) findViewById(R.id.send_panel);
        int[] location = new int[2];
        s.getLocationOnScreen(location);
        return new Rect(location[0], location[1], location[0] + s.getWidth(), location[1] + s.getHeight());
    }
}
