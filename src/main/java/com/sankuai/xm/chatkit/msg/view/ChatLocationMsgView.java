/*
 * Shows a location message as an address line over a static map image of the payload's
 * coordinates. Construction and setStyle go through initView, which inflates the content into
 * contentLayout, chooses the bubble background from style and routes taps and long presses to the
 * inherited listeners. setMessage keeps the message and calls bindView. bindView binds the shared
 * header fields and then calls bindLocation, which builds the map request URL and hands it to the
 * SimpleDraweeView to load.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.LocationInfo;
import unnamed.ChatMsgInfo;
import unnamed.MapKeyProvider;
import unnamed.XmuiDimens;

/**
 * 位置消息的视图(显示位置图片-静态地址图)
 */
public class ChatLocationMsgView extends BaseChatMsgView<BaseConfig> {
    public TextView locationText = null;//地址
    public SimpleDraweeView locationImage = null;//位置图片

    public ChatLocationMsgView(Context context) {
        this(context, null);
    }

    public ChatLocationMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatLocationMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatLocationMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindView() {
        bindTime();
        bindData();
        updateSendStatus();
        //获取负载内容
        bindLocation();
    }

    //绑定位置数据
    private void bindLocation() {
        // Throws if the payload is not a LocationInfo.
        LocationInfo info = (LocationInfo) message.payload;
        locationText.setText(info.address);
        //根据经纬度拼接URL(使用高德地图的静态图片)
        StringBuilder sb = new StringBuilder();
        // The system property dx.api.server ("host:port") points it at this machine.
        String api = System.getProperty("dx.api.server");
        sb.append(api != null ? "http://" + api : "http://restapi.amap.com").append("/v3/staticmap");
        sb.append("?location=");
        // Longitude comes before latitude, both for the centre and for the marker. For longitude
        // 116.4 and latitude 39.9 the query reads
        // location=116.4,39.9&zoom=16&key=...&markers=mid,,A:116.4,39.9.
        sb.append(info.longitude).append(",").append(info.latitude);
        sb.append("&zoom=16");
        sb.append("&key=");
        sb.append(MapKeyProvider.getKey(context));
        sb.append("&markers=mid,,A:").append(info.longitude).append(",").append(info.latitude);
        // The image size is given in pixels read from two dimension resources and joined with "*",
        // for example size=600*300.
        sb.append("&size=")
                .append(getResources().getDimensionPixelSize(XmuiDimens.xmui_chat_location_width))
                .append("*").append(getResources().getDimensionPixelSize(XmuiDimens.xmui_chat_location_height));
        Uri uri = Uri.parse(sb.toString());
        locationImage.setImageURI(uri);

    }

    private void initView() {
        super.initViews();
        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_location_content, this.contentLayout);
        // 0 selects the left background; any other style selects the right one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_location_msg_bg_left);
                break;
            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_location_msg_bg_right);
                break;
        }
        setContentPaddings(true);
        locationText = (TextView) contentLayout.findViewById(ChatViewIds.xmui_tv_chat_location);
        locationImage = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds.xmui_iv_chat_location);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    // Taps go out as onAvatarClick with this view.
                    msgClickListener.onAvatarClick(ChatLocationMsgView.this);
                }
            }
        });
        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null)
                    msgLongClickListener.onMsgLongClick(ChatLocationMsgView.this);
                // Returning false keeps the long press unconsumed, so a tap can still follow on
                // release.
                return false;
            }
        });
    }

    @Override
    public void setStyle(int style) {
        // Styles other than 0 and 4 are ignored; an accepted one rebuilds the content through
        // initView.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    @Override
    public void setMessage(ChatMsgInfo messageInfo) {
        // A null message changes nothing.
        if (messageInfo != null) {
            this.message = messageInfo;
            bindView();
        }
    }


}
