/*
 * Hosts one fragment per provider, added without a container under tags numbered by position, and
 * indexes them by the view type and the intent name each declares. Rows are created and bound by
 * handing off to the fragment registered for a view type. Incoming intents are routed by matching
 * their MIME type against the registered names. initFragments must run before any lookup, since
 * both indexes are only filled there. Each created row gets a ChatAvatarBinder, registered while
 * the view is attached to a window, which MessageFragment.bindAvatar later configures.
 */
package com.sankuai.xmpp.message;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.sankuai.xm.chatkit.msg.view.BaseChatMsgView;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.message.video.VideoMessageFragment;
import com.sankuai.xmpp.message.voice.VoiceMessageFragment;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.CallDirection;
import unnamed.ChatMessage;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.IntentHandler;
import unnamed.MessageFragmentProvider;
import unnamed.ViewFactory;

public class MessageInteractManager {

    private boolean forwardMode;

    /**
     * Walked in order by initFragments; on restore the tag numbers are rebuilt from this order.
     */
    private final List<MessageFragmentProvider> providers;
    private final FragmentManager fragmentManager;
    /**
     * View type to fragment tag; the first fragment to register a type keeps it.
     */
    private final HashMap<Integer, String> fragmentTagsById = new HashMap<>();
    /**
     * Name pattern to fragment tag in registration order, which is the order dispatchIntent tries
     * the patterns.
     */
    private final LinkedHashMap<String, String> fragmentTagsByType = new LinkedHashMap<>();
    /**
     * Session handed to intent handlers; set only by showVoiceMessage, so it stays null until a
     * voice message is shown.
     */
    private ChatSession currentMessage;

    public MessageInteractManager(List<MessageFragmentProvider> providers, FragmentManager fragmentManager) {
        this.providers = providers;
        this.fragmentManager = fragmentManager;
    }

    public void showVoiceMessage(ChatSession message) {
        currentMessage = message;
        // Assumes view type 2 is registered to a VoiceMessageFragment.
        VoiceMessageFragment fragment = (VoiceMessageFragment) findFragment(2);
        fragment.setSession(message);
    }

    public void dispatchIntent(Intent intent) {
        final String type = intent.getType();
        Map.Entry<String, String> entry = null;
        for (Map.Entry<String, String> e : fragmentTagsByType.entrySet()) {
            if (type == null) {
                break;
            }
            Pattern p = Pattern.compile(e.getKey().replaceAll("\\*", "\\.\\*"), Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(type);
            if (m.matches()) {
                entry = e;
                break;
            }
        }
        String fragmentTag = null;
        if (entry != null) {
            fragmentTag = forwardMode ? (fragmentTagsByType.get("*/*")) : entry.getValue();
        } else {
            fragmentTag = (fragmentTagsByType.get("*/*"));
        }
        Fragment receiver = fragmentManager.findFragmentByTag(fragmentTag);
        if (receiver instanceof IntentHandler) {
            ((IntentHandler) receiver).handleIntent(intent, currentMessage);
        }
    }

    public void initFragments(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            // First creation: each provider's fragment is added under a tag numbered from 0,
            // counting only non-null fragments.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            int id = 0;
            for (MessageFragmentProvider provider : providers) {
                MessageFragment fragment = provider.getMessageFragment();
                if (fragment == null) {
                    continue;
                }
                final String tag = fragmentTag(id++);
                ft.add(fragment, tag);
                registerFragment(fragment, tag);
            }
            if (!ft.isEmpty()) {
                ft.commit();
                // Runs the commit right away, so findFragmentByTag sees the new fragments as soon
                // as this call returns.
                fragmentManager.executePendingTransactions();
            }
        } else {
            // After a restore the fragment manager already holds the fragments, so only the
            // indexes are rebuilt; a tag with no fragment yields null, which registerFragment
            // ignores.
            for (int i = 0, c = providers.size(); i < c; i++) {
                String tag = fragmentTag(i);
                registerFragment(fragmentManager.findFragmentByTag(tag), tag);
            }
        }
    }

