/*
 * Previews a web link in a dialog and lets the user share it into a chat session. onViewCreated
 * starts a SharePageLoader for the url taken from the arguments. The loader reports back through
 * onLoadStart, onTitleReceived or onLoadError, which show or hide the progress bar, refresh
 * button, info block and comment box, and enable or disable the send button. A received title also
 * starts a favicon fetch, whose target sets the shared imageLoaded flag. The chat button posts the
 * bare url as a text message; send posts a link card and then, one second later, any comment as a
 * separate text message, all through backgroundBus.
 */
package com.sankuai.xmpp;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.URI;

import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.NetworkUtils;

import unnamed.BitmapOrigin;
import unnamed.BitmapTarget;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ImageLoader;
import unnamed.ItemByTime;
import unnamed.LinkBody;
import unnamed.TextSpan;

public class ShareLinkDialogFragment extends BaseDialogFragment implements View.OnClickListener, ShareLoadListener {

    /**
     * Link to share, restored from the arguments in onCreate; fetchLinkInfo does nothing while it
     * is null.
     */
    private String shareUrl;
    /**
     * Target session for every message posted from this dialog; it is null when the fragment was
     * created without arguments.
     */
    private ChatSession chatSession;

    /**
     * Loader callback for the start of a load: disables send and hides the info block and comment
     * box, so a preview that is only half loaded can't be sent. The null view check skips the
     * updates when the callback arrives after the view is gone.
     */
    @Override
    public void onLoadStart() {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.send).setEnabled(false);
            // show loading progress
            view.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
            // hide refresh button
            view.findViewById(R.id.refresh).setVisibility(View.GONE);
            // hide link info block
            view.findViewById(R.id.content_block).setVisibility(View.GONE);
            // do not allow to leave comment
            view.findViewById(R.id.comment).setVisibility(View.GONE);
        }
    }

    /**
     * Puts the url and session into the arguments bundle rather than fields, so onCreate can read
     * them back when the system recreates the fragment. The session is stored under the "dx_id"
     * key and must be Serializable.
     */
    public static ShareLinkDialogFragment newInstance(String url, ChatSession chatSession) {
        ShareLinkDialogFragment sldf = new ShareLinkDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("dx_id", chatSession);
        sldf.setArguments(bundle);
        return sldf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            shareUrl = getArguments().getString("url");
            chatSession = (ChatSession) getArguments().getSerializable("dx_id");
            DxLog.logForObject(this, "share url link__" + shareUrl);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_share_link, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Send stays disabled until onTitleReceived enables it.
        view.findViewById(R.id.send).setEnabled(false);
        //fetch link info
        fetchLinkInfo();
        // bind click events
        bindClickListeners();
    }

    /**
     * Uses getView() without a null check, so it may only run from onViewCreated or later.
     */
    private void bindClickListeners() {
        getView().findViewById(R.id.refresh).setOnClickListener(this);
        getView().findViewById(R.id.cancel).setOnClickListener(this);
        getView().findViewById(R.id.btn_chat).setOnClickListener(this);
        getView().findViewById(R.id.send).setOnClickListener(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    @Override
    public int getTheme() {
        return R.style.ShareDialog;
    }

    /**
     * Loader callback for success: enables send, shows the title, swaps the progress bar for the
     * info block and comment box, then loads the site's favicon into imageTarget. buildFaviconUrl
     * may return null here.
     */
    @Override
    public void onTitleReceived(String title) {
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.send).setEnabled(true);
            // set url title
            ((TextView) view.findViewById(R.id.title)).setText(title);
            // hide loading progress
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            // hide refresh button
            view.findViewById(R.id.refresh).setVisibility(View.GONE);
            // show link info block
            view.findViewById(R.id.content_block).setVisibility(View.VISIBLE);
            // allow to leave comment
            view.findViewById(R.id.comment).setVisibility(View.VISIBLE);
            // fetch link icon
            ImageLoader.with(getActivity())
                    .load(buildFaviconUrl(shareUrl))
                    .into(imageTarget);
        }
    }

    private String buildFaviconUrl(String url) {
        String faviconUrl = null;
        try {
            URI uri = new URI(url);
            faviconUrl = uri.getHost();
            if (faviconUrl != null && (faviconUrl.endsWith("html") || faviconUrl.endsWith("htm"))) {
                faviconUrl = null;
            }
        } catch (Exception e) {
            // ignore
        }

        if (!TextUtils.isEmpty(faviconUrl)) {
            if (!faviconUrl.startsWith("http://") && !faviconUrl.startsWith("https://")) {
                faviconUrl = "http://" + faviconUrl;
            }
            faviconUrl += "/favicon.ico";
        }
        return faviconUrl;
    }

    /**
     * Loader callback for failure: hides the preview and comment box and shows the refresh button,
     * whose click runs fetchLinkInfo again.
     */
    @Override
    public void onLoadError() {
        View view = getView();
        if (view != null) {
            // hide loading progress
            view.findViewById(R.id.progressbar).setVisibility(View.GONE);
            // show refresh button
            view.findViewById(R.id.refresh).setVisibility(View.VISIBLE);
            // hide link info block
            view.findViewById(R.id.content_block).setVisibility(View.GONE);
            // do not allow to leave comment
            view.findViewById(R.id.comment).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every action except refresh closes the dialog after it acts. Cancel also moves the
        // activity up to its parent through NavUtils.
        switch (v.getId()) {
            case R.id.refresh:
                fetchLinkInfo();
                break;
            case R.id.cancel:
                android.support.v4.app.NavUtils.navigateUpFromSameTask(getActivity());
                dismiss();
                break;
            case R.id.btn_chat:
                shareLinkToChat();
                dismiss();
                break;
            case R.id.send:
                shareLinkWithComment();
                dismiss();
                break;
        }
    }

    /**
     * Creates a new SharePageLoader on each call, with this fragment as the listener. imageLoaded
     * is reset first, so a favicon from an earlier attempt is not used for the new one.
     */
    private void fetchLinkInfo() {
        if (shareUrl == null) {
            return;
        }
        SharePageLoader sharePageLoader = new SharePageLoader(getActivity());
        DxLog.logForObject(this, "network available__" + NetworkUtils.isNetworkAvailable(getActivity()));
        imageLoaded = false;
        sharePageLoader.loadPage(shareUrl, this);
    }

    /**
     * Posts the url as a plain text message with direction 1, the same form sendTextToChat uses.
     * For a group chat opened from MUChatActivity, the group name is attached as the message's
     * extra.
     */
    private void shareLinkToChat() {
        ItemByTime itemByTime = new ItemByTime();
        itemByTime.entry = new ChatMessage();
        itemByTime.entry.setId(chatSession);
        itemByTime.entry.setDirection(1);
        TextSpan textSpan = new TextSpan();
        textSpan.text = shareUrl;

        if (chatSession != null && ChatType.groupchat == chatSession.getChatType()) {
            if (getActivity() instanceof MUChatActivity) {
                itemByTime.entry.setExtra(((MUChatActivity) getActivity()).getGroupName());
            }
        }

        itemByTime.entry.setBody(textSpan);
        backgroundBus.post(itemByTime);
    }

    /**
     * Set only by imageTarget when the favicon bitmap arrives. shareLinkWithComment reads it to
     * choose between the favicon address and a fixed fallback image address.
     */
    boolean imageLoaded;
    /**
     * Builds a link card from the title and caption currently on screen, the url and an image
     * address, and posts it with direction 6. Any trimmed comment is then posted through
     * sendTextToChat one second later, by a Handler on the calling thread's looper. The Runnable
     * still runs after onClick dismisses the dialog.
     */
    private void shareLinkWithComment() {
        View view = getView();
        if (view == null) {
            return;
        }
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView caption = (TextView) view.findViewById(R.id.content);

        ItemByTime itemByTime = new ItemByTime();
        itemByTime.entry = new ChatMessage();
        itemByTime.entry.setId(chatSession);

        LinkBody linkBody = new LinkBody();
        linkBody.content = caption.getText().toString();
        linkBody.link = shareUrl;
        // A failed or unfinished favicon load leaves imageLoaded false, so the card then carries
        // the fixed fallback address.
        if (imageLoaded) {
            linkBody.image = buildFaviconUrl(shareUrl);
        } else {
            linkBody.image = "http://img.example/mmc/eebbf8bfbdc1a6e54e97a647114ed9492371.png";
        }
        linkBody.title = title.getText().toString();
        itemByTime.entry.setDirection(6);
        itemByTime.entry.setBody(linkBody);

        backgroundBus.post(itemByTime);

        EditText comment = (EditText) view.findViewById(R.id.comment);
        // A blank or whitespace-only comment sends nothing.
        final String comemntText = comment.getText() != null ? comment.getText().toString().trim() : "";
        if (!TextUtils.isEmpty(comemntText)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendTextToChat(comemntText);
                }
            }, 1000);
        }
    }

    /**
     * Wraps message in a text ChatMessage for chatSession with direction 1 and posts it to
     * backgroundBus.
     */
    final void sendTextToChat(final String message) {
        ItemByTime itemByTime = new ItemByTime();
        itemByTime.entry = new ChatMessage();
        itemByTime.entry.setId(chatSession);
        itemByTime.entry.setDirection(1);
        TextSpan textSpan = new TextSpan();
        textSpan.text = message;
        itemByTime.entry.setBody(textSpan);
        backgroundBus.post(itemByTime);
    }

    /**
     * Favicon receiver. On success it shows the bitmap and sets imageLoaded; on failure it shows
     * the mm_link drawable and leaves the flag false. Both paths check getView because the result
     * can arrive after the view is destroyed.
     */
    private final BitmapTarget imageTarget = new BitmapTarget() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, BitmapOrigin loadedFrom) {
            // update link icon
            imageLoaded = true;
            View view = getView();
            if (view != null) {
                ((ImageView) view.findViewById(R.id.image))
                        .setImageBitmap(bitmap);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            View view = getView();
            if (view != null) {
                ((ImageView) view.findViewById(R.id.image))
                        .setImageResource(R.drawable.mm_link);
            }
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };
}
