/*
 * Watches a chat input editor for a typed @, opens the member picker for the session's group and
 * then inserts the picked name. It also restores a saved draft when the panel binds, and saves the
 * current text through the injected DraftManager when saveDraft is called. enableAt only sets the
 * flag; the listener is attached or detached at the next onPanelBound.
 */
package unnamed;

import com.google.inject.Inject;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.sankuai.xmpp.AbstractChatActivity;
import com.sankuai.xmpp.SelectAtMemberActivity;

import roboguice.RoboGuice;

public class AtMentionWatcher extends SimplePanelView implements TextWatcher {

    private AbstractChatActivity activity;
    private ChatSession message;
    private boolean atEnabled;
    private int lastLength;

    @Inject
    private DraftManager mDraftStorage;

    public AtMentionWatcher(AbstractChatActivity activity, ChatSession message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        // Fills the @Inject fields, so mDraftStorage is null until this line has run.
        RoboGuice.getInjector(getContext()).injectMembersWithoutViews(this);
    }

    public AtMentionWatcher enableAt(boolean atEnabled) {
        this.atEnabled = atEnabled;
        return this;
    }

    public void saveDraft() {
        mDraftStorage.saveDraft(message, getInputEditor().getText());
    }

    @Override
    protected void onPanelBound() {
        ChatTextBlock draft = mDraftStorage.getDraft(message);
        if (draft != null) {
            getInputEditor().setText(draft.text);
            // The draft is removed once restored, so a later bind does not restore it again.
            mDraftStorage.removeDraft(message);
        }
        // Runs on every bind, so a change made through enableAt takes effect here.
        if (atEnabled) {
            getInputEditor().getEditText().addTextChangedListener(this);
        } else {
            getInputEditor().getEditText().removeTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        if (s != null) {
            // Keeps the length before the edit; onTextChanged compares it with the new length to
            // tell an insertion from a deletion.
            lastLength = s.length();
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        /** Do not pop up when the user tries to remove text char by char */
        if (atEnabled
                && s != null
                && lastLength <= s.length()
                && count == 1
                && (s.charAt(start) == '@' || s.charAt(start) == '＠')) {
            // Example: "hi" becoming "hi@" goes from length 2 to 3 with count 1 and '@' at start
            // 2, so the picker opens; the full-width ＠ works the same way.
            Intent intent = new Intent(activity, SelectAtMemberActivity.class);
            intent.putExtra("gid", message.getGid());
            // request code of the @-member picker, checked in handleAtResult
            activity.startActivityForResult(intent, 54333);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public boolean handleAtResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 54333 && resultCode == Activity.RESULT_OK) {
            /** User has selected contact from @ list */
            String name = data.getStringExtra("name");
            if (!TextUtils.isEmpty(name)) {
                // The trailing space ends the mention, so the user can type on straight after it.
                getInputEditor().insertText(name + " ");
            }
            // Any OK result for this request code is consumed, even when no name came back.
            return true;
        }
        return false;
    }
}
