/*
 * Shows location messages in the chat list and reacts to clicks on them. bindView copies a
 * LocationBody's image URL, coordinates and name into a LocationInfo for a ChatLocationMsgView,
 * and stores the message as the view tag. onAvatarClick reads that tag to open LocationMapActivity
 * with a PositionInfo. onMsgLongClick reads it to show a menu that forwards the message or, for
 * failed messages, posts session or topic events.
 */
package com.sankuai.xmpp.message.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.BaseConfig;
import com.sankuai.xm.chatkit.msg.view.ChatLocationMsgView;
import com.sankuai.xm.chatkit.msg.view.ChatMsgAvatarClickListener;
import com.sankuai.xm.chatkit.msg.view.ChatMsgLongClickListener;
import com.sankuai.xmpp.LocationMapActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.MessageFragment;
import com.sankuai.xmpp.utils.DialogUtils;

import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatMsgInfo;
import unnamed.LocationBody;
import unnamed.LocationInfo;
import unnamed.MessageState;
import unnamed.ViewFactory;

public class LocationMessageFragment extends MessageFragment implements ViewFactory, ChatMsgAvatarClickListener, ChatMsgLongClickListener {

    @Override
    protected void handleMessageLongPress(final ChatMessage message) {
        // A view with no tagged message reaches here as null, and no dialog is shown.
        if (null == message) {
            return;
        }

        getDirection(message);
        String title = getDisplayName(message.getId());
        String[] items;
        boolean isFail = message.getState() == MessageState.STATE_FAIL;
        // Failed messages get a different item array. Items 1 and 2 do something only when the
        // message failed; otherwise choosing them just closes the dialog.
        int itemsId = isFail ? R.array.dlg_long_press_msg_items_ex : R.array.dlg_long_press_msg_items;

        items = getActivity().getResources().getStringArray(itemsId);


        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Item 0 hands the whole message to startForward, whatever its
                                // state.
                                startForward(message);
                                break;
                            case 1:
                                if (isFail) {
                                    postSessionEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                            case 2:
                                if (isFail) {
                                    postTopicEvent(message.getUuid(), message.getId().getChatType());
                                }
                                break;
                        }
                    }
                })
                .create();

        // Touching outside the dialog closes the menu without running any item.
        dialog.setCanceledOnTouchOutside(true);
        DialogUtils.setNotFocusable(dialog);
        dialog.show();
    }

    @Override
    public Integer getViewType() {
        return 9;
    }

    @Override
    public View createView(ChatMessage message, CallDirection direction) {
        // Every location message uses this one view class, so bindView can cast without checking.
        ChatLocationMsgView view = new ChatLocationMsgView(getActivity(), getDirectionOffset(direction));
        view.setCustomizingConfig(configureChatView(new BaseConfig()));
        return view;
    }

    @Override
    public void bindView(View view, ChatMessage message, CallDirection direction) {
        // The avatar is bound for every location message, unlike public-chat link messages.
        bindAvatar(view, message, direction);
        // onAvatarClick and onMsgLongClick read the message back from this tag.
        view.setTag(message);
        ChatMsgInfo msgInfo = new ChatMsgInfo();
        msgInfo.updateTime = message.getSequence();
        msgInfo.status = getStateCode(message.getState());
        msgInfo.extra = message.getSessionId();
        LocationInfo locationInfo = new LocationInfo();
        msgInfo.payload = locationInfo;
        ChatLocationMsgView locationMsgView = (ChatLocationMsgView) view;
        // A body that is not a LocationBody throws ClassCastException, and a null body throws
        // NullPointerException on the next line.
        LocationBody body = (LocationBody) message.getBody();
        locationInfo.imageUrl = body.imgUrl;
        locationInfo.latitude = body.latitude;
        locationInfo.longitude = body.longitude;
        // The place name is shown as the address.
        locationInfo.address = body.name;
        locationMsgView.setOnMsgLongClickListener(this);
        locationMsgView.setOnMsgClickListener(this);
        locationMsgView.setMessage(msgInfo);
    }

    @Override
    public void onAvatarClick(View v) {
        ChatMessage msg = (ChatMessage) v.getTag();
        if (msg != null) {
            // A null tag or a null body opens nothing.
            LocationBody body = (LocationBody) msg.getBody();
            if (body != null) {
                // PositionInfo is Serializable, which lets it travel as the position_info extra.
                PositionInfo info = new PositionInfo();
                info.setName(body.name);
                info.setLatitude(body.latitude);
                info.setLongitude(body.longitude);
                Intent intent = new Intent(getActivity(), LocationMapActivity.class);
                intent.putExtra("position_info", info);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onMsgLongClick(View v) {
        // The tag may be null; handleMessageLongPress then returns at once.
        ChatMessage msg = (ChatMessage) v.getTag();
        handleMessageLongPress(msg);
    }
}
