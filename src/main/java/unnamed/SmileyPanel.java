/*
 * Smiley picker panel that supplies its categories to SmileyPanelBase and reports smiley clicks to
 * an optional SmileySelectListener. Built from a context alone, it uses one static SmileyManager
 * that the first such panel fills with a default emoji group and a titled second group, both
 * backed by resource arrays. Built with a SmileyManager, it just takes that manager's groups.
 * Send, insert-text and long-click events are ignored.
 */
package unnamed;

import android.content.Context;

import com.sankuai.xm.chatkit.panel.SmileyManager;
import com.sankuai.xm.chatkit.panel.SmileyPanelBase;

import java.util.List;

public class SmileyPanel extends SmileyPanelBase {

    private SmileySelectListener listener;
    /**
     * Static, so the groups are built once, with the first panel's context, and reused by every
     * panel built from a context alone.
     */
    private static SmileyManager sharedGroups;
    private List<SmileyGroup> groups;

    public SmileyPanel(final Context context) {
        super(context);
        initGroups();
    }

    public SmileyPanel(final Context context, SmileyManager groups) {
        super(context);
        this.groups = groups.getAllSmileys();
    }

    public SmileyPanel setListener(final SmileySelectListener listener) {
        this.listener = listener;
        return this;
    }

    private void initGroups() {
        if (sharedGroups == null) {
            sharedGroups = new SmileyManager(getContext());
            SmileyGroup group1 = new SmileyGroup();
            group1.provider = new ResourceSmileyProvider(getContext(), XmuiArrayIds.xmui_default_smiley_texts, XmuiArrayIds.xmui_default_smiley_icons);
            group1.icon = getContext().getResources().getDrawable(ChatDrawableIds.xmui_ic_smileys_tab_emoji);
            group1.index = 0;
            sharedGroups.addSmiley(group1);

            SmileyGroup group2 = new SmileyGroup();
            group2.title = getContext().getString(ChatStringIds.xmui_smiley_xiaotuan);
            // The text array is passed again as the alternate array, so each smiley's alternate
            // text equals its own text.
            group2.provider = new ResourceSmileyProvider(getContext(), XmuiArrayIds.xmui_xiaotuan_smiley_texts, XmuiArrayIds.xmui_xiaotuan_smiley_icons, XmuiArrayIds.xmui_xiaotuan_smiley_texts);
            group2.icon = getContext().getResources().getDrawable(ChatDrawableIds.xmui_ic_smileys_tab_xiaotuan);
            group2.index = 1;
            group2.extra = "png";
            // Registered under its title, unlike the first group.
            sharedGroups.addNamedSmiley(group2.title, group2);
        }
        groups = sharedGroups.getAllSmileys();
    }

    @Override
    public List<SmileyGroup> getSmileyCategories() {
        return groups;
    }

    @Override
    protected boolean isSmileyEnabled() {
        return true;
    }

    @Override
    public void onSendClick() {

    }

    @Override
    public void onInsertText(CharSequence text) {

    }

    @Override
    public void onSmileyClick(String smiley, SmileyGroup group) {
        // Without a listener a click has no effect.
        if (listener != null) {
            listener.onSmileySelected(this, smiley, group);
        }
    }

    @Override
    public boolean onSmileyLongClick(String smiley, SmileyGroup group) {
        return false;
    }

}
