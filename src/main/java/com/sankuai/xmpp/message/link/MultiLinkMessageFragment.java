/*
 * Shows multi-link messages, whose body content is a JSON array of cards with optional title,
 * image, content and link keys. bindView hands the raw JSON to a ChatMultiLinkMsgView and keeps
 * the message on the row's tag. A tapped link or a long-pressed card is matched back to its card
 * by link through findLinkPair, which re-parses the content each time. That card is then opened in
 * WebViewActivity or forwarded alone as a LinkBody with type 6. A long press on the whole message
 * forwards the full body instead.
 */
package com.sankuai.xmpp.message.link;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.ChatMsgTextClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgViewPairListener;
import com.sankuai.xm.chatkit.msg.view.ChatMultiLinkMsgView;
import com.sankuai.xm.chatkit.msg.view.LayoutSizeConfig;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.RichCardInfo;
import com.sankuai.xmpp.SelectPeersActivity;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.CallDirection;
import unnamed.ChatKitStringHolder;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.LinkBody;
import unnamed.MessageBody2;
import unnamed.MessageState;
import unnamed.NumberedBody;
import unnamed.ChatKitMultiLinkInfo;
import unnamed.ViewFactory;

public class MultiLinkMessageFragment extends MessageFragment implements ViewFactory, ChatMsgTextClickListener, ChatMsgViewPairListener {

