/*
 * Keeps one unsent text draft per chat session in a DraftStorage backed by DraftStore, keyed by a
 * string built from the session. saveDraft creates, updates or removes the draft depending on the
 * text, stamping each change with the server time, and each stored change or successful removal
 * marks the recent-chat list as changed through RecentChatController. The two controllers arrive
 * by field injection after the constructor runs, so they cannot be used inside it.
 */
package unnamed;

import com.google.inject.Inject;

import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Singleton;

@Singleton
public class DraftManager extends SessionKeyBuilder {
    private DraftStorage<ChatTextBlock> mStore;
    @Inject
    private MobileSettingsManager settingsController;
    @Inject
    private RecentChatController recentController;

    @Inject
    public DraftManager(Context context) {
        mStore = new DraftStore(context);
    }

    public ChatTextBlock getDraft(ChatSession chatSession) {
        String recordKey = buildSessionKey(chatSession);
        return mStore.get(recordKey);
    }

    /**
     * Null or empty text deletes an existing draft instead of storing one; text equal to the saved
     * draft is not rewritten, so its timestamp stays and the recent list is not flagged.
     */
    public void saveDraft(ChatSession chatSession, CharSequence charSequence) {
        if (TextUtils.isEmpty(charSequence)) {
            if (hasDraft(chatSession)) {
                removeDraft(chatSession);
            }
            return;
        }
        ChatTextBlock draft = getDraft(chatSession);
        if (draft == null) {
            draft = new ChatTextBlock();
            // duration receives the server time at which the text last changed.
            draft.duration = settingsController.getServerTime();
            draft.text = charSequence;
            mStore.put(buildSessionKey(chatSession), draft);
            recentController.setRecentChanged(true);
        } else {
            if (!TextUtils.equals(charSequence, draft.text)) {
                draft.duration = settingsController.getServerTime();
                draft.text = charSequence;
                mStore.put(buildSessionKey(chatSession), draft);
                recentController.setRecentChanged(true);
            }
        }
    }

    public void removeDraft(ChatSession chatSession) {
        String recordKey = buildSessionKey(chatSession);
        boolean isSuccess = mStore.remove(recordKey);
        if (isSuccess) {
            recentController.setRecentChanged(true);
        }
    }

    public boolean hasDraft(ChatSession chatSession) {
        String recordKey = buildSessionKey(chatSession);
        return mStore.contains(recordKey);
    }

    @Override
    public String buildSessionKey(ChatSession chatSession) {
        String key = "";
        if (chatSession == null) {
            return key;
        }
        if (chatSession.getType() == ChatType.chat || chatSession.getType() == ChatType.groupchat) {
            key = String.valueOf(chatSession.getId());
        } else if (chatSession.getType() == ChatType.pubchat) {
            if (chatSession.getMode() == 1) {
                key = settingsController.isUidEnabled(chatSession.getId()) ? String.valueOf(chatSession.getId()) : String.valueOf(chatSession.getId()) + String.valueOf(chatSession.getSubId());
            } else {
                key = String.valueOf(chatSession.getId()) + String.valueOf(chatSession.getSubId());
            }
        }
        return key;
    }

}
