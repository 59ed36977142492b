/*
 * Shows a picture message whose payload is a FileInfo pointing at a local image file, sized to fit
 * the bubble. bindView binds the shared header fields and then calls updatePicture, which also
 * reruns whenever setPicSize or setPicPath changes its inputs. updatePicture picks a placeholder,
 * an animated GIF controller or a plain file URI. It then sets the view's width and height from
 * the first source that applies: a caller-given picSize, a wrap-content fallback, or the decoded
 * file's size scaled by the ScaleConfig or by calcPicSize. calcPicSize scales any size
 * proportionally so that its longer side fits a fixed limit.
 */
package com.sankuai.xm.chatkit.msg.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.ChatMsgInfo;
import unnamed.FileInfo;
import unnamed.FileSizeFormatter;

public class ChatPictureMsgView extends BaseChatMsgView<ScaleConfig> {
    /**
     * Caller-given width and height in pixels; after a sizing pass it holds the scaled pair.
     */
    public int[] picSize;
    public SimpleDraweeView picView = null;

    public ChatPictureMsgView(Context context) {
        this(context, null);
    }

    public ChatPictureMsgView(Context context, int style) {
        super(context);
        this.style = style;
        initView();
    }

    public ChatPictureMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatPictureMsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void bindView() {
        bindTime();
        bindData();
        updateSendStatus();
        updatePicture();
    }


    public void setPicSize(int[] picSize) {
        // Takes effect at once; with no FileInfo message bound, the value is only stored.
        this.picSize = picSize;
        updatePicture();
    }

    /**
     * Writes the path into the bound message's payload object itself, then redraws. The call is
     * ignored when no FileInfo message is bound.
     */
    public void setPicPath(String filePath) {
        if (message != null && message.payload instanceof FileInfo) {
            ((FileInfo) message.payload).path = filePath;
            updatePicture();
        }
    }

