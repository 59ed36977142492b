/*
 * Persists drafts in a private SharedPreferences file named after the current user's uid, storing
 * each as the duration, a '#', then the text under its session key, and writing changes through
 * PrefsUtils.applyEditor.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.PrefsUtils;

public class DraftStore implements DraftStorage<ChatTextBlock> {
    private SharedPreferences prefs;

    public DraftStore(Context context) {
        prefs = context.getSharedPreferences(DxContext.getInstance().getUid() + "_inputBak", Context.MODE_PRIVATE);
    }

    @Override
    public void put(String key, ChatTextBlock chatTextBlock) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, chatTextBlock.duration + "#" + chatTextBlock.text);
        PrefsUtils.applyEditor(editor);
    }

    @Override
    public ChatTextBlock get(String key) {
        // Parsing splits at the first '#', so the text may itself contain '#': "42#a#b" gives
        // duration 42 and text "a#b". A missing separator or a non-numeric prefix yields null.
        String string = prefs.getString(key, null);
        if (!TextUtils.isEmpty(string)) {
            try {
                int splitPos = string.indexOf('#');
                if (splitPos != -1) {
                    ChatTextBlock block = new ChatTextBlock();
                    block.duration = Long.parseLong(string.substring(0, splitPos));
                    block.text = string.substring(splitPos + 1);
                    return block;
                }
            } catch (Exception ignore) {
                // malformed entry, treated as no draft
            }
        }
        return null;
    }

    @Override
    public boolean remove(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        PrefsUtils.applyEditor(editor);
        // Always reports success, so DraftManager.removeDraft flags the recent list even when the
        // key was absent.
        return true;
    }

    @Override
    public boolean contains(String key) {
        return prefs.contains(key);
    }
}
