/*
 * Shows a multi-article card message. A JSON array in the payload's text becomes a vertical list:
 * one head card followed by item cards, each with a picture and a title. Unlike the other message
 * views, initView inflates its own top-level layout, adds it as the first child and looks up the
 * time views itself instead of calling initViews. setMessage stores the message and calls
 * bindView, which parses the array with parseArticles and rebuilds every card. Card taps and long
 * presses go to the two listeners given through setOnMultiLinkClickListener and
 * setOnMultiLinkLongClickListener, not to the inherited ones.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppLogger;
import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.ChatKitStringHolder;
import unnamed.ChatMsgInfo;
import unnamed.ChatKitMultiLinkInfo;

/**
 * 多图文消息的视图
 */
public class ChatMultiLinkMsgView extends BaseChatMsgView<LayoutSizeConfig> {
    /**
     * Holds one inflated card per parsed article, in array order.
     */
    public LinearLayout cardContainer = null;
    /**
     * Receives a card tap with the article's summary and title.
     */
    ChatMsgTextClickListener clickListener;
    /**
     * Receives a card long press with this view and the pressed card.
     */
    ChatMsgViewPairListener longClickListener;

    public ChatMultiLinkMsgView(Context context) {
        this(context, null);
    }

    public ChatMultiLinkMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatMultiLinkMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatMultiLinkMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Only the time is bound here; bindData and updateSendStatus are not called. The payload must
     * be a ChatKitMultiLinkInfo whose text is a JSON array of articles.
     */
    private void bindView() {
        bindTime();

        //获取负载内容
        ChatKitMultiLinkInfo info = (ChatKitMultiLinkInfo) message.payload;
        try {
            // Clearing first keeps a rebind from stacking new cards on top of the previous
            // message's cards.
            cardContainer.removeAllViews();
            List<ChatKitStringHolder> articles = parseArticles(info.text);
            for (int i = 0; i < articles.size(); i++) {
                View view;
                int height = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The first article uses the head layout and takes its title limit from the
                // config's getWidth; later articles use the item layout and getHeight. Without a
                // config the limit stays WRAP_CONTENT, which leaves the title unchanged.
                if (i == 0) {
                    view = View.inflate(context, ChatLayoutIds.xmui_chatmsg_multi_richcard_head, null);
                    if (getCustomizingConfig() != null) {
                        height = getCustomizingConfig().getWidth();
                    }
                } else {
                    view = View.inflate(context, ChatLayoutIds.xmui_chatmsg_multi_richcard_item, null);
                    if (getCustomizingConfig() != null) {
                        height = getCustomizingConfig().getHeight();
                    }
                }
                cardContainer.addView(view);
                ChatKitStringHolder article = articles.get(i);
                final SimpleDraweeView image = (SimpleDraweeView) view.findViewById(ChatViewIds.xmui_img_multi_item);
                // The JSON image key is stored as the subtitle, so this is the picture URL.
                // Without one the bundled default picture is shown, and the visibility stays as
                // the layout set it.
                if (!TextUtils.isEmpty(article.getSubtitle())) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageURI(Uri.parse(article.getSubtitle()));
                } else {
                    image.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_chat_ic_link_default_picture));
                }

                TextView title = (TextView) view.findViewById(ChatViewIds.title);
                // Only values above WRAP_CONTENT (-2) change the title. -1 means no line limit,
                // and a positive value such as 2 caps the title at two lines.
                if (height > ViewGroup.LayoutParams.WRAP_CONTENT) {
                    title.setMaxLines(height < 0 ? Integer.MAX_VALUE : height);
                }
                title.setText(article.getTitle());
                // The tag lets the listeners find the article from the clicked card alone.
                view.setTag(article);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            ChatKitStringHolder article = (ChatKitStringHolder) v.getTag();
                            if (article != null) {
                                // Summary holds the JSON link value, so the listener receives the
                                // article's link and title.
                                clickListener.onTextClick(ChatMultiLinkMsgView.this, article.getSummary(), article.getTitle());
                            }

                        }
                    }
                });
                view.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (longClickListener != null) {
                            ChatKitStringHolder article = (ChatKitStringHolder) v.getTag();
                            if (article != null) {
                                longClickListener.onViewPair(ChatMultiLinkMsgView.this, v);
                            }

                        }
                        // Returning false leaves the long press unconsumed, so a tap may still
                        // follow.
                        return false;
                    }
                });
            }
        } catch (Exception ex) {
            // Any failure while building cards is only logged; cards added before the failure
            // stay.
            AppLogger.logError("ChatMultiLinkMsgView.dealView,parse view,ex=" + ex.toString());
        }
    }

    private void initView() {
        RelativeLayout mainView = (RelativeLayout) LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_multi_link_pub, null);
        cardContainer = (LinearLayout) mainView.findViewById(ChatViewIds.xmui_ll_multi_richcard);

        // Index 0 puts the card layout before any children already present.
        addView(mainView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These lookups run after addView, so the time view and time row must come from the layout
        // just added or from views already in this one.
        timeView = (TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_time);
        timeLayout = (RelativeLayout) findViewById(ChatViewIds.xmui_rl_chat_msg_time);
        // Applies the inherited stamp visibility at build time.
        timeLayout.setVisibility(stampVisibility);
    }

    @Override
    public void setMessage(ChatMsgInfo messageInfo) {
        if (messageInfo != null) {
            this.message = messageInfo;
            bindView();
        }
    }

    /**
     * Turns a JSON array string into articles: title maps to title, image to subtitle, content to
     * link and link to summary. Missing keys leave those fields unset. Invalid input is logged,
     * and the method returns the articles read before the error, which is an empty list if the
     * string is not an array. For example, [{"title":"A","link":"u"}] yields one article with
     * title A and summary u.
     */
    public List<ChatKitStringHolder> parseArticles(String str) {
        List<ChatKitStringHolder> result = new ArrayList<ChatKitStringHolder>();
        try {
            JSONArray array = new JSONArray(str);
            for (int i = 0; i < array.length(); i++) {
                // Each element is reparsed from its string form, so an element that is not an
                // object throws and ends the loop.
                JSONObject object = new JSONObject(array.get(i).toString());
                ChatKitStringHolder article = new ChatKitStringHolder();
                if (object.has("title")) {
                    article.setTitle(object.getString("title"));
                }
                if (object.has("image")) {
                    article.setSubtitle(object.getString("image"));
                }
                if (object.has("content")) {
                    article.setLink(object.getString("content"));
                }
                if (object.has("link")) {
                    article.setSummary(object.getString("link"));
                }
                result.add(article);
            }
        } catch (Exception ex) {
            AppLogger.logError("ChatMultiLinkMsgView.getArticles,str= " + str + ",ex=" + ex.toString());
        }
        return result;
    }

    public void setOnMultiLinkClickListener(ChatMsgTextClickListener listener) {
        // Replaces any earlier listener; null turns off tap reports.
        this.clickListener = listener;
    }

    public void setOnMultiLinkLongClickListener(ChatMsgViewPairListener listener) {
        this.longClickListener = listener;
    }

}