    private void updatePicture() {
        //气泡中间的图片
        if (this.message != null && this.message.payload instanceof FileInfo) {
            final FileInfo info = (FileInfo) this.message.payload;
            //检查是否是GIF图片
            boolean fileIsGif = !TextUtils.isEmpty(info.url) && TextUtils.equals(info.url.toLowerCase(), "gif");
            // An empty path and a missing file both show the not-found picture and leave the size
            // unchanged.
            if (TextUtils.isEmpty(info.path)) {
                picView.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_img_no_exist));
            } else {
                File file = new File(info.path);
                if (file.exists()) {
                    if (fileIsGif) {//GIF的动画播放
                        // A controller with autoplay is built so the GIF animates as soon as it
                        // loads.
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.fromFile(file))
                                // 设置给定的URI的动画是否应该播放
                                .setAutoPlayAnimations(true)
                                .build();
                        picView.setController(controller);
                    } else
                        picView.setImageURI(Uri.fromFile(file));

                    //==================更新该控件宽高===================
                    if (picSize != null && picSize.length == 2 && picSize[0] != 0 && picSize[1] != 0) {
                        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                        picSize = calcPicSize(picSize[0], picSize[1]);
                        layoutParams.width = picSize[0];
                        layoutParams.height = picSize[1];
                        picView.setLayoutParams(layoutParams);
                    } else if (picView.getDrawable() == null) {
                        ViewGroup.LayoutParams layoutParams = picView.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                        picView.setLayoutParams(layoutParams);
                        picView.forceLayout();
                        picView.invalidate();
                    } else {
                        int intrinsicWidth, intrinsicHeight;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // The whole file is decoded only to read its dimensions. If that yields no
                        // bitmap or a zero side, the drawable's intrinsic size is used instead.
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                            intrinsicWidth = bitmap.getWidth();
                            intrinsicHeight = bitmap.getHeight();
                        } else {
                            intrinsicWidth = picView.getDrawable().getIntrinsicWidth();
                            intrinsicHeight = picView.getDrawable().getIntrinsicHeight();
                        }
                        int[] size;
                        // calcPicSize is used when there is no config, when the config sets
                        // neither maximum, or when the measured size is not positive. Otherwise
                        // the config's computeScaledSize decides.
                        if (getCustomizingConfig() == null || (getCustomizingConfig().getMaxWidth() <= 0 && getCustomizingConfig().getMaxHeight() <= 0)) {//未设置尺寸
                            size = calcPicSize(intrinsicWidth, intrinsicHeight);
                        } else {
                            if (intrinsicWidth > 0 && intrinsicHeight > 0 && (getCustomizingConfig().getMaxWidth() > 0 || getCustomizingConfig().getMaxHeight() > 0)) {
                                size = getCustomizingConfig().computeScaledSize(intrinsicWidth, intrinsicHeight);
                            } else {
                                size = calcPicSize(intrinsicWidth, intrinsicHeight);
                            }
                        }

                        // Each side is raised to at least 80dp on its own, so thin images lose
                        // their aspect ratio: at density 2 a 260x130 result becomes 260x160. This
                        // floor does not apply to the picSize path above.
                        int minSize = FileSizeFormatter.dipToPx(context, 80);//最小的尺寸80dp
                        size[0] = size[0] < minSize ? minSize : size[0];
                        size[1] = size[1] < minSize ? minSize : size[1];
                        ViewGroup.LayoutParams params = picView.getLayoutParams();
                        params.width = size[0];
                        params.height = size[1];
                        picView.setLayoutParams(params);
                    }
                } else {//文件不存在
                    picView.setImageURI(Uri.parse("res:///" + ChatDrawableIds.xmui_img_no_exist));
                }
            }
        }
    }

    /**
     * @param width  宽
     * @param height 高
     */
    public int[] calcPicSize(int width, int height) {
        //计算图片大小(等比缩放,最大不能超过130dp)
        int max = FileSizeFormatter.dipToPx(context, 130);
        // Taking the smaller ratio makes the longer side equal the limit and keeps the aspect
        // ratio, and small images are enlarged too. At density 2 the limit is 260, so 1000x500
        // gives rate 0.26 and 260x130, and 100x50 gives rate 2.6 and also 260x130. The int cast
        // truncates, so a side can come out one pixel short.
        float rate = Math.min((float) max / width, (float) max / height);
        width = (int) (width * rate);
        height = (int) (height * rate);
        return new int[]{width, height};
    }

    private void initView() {
        super.initViews();
        LayoutInflater.from(context).inflate(ChatLayoutIds.xmui_chatmsg_pic_content, this.contentLayout);
        // 0 selects the left background; any other style selects the right one.
        switch (style) {
            case 0:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_pic_msg_bg_left);
                break;
            default:
                contentLayout.setBackgroundResource(ChatDrawableIds.xmui_selector_chat_pic_msg_bg_right);
                break;
        }
        setContentPaddings(true);
        picView = (SimpleDraweeView) contentLayout.findViewById(ChatViewIds.xmui_img_chat_pic);
        contentLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgClickListener != null) {
                    // Taps are reported as onAvatarClick with this view.
                    msgClickListener.onAvatarClick(ChatPictureMsgView.this);
                }
            }
        });
        contentLayout.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (msgLongClickListener != null)
                    msgLongClickListener.onMsgLongClick(ChatPictureMsgView.this);
                // Returning false leaves the long press unconsumed, so a tap may still follow.
                return false;
            }
        });
    }

    @Override
    public void setStyle(int style) {
        // Only 0 and 4 rebuild the view; other styles are ignored.
        if (style == 0 || style == 4) {
            this.style = style;
            removeAllViewsInLayout();
            initView();
        }
    }

    @Override
    public void setMessage(ChatMsgInfo messageInfo) {
        // A null message leaves the view as it was.
        if (messageInfo != null) {
            this.message = messageInfo;
            bindView();
        }
    }

}
