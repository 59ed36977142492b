/*
 * Base row view for a chat message. The constructor reads the corner radius, nick and time
 * visibility, and style from XML attributes. initViews then inflates the left frame for style 0 or
 * the right frame for any other style, adds it, and looks up the shared child views. bindData,
 * bindTime, updateSendStatus and setContentPaddings all use those views, so initViews must run
 * first, and the message-based ones also need setMessage. The nested click classes forward avatar
 * and resend-button taps to whatever listeners are set at click time.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xm.chatkit.widget.RoundRelativeLayout;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatMsgInfo;
import unnamed.ChatStyleableAttrs;
import unnamed.ChatViewIds;
import unnamed.FileSizeFormatter;
import unnamed.XmuiDimens;

/**
 * C lets a subclass supply a config that can switch off avatar and nick binding in bindData.
 */
public class BaseChatMsgView<C extends BaseConfig> extends RelativeLayout {

    public RelativeLayout contentLayout;
    public TextView timeView;// 时间
    public RelativeLayout timeLayout;
    public SimpleDraweeView avatarView;// 头像
    public RoundRelativeLayout avatarRoundLayout;
    public TextView nameView;// 用户名
    public ImageView sendFailedView;// 发送失败
    public ProgressBar sendingProgress;// 发送中
    public TextView sendFailTipView;
    public CheckBox forwardCheckBox;

    /**
     * While null, bindData fills in both the avatar and the nickname.
     */
    private C customizingConfig;

    public ChatMsgInfo message;//消息

    public Context context;//应用程序上下文
    /**
     * Starts at 5 dp in pixels and may be replaced from the attribute; exactly 90 makes initViews
     * round the avatar as a circle.
     */
    public float rectRadius;// 圆角
    private int nickVisibility = VISIBLE;//昵称可见
    public int stampVisibility = VISIBLE;//时间可见

    /**
     * Style 0 selects the left frame and left-side corner padding; every other value, including
     * this default of 4, selects the right frame.
     */
    public int style = 4;// 风格

    //事件listener
    ChatMsgClickListener avatarClickListener;
    /**
     * Fired by a long press on the avatar through onResend.
     */
    ChatMsgResendListener avatarLongClickListener;
    ChatMsgStatusClickListener sendFailedListener;
    ChatMsgAvatarClickListener msgClickListener;
    ChatMsgLongClickListener msgLongClickListener;

    /**
     * When true, onInterceptTouchEvent claims every touch, so child views get none.
     */
    public boolean intercepting = false;

    public BaseChatMsgView(Context context) {
        this(context, null);
    }