    /**
     * A fragment can fill both roles; a repeated view type or name is dropped, so the first
     * registration wins.
     */
    private void registerFragment(Fragment fragment, String tag) {
        if (fragment instanceof ViewFactory) {
            Integer viewType = ((ViewFactory) fragment).getViewType();
            if (!fragmentTagsById.containsKey(viewType)) {
                fragmentTagsById.put(viewType, tag);
            }
        }
        if (fragment instanceof IntentHandler) {
            String type = ((IntentHandler) fragment).getName();
            if (!fragmentTagsByType.containsKey(type)) {
                fragmentTagsByType.put(type, tag);
            }
        }
    }

    private String fragmentTag(int id) {
        return "MessageInteract:" + id;
    }

    /**
     * Returns null for an unknown view type, or when the tagged fragment is gone or is not a
     * ViewFactory.
     */
    public Fragment findFragment(Integer viewType) {
        final String tag = fragmentTagsById.get(viewType);
        if (tag == null) {
            return null;
        }
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment instanceof ViewFactory) {
            return fragment;
        }
        return null;
    }

    /**
     * Builds a row through the view type's factory and stores a ChatAvatarBinder under avatar_id;
     * returns null when there is no factory or the message or its id is null.
     */
    public View createView(Integer viewType, ChatMessage message) {
        Fragment fragment = findFragment(viewType);
        if (fragment instanceof ViewFactory && message != null && message.getId() != null) {
            CallDirection direction = getDirection(message);
            final BaseChatMsgView view = (BaseChatMsgView)
                    ((ViewFactory) fragment).createView(message, direction);
            ChatAvatarBinder binder = new ChatAvatarBinder(fragment.getActivity(),
                    view.getAvatarView(), view.getNameView());
            view.setTag(R.id.avatar_id, binder);
            // The binder is registered on attach and unregistered on detach, so it listens only
            // while the view is attached.
            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    ChatAvatarBinder binder = (ChatAvatarBinder) v.getTag(R.id.avatar_id);
                    if (binder != null) {
                        binder.register();
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    ChatAvatarBinder binder = (ChatAvatarBinder) v.getTag(R.id.avatar_id);
                    if (binder != null) {
                        binder.unregister();
                    }
                }
            });
            return view;
        } else {
            return null;
        }
    }

    /**
     * The fragment of a view type, as findFragment.
     */
    public Fragment getFragment(int viewType) {
        return findFragment(viewType);
    }

    /**
     * Binds a row view made by createView, as bindMessageView.
     */
    public void bindView(Integer viewType, View view, ChatMessage message) {
        bindMessageView(viewType, view, message);
    }

    /**
     * Same preconditions as createView; nothing happens when they fail.
     */
    public void bindMessageView(Integer viewType, View view, ChatMessage message) {
        Fragment fragment = findFragment(viewType);
        if (fragment instanceof ViewFactory && message != null && message.getId() != null) {
            CallDirection direction = getDirection(message);
            ((ViewFactory) fragment).bindView(view, message, direction);
        }
    }

    public void pauseVideo() {
        // Assumes view type 3 is a VideoMessageFragment; when none is registered, nothing happens.
        VideoMessageFragment fragment = (VideoMessageFragment) findFragment(3);
        if (fragment != null) {
            fragment.pauseVideoViews();
        }
    }

    public void resumeVideo() {
        VideoMessageFragment fragment = (VideoMessageFragment) findFragment(3);
        if (fragment != null) {
            fragment.restoreVideoViews();
        }
    }

    /**
     * Same rule as MessageFragment.getDirection: in pubchat the pub uid stands in for the sender.
     */
    private CallDirection getDirection(ChatMessage message) {
        long senderUid = message.getId().getChatType() != ChatType.pubchat ? message.getId().getSenderUid() : message.getId().getPubUid();
        return (senderUid == DxContext.getInstance().getUid()) ? CallDirection.DIRECTION_OUT : CallDirection.DIRECTION_IN;
    }

    public void setForwardMode(boolean forward) {
        this.forwardMode = forward;
    }
}