    @Override
    protected void handleMessageLongPress(final ChatMessage msg) {
        if(msg!=null) {
            // Only STATE_FAIL selects the failure menu here; canceling and forbidden states get
            // the normal one.
            boolean isFailed = (msg.getState() == MessageState.STATE_FAIL);
            getDirection(msg);
            String title = getDisplayName(msg.getId());
            final AlertDialog longClickDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setItems(isFailed ?  R.array.multi_link_ope_fail : R.array.multi_link_ope, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                            intent.setAction("com.sankuai.xmpp.FORWARD");
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("content", msg.getBody());
                            bundle.putInt("msg_type", msg.getDirection());
                            if(msg.getSessionId()!=null) {
                                bundle.putString("extend", msg.getSessionId());
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_in, android.R.anim.fade_out);
                            break;
                        case 1:
                            if(isFailed) {
                                postSessionEvent(msg.getUuid(), msg.getId().getChatType());
                            }
                            break;
                        case 2:
                            if(isFailed) {
                                postTopicEvent(msg.getUuid(), msg.getId().getChatType());
                            }
                            break;
                    }
                }
            }).create();
            longClickDialog.setCanceledOnTouchOutside(true);
            DialogUtils.setNotFocusable(longClickDialog);
            longClickDialog.show();
        }
    }

    /**
     * Re-parses the body on each call and returns the index and card of the first card whose link
     * equals the given one. It returns null when no card matches, including when the content is
     * empty or unparseable.
     */
    Pair<Integer, RichCardInfo> findLinkPair(ChatMessage msg,String link) {
        List<RichCardInfo> richCards = parseLinks((NumberedBody) msg.getBody());
        for(int i=0; i < richCards.size(); i++) {
            if (richCards.get(i).getLink() != null && richCards.get(i).getLink().equals(link)) {
                return new Pair<>(i, richCards.get(i));
            }
        }
        return null;
    }

    /**
     * Copies the card's image, link, title and content into a new LinkBody. The result is null
     * when the message content is not a JSON array.
     */
    private LinkBody buildForwardContent(ChatMessage msg,int pos, RichCardInfo richCard) {
        NumberedBody body = (NumberedBody) msg.getBody();
        try {
            // throws when the content is not a JSON array
            new JSONArray(body.content);
            LinkBody linkBody = new LinkBody();
            linkBody.setImage(richCard.getImageUrl());
            linkBody.setLink(richCard.getLink());
            linkBody.setTitle(richCard.getTitle());
            linkBody.setContent(richCard.getContent());
            return linkBody;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same menu as the whole-message long press, except that forwarding sends only the chosen
     * card, as a LinkBody of type 6.
     */
    protected void showLinkMenu(final ChatMessage msg,final RichCardInfo richCard,final int pos) {
        if(msg!=null) {
            boolean isFailed = (msg.getState() == MessageState.STATE_FAIL);
            getDirection(msg);
            String title = getDisplayName(msg.getId());
            final AlertDialog menuDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setItems(isFailed ?  R.array.multi_link_ope_fail : R.array.multi_link_ope, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int position) {
                    switch (position) {
                        case 0:
                            Intent intent = new Intent(getActivity(), SelectPeersActivity.class);
                            intent.setAction("com.sankuai.xmpp.FORWARD");
                            Bundle bundle = new Bundle();
                            if(pos==0) {
                                bundle.putSerializable("content", buildForwardContent(msg,pos,richCard));
                                bundle.putInt("msg_type", 6);
                            }else {
                                bundle.putSerializable("content", buildForwardContent(msg, pos,richCard));
                                bundle.putInt("msg_type", 6);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.activity_in, android.R.anim.fade_out);
                            break;
                        case 1:
                            if(isFailed) {
                                postSessionEvent(msg.getUuid(), msg.getId().getChatType());
                            }
                            break;
                        case 2:
                            if(isFailed) {
                                postTopicEvent(msg.getUuid(), msg.getId().getChatType());
                            }
                            break;
                    }
                }
            }).create();
            menuDialog.setCanceledOnTouchOutside(true);
            menuDialog.show();
        }
    }

    @Override
    public Integer getViewType() {
        // 7 is this factory's row type for multi-link messages.
        return 7;
    }

    @Override
    public View createView(ChatMessage msg, CallDirection direction) {
        ChatMultiLinkMsgView view = new ChatMultiLinkMsgView(this.getActivity(), getDirectionOffset(direction));
        view.setCustomizingConfig(configureChatView(new LayoutSizeConfig()).setWidth(2).setHeight(-1));
        return view;
    }

    @Override
    public void bindView(View itemView, ChatMessage item, CallDirection direction) {
        itemView.setTag(item);
        ChatMsgInfo info = new ChatMsgInfo();
        info.updateTime = item.getSequence();
        info.status = getStateCode(item.getState());
        info.extra = item.getSessionId();
        ChatKitMultiLinkInfo richContent = new ChatKitMultiLinkInfo();
        info.payload = richContent;
        ChatMultiLinkMsgView textItem = (ChatMultiLinkMsgView)itemView;
        NumberedBody msgInfo = (NumberedBody)item.getBody();
        // The raw JSON string and the body's num are passed to the view unparsed; the view itself
        // draws the cards.
        richContent.text = msgInfo.content;
        richContent.type = msgInfo.num;
        // Both listeners are this fragment: a link tap reaches onTextClick and a card long press
        // reaches onViewPair.
        textItem.setOnMultiLinkClickListener(this);
        textItem.setOnMultiLinkLongClickListener(this);
        textItem.setMessage(info);
    }

    protected void openLink(String title, String link, MessageBody2 content) {
        // A null link opens nothing. body_type 6 matches the msg_type used when a single card is
        // forwarded.
        if (link != null) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("title", title);
            intent.putExtra("link_url", link);
            intent.putExtra("body", content);
            intent.putExtra("body_type", 6);
            startActivity(intent);
        }
    }

    /**
     * Each array element is parsed as an object, and missing keys leave the card's fields unset.
     * For example, [{"title":"A","link":"u"}] gives one card with title A and link u. Null content
     * gives an empty list, and any parse error stops the loop and returns the cards read so far.
     */
    private List<RichCardInfo> parseLinks(NumberedBody msgInfo) {
        List<RichCardInfo> richInfos = new LinkedList<>();
        try {
            if(msgInfo.content!=null) {
                JSONArray array = new JSONArray(msgInfo.content);
                for(int i=0; i < array.length(); i++) {
                    JSONObject object = new JSONObject(array.get(i).toString());
                    RichCardInfo richCard = new RichCardInfo();
                    if(object.has("title")) {
                        richCard.setTitle(object.getString("title"));
                    }
                    if(object.has("image")) {
                        richCard.setImageUrl(object.getString("image"));
                    }
                    if(object.has("content")) {
                        richCard.setContent(object.getString("content"));
                    }
                    if(object.has("link")) {
                        richCard.setLink(object.getString("link"));
                    }
                    richInfos.add(richCard);
                }
            }
        } catch (Exception e) {}
        return richInfos;
    }

    @Override
    public void onTextClick(View itemView, String link, String text) {
        // The tag is the message set in bindView; the link opens only when a card with that exact
        // link is found.
        final ChatMessage msg = (ChatMessage) itemView.getTag();
        Pair<Integer, RichCardInfo> pair = findLinkPair(msg, link);
        if (msg != null && pair!=null) {
            openLink(pair.second.getTitle(), pair.second.getLink(), buildForwardContent(msg, pair.first, pair.second));
        }
    }

    @Override
    public void onViewPair(View leadingView, View trailingView) {
        // The leading view's tag is the message. The trailing view's tag is a ChatKitStringHolder
        // whose summary is matched against the card links.
        final ChatMessage msg = (ChatMessage) leadingView.getTag();
        final ChatKitStringHolder holder = (ChatKitStringHolder) trailingView.getTag();
        Pair<Integer, RichCardInfo> pair = findLinkPair(msg, holder.getSummary());
        if (msg != null && pair != null) {
            showLinkMenu(msg, pair.second, pair.first);
        }
    }
}