    public BaseChatMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseChatMsgView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        rectRadius = FileSizeFormatter.dip2px(this.context, 5.0F);
        // Skips attribute reading in the layout preview, where the defaults above stay in effect.
        if (!isInEditMode()) {
            readAttributes(attrs);
        }
    }

    private void readAttributes(AttributeSet attrs) {
        // 获取属性
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ChatStyleableAttrs.ChatMsgView);
            rectRadius = a.getFloat(ChatStyleableAttrs.ChatMsgView_chatkit_msgView_rectRadius, rectRadius);
            nickVisibility = a.getInt(ChatStyleableAttrs.ChatMsgView_chatkit_msgView_nickVisibility, nickVisibility);
            stampVisibility = a.getInt(ChatStyleableAttrs.ChatMsgView_chatkit_msgView_stampVisibility,
                    stampVisibility);
            style = a.getInt(ChatStyleableAttrs.ChatMsgView_chatkit_msgView_style, style);
            // The TypedArray must be recycled after use.
            a.recycle();
        }
    }

    /**
     * updated picks the full-content dimensions; the corner padding goes on the edge of the
     * frame's pointed side. For style 0 the result is (corner, common, common, common), and for
     * other styles it is (common, common, corner, common). This needs contentLayout from
     * initViews.
     */
    public void setContentPaddings(boolean updated) {
        int paddingCommon = updated ? getResources().getDimensionPixelOffset(
                XmuiDimens.xmui_chat_msg_full_content_padding) : getResources()
                .getDimensionPixelOffset(XmuiDimens.xmui_chat_msg_content_padding);
        int paddingAcuteAngle = updated ? getResources().getDimensionPixelOffset(
                XmuiDimens.xmui_chat_msg_full_content_padding_corner) : getResources()
                .getDimensionPixelOffset(XmuiDimens.xmui_chat_msg_content_padding_corner);

        switch (style) {
            case 0:// left
                contentLayout.setPadding(paddingAcuteAngle, paddingCommon,
                        paddingCommon, paddingCommon);
                break;
            default:
                contentLayout.setPadding(paddingCommon, paddingCommon,
                        paddingAcuteAngle, paddingCommon);
                break;
        }
    }

    /**
     * Each call inflates and adds another frame, so it is meant to run once per view and only
     * after the style is set.
     */
    public void initViews() {

        RelativeLayout rel = null;
        switch (style) {
            case 0:// left
                rel = (RelativeLayout) LayoutInflater.from(context).inflate(
                        ChatLayoutIds.xmui_chatmsg_frame_left, null);
                break;
            default:
                rel = (RelativeLayout) LayoutInflater.from(context).inflate(
                        ChatLayoutIds.xmui_chatmsg_frame_right, null);
                break;
        }


        // These two are looked up in the inflated frame before it is attached; the rest are found
        // through this view after addView.
        contentLayout = (RelativeLayout) rel.findViewById(ChatViewIds.xmui_rl_chatmsg_content);
        forwardCheckBox = (CheckBox) rel.findViewById(ChatViewIds.cb_forward_checkbox);


        addView(rel);

        timeView = (TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_time);
        timeLayout = (RelativeLayout) findViewById(ChatViewIds.xmui_rl_chat_msg_time);
        avatarView = (SimpleDraweeView) findViewById(ChatViewIds.xmui_img_chat_msg_portrait);
        avatarRoundLayout = (RoundRelativeLayout) findViewById(ChatViewIds.xmui_img_chat_msg_portrait_rl);
        
        // A radius of exactly 90 rounds the avatar as a circle; any other value rounds its
        // corners. setRectRadius has no such case.
        if (rectRadius == 90) {
            RoundingParams rp = RoundingParams.asCircle();
            avatarView.getHierarchy().setRoundingParams(rp);
        }else {
            RoundingParams rp = RoundingParams.fromCornersRadius(rectRadius);
            avatarView.getHierarchy().setRoundingParams(rp);
        }
        avatarRoundLayout.setRectRadius(rectRadius);
        nameView = (TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_nick);
        // Applies the visibilities read from attributes or stored earlier by the setters.
        nameView.setVisibility(nickVisibility);
        timeLayout.setVisibility(stampVisibility);
        sendFailedView = (ImageView) findViewById(ChatViewIds.xmui_img_chat_msg_send_failed);
        sendingProgress = (ProgressBar) findViewById(ChatViewIds.xmui_progress_chat_msg_sendding);
        sendFailTipView = (TextView) findViewById(ChatViewIds.xmui_chat_message_fail_tip_text);
    }

    protected void bindData() {
        if (getCustomizingConfig() == null || getCustomizingConfig().isAvatarEnabled()) {
            if (message != null && !TextUtils.isEmpty(message.sender)) {
                avatarView.setImageURI(Uri.parse(message.sender));
            } else {
                avatarView.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_default_portrait));
            }
            avatarView.setOnClickListener(new AvatarClick(this));
            avatarView.setOnLongClickListener(new AvatarLongClick(this));
        }

        if (getCustomizingConfig() == null || getCustomizingConfig().isNickEnabled()) {
            // message.text is shown as the nickname; an empty value clears the view.
            if (message != null && !TextUtils.isEmpty(message.text)) {
                nameView.setText(message.text);
            } else {
                nameView.setText("");
            }
        }
    }

    protected void bindTime() {
        // Needs message to be non-null.
        String show_time = FileSizeFormatter.formatTime(message.updateTime);//时间转换
        timeView.setText(show_time);
    }

    protected void updateSendStatus() {
        // Needs message and the views from initViews. The cancel-status views are fetched by id
        // each time and null-checked, because a layout may omit them.
        switch (message.status) {
            // Shows the failure tip, then falls through to also show the failure icon and the
            // resend handler.
            case 6:
                //增加发送失败提示
                if (sendFailTipView != null) {
                    sendFailTipView.setVisibility(View.VISIBLE);
                }
                // falls through
            case 1:
                // When case 1 is entered directly, the failure tip keeps whatever visibility it
                // had.
                sendFailedView.setVisibility(View.VISIBLE);
                sendingProgress.setVisibility(View.GONE);
                //设置发送失败的重发响应
                sendFailedView.setOnClickListener(new SendFailedClick(this));
                //隐藏撤回提示
                if (findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status) != null) {
                    findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status).setVisibility(View.GONE);
                }
                break;
            // Shows the sending spinner and hides the failure indicators.
            case 2:
                if (sendFailTipView != null) {
                    sendFailTipView.setVisibility(View.GONE);
                }
                sendFailedView.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.VISIBLE);
                //隐藏撤回提示
                if (findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status) != null) {
                    findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status).setVisibility(View.GONE);
                }
                break;
            // Shows the cancel-status text with an auto-playing animated ring loaded through a
            // Fresco controller.
            case 4:
                //隐藏发送失败提示
                if (sendFailTipView != null) {
                    sendFailTipView.setVisibility(View.GONE);
                }
                sendFailedView.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                //显示撤回提示
                if (findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status) != null) {
                    // Only the container is null-checked; the text and ring views inside it are
                    // expected whenever the container exists.
                    findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_cancel_status)).setText("撤回中");
                    findViewById(ChatViewIds.xmui_progress_chat_msg_canceling).setVisibility(View.VISIBLE);
                    PipelineDraweeControllerBuilder request = Fresco.newDraweeControllerBuilder()
                            .setUri("res:///" + ChatDrawableIds.xmui_msg_canceling_ring_alt).setAutoPlayAnimations(true);
                    AbstractDraweeController controller = request.build();
                    ((SimpleDraweeView) findViewById(ChatViewIds.xmui_progress_chat_msg_canceling)).setController(controller);
                }
                break;
            // Keeps the cancel status showing with its failure text, and hides the ring.
            case 5:
                //隐藏发送失败提示
                if (sendFailTipView != null) {
                    sendFailTipView.setVisibility(View.GONE);
                }
                sendFailedView.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                //显示撤回提示
                if (findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status) != null) {
                    findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(ChatViewIds.xmui_tv_chat_msg_cancel_status)).setText("撤回失败");
                    findViewById(ChatViewIds.xmui_progress_chat_msg_canceling).setVisibility(View.GONE);
                }
                break;
            // Any other status hides every indicator.
            default:
                sendFailedView.setVisibility(View.GONE);
                sendingProgress.setVisibility(View.GONE);
                if (sendFailTipView != null) {
                    sendFailTipView.setVisibility(View.GONE);
                }
                //隐藏撤回提示
                if (findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status) != null) {
                    findViewById(ChatViewIds.xmui_rl_chat_msg_cancel_status).setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setSendStatus(int status) {
        // Does nothing when no message is set; otherwise it updates the model and then the
        // indicators.
        if (message != null) {
            message.status = status;
            updateSendStatus();
        }

    }

    public void setRectRadius(float rect) {

        this.rectRadius = rect;
        // Before initViews this only stores the radius, which initViews applies later.
        if (avatarView != null) {

            RoundingParams rp = avatarView.getHierarchy().getRoundingParams();
            rp.setCornersRadius(rectRadius);
            avatarView.getHierarchy().setRoundingParams(rp);
            avatarRoundLayout.setRectRadius(rectRadius);
        }
    }

    public void setNickVisibility(int visibility) {

        // Values other than the three visibility constants are ignored; accepted values are stored
        // so that initViews applies them if the views do not exist yet.
        if (visibility ==View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            if (nameView != null) {
                nameView.setVisibility(visibility);
            }
            nickVisibility = visibility;
        }
    }

    public void setStampVisibility(int visibility) {

        if (visibility ==View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            if (timeLayout != null) {
                timeLayout.setVisibility(visibility);
            }
            stampVisibility = visibility;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return this.intercepting;
    }


    /**
     * Stores the style; subclasses rebuild their views for it.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    /**
     * Stores the message; subclasses bind their views to it.
     */
    public void setMessage(ChatMsgInfo message) {
        this.message = message;
    }

    public void setOnAvatarClickListener(ChatMsgClickListener listener) {
        this.avatarClickListener = listener;
    }

    public void setOnAvatarLongClickListener(ChatMsgResendListener listener) {
        this.avatarLongClickListener = listener;
    }

    public void setOnSendFailedBtnClickListener(ChatMsgStatusClickListener listener) {
        this.sendFailedListener = listener;
    }

    public void setOnMsgClickListener(ChatMsgAvatarClickListener listener) {
        this.msgClickListener = listener;
    }

    public void setOnMsgLongClickListener(ChatMsgLongClickListener listener) {
        this.msgLongClickListener = listener;
    }

    public ImageView getAvatarView() {
        return avatarView;
    }

    public TextView getNameView() {
        return nameView;
    }

    public void setCustomizingConfig(C config) {
        this.customizingConfig = config;
    }

    public C getCustomizingConfig() {
        return customizingConfig;
    }

    /**
     * The listener is read at click time, so a listener set after binding still receives clicks.
     */
    private static class AvatarClick implements View.OnClickListener {
        final BaseChatMsgView chatMsgView;

        AvatarClick(BaseChatMsgView baseChatMsgView) {
            this.chatMsgView = baseChatMsgView;
        }

        @Override
        public void onClick(View view) {
            if (this.chatMsgView.avatarClickListener != null) {
                this.chatMsgView.avatarClickListener.onMsgClick(this.chatMsgView);
            }
        }
    }

    private static class AvatarLongClick implements View.OnLongClickListener {
        final BaseChatMsgView chatMsgView;

        AvatarLongClick(BaseChatMsgView baseChatMsgView) {
            this.chatMsgView = baseChatMsgView;
        }

        @Override
        public boolean onLongClick(View view) {
            if (!(this.chatMsgView.avatarLongClickListener == null)) {
                this.chatMsgView.avatarLongClickListener.onResend(this.chatMsgView);
            }
            // The long press is consumed even when no listener is set.
            return true;
        }
    }

    private static class SendFailedClick implements View.OnClickListener {
        final BaseChatMsgView chatMsgView;

        SendFailedClick(BaseChatMsgView baseChatMsgView) {
            this.chatMsgView = baseChatMsgView;
        }

        @Override
        public void onClick(View view) {
            // Reached only from the resend handler that updateSendStatus attaches for the failure
            // statuses.
            if (this.chatMsgView.sendFailedListener != null) {
                this.chatMsgView.sendFailedListener.onStatusClick(this.chatMsgView);
            }
        }
    }
}
