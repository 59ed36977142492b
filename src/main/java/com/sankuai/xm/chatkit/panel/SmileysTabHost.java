/*
 * Shows smiley groups as radio-button tabs above a content area. setTabs adds one button and a
 * divider per group, with IDs counting up from 10, and checks the first button. That check calls
 * onCheckedChanged, which builds the tab's panel once (a small panel for index 0, a big panel
 * otherwise), caches it by tab ID, and shows it alone in the container. Every setter must run
 * before setTabs to affect the first tab, because that tab's panel is built immediately from the
 * current fields.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.CollectionUtils;
import unnamed.SmileyGroup;
import unnamed.ViewUtils;
import unnamed.XmuiColorIds;
import unnamed.XmuiDimens;

public class SmileysTabHost extends RelativeLayout implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup tabGroup;
    private FrameLayout smileysContainer;

    /** 输入的EditText */
    private EditText editText;
    private PanelInputListener smileySelectListener;
    private BigSmileyClickListener bigSmileyClickListener;
    private SmileyLongClickListener bigSmileyLongClickListener;

    /**
     * These three maps are keyed by group. A missing map or entry gives a null style, or for the
     * parser a default built from the group.
     */
    private Map<SmileyGroup, SmileyStyle> smileyStyles;
    private Map<SmileyGroup, SmileyParser> smileyParsers;
    private Map<SmileyGroup, PanelOptions> bigSmileyStyles;

    /**
     * Maps each tab's radio ID to its group. onCheckedChanged resolves the clicked tab through
     * this map.
     */
    private Map<Integer, SmileyGroup> tabSmileys = new HashMap<>();
    /**
     * Holds the built panel for each tab ID, so switching back to a tab re-attaches the same view
     * instead of building a new one.
     */
    private Map<Integer, View> tabViews = new HashMap<>();

    public SmileysTabHost(Context context) {
        super(context);
        initView();
    }

    public SmileysTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmileysTabHost(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 设置表情分组标签，并选中第一个
     *
     * @param smileys
     */
    public void setTabs(List<SmileyGroup> smileys) {

        if (CollectionUtils.isNullOrEmpty(smileys)) {
            return;
        }

        // IDs start at 10, which is the ID that check(10) below targets for the first group.
        int i = 10;
        for (SmileyGroup smileyGroup : smileys) {
            RadioButton radio = (RadioButton) inflate(getContext(), ChatLayoutIds.xmui_smiley_container_tab_button, null);
            radio.setId(i);
            radio.setCompoundDrawablesWithIntrinsicBounds(smileyGroup.icon, null, null, null);

            tabGroup.addView(radio, getResources().getDimensionPixelSize(XmuiDimens.xmui_smileys_container_tab_width), ViewGroup.LayoutParams.MATCH_PARENT);

            View divider = new View(getContext());
            divider.setBackgroundColor(0xffacb2b8);
            // A 1-pixel-wide divider follows each button. Dividers get no ID, so only buttons map
            // to groups.
            tabGroup.addView(divider, 1, ViewGroup.LayoutParams.MATCH_PARENT);

            tabSmileys.put(i, smileyGroup);
            i++;
        }

        // The listener is attached after all buttons exist, so check(10) fires it once for the
        // first tab.
        tabGroup.setOnCheckedChangeListener(this);
        tabGroup.check(10);
    }

    /**
     * 设置小表情选择监听器
     */
    public void setOnSmallSmileySelectListener(PanelInputListener listener) {
        this.smileySelectListener = listener;
    }

    /**
     * 设置输入文本
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    /**
     * 小表情展示样式
     */
    public void setSmallSmileyStyles(Map<SmileyGroup, SmileyStyle> styles) {
        this.smileyStyles = styles;
    }

    /**
     * 设置小表情解析器
     */
    public void setSmallSmileyParser(Map<SmileyGroup, SmileyParser> parsers) {
        this.smileyParsers = parsers;
    }

    /**
     * 大表情点击事件监听
     */
    public void setOnBigSmileyClickListener(BigSmileyClickListener listener) {
        this.bigSmileyClickListener = listener;
    }

    /**
     * 大表情长按事件监听
     */
    public void setOnBigSmileyLongClickListener(SmileyLongClickListener listener) {
        this.bigSmileyLongClickListener = listener;
    }

    /**
     * 大表情展示样式
     */
    public void setBigSmileyStyles(Map<SmileyGroup, PanelOptions> styles) {
        this.bigSmileyStyles = styles;
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(XmuiColorIds.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_smileys_tab_host, this, true);

        tabGroup = (RadioGroup) findViewById(ChatViewIds.tab);
        smileysContainer = (FrameLayout) findViewById(ChatViewIds.smileys_layout);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        SmileyGroup pack = tabSmileys.get(checkedId);

        // The container is cleared first, so it holds only the selected tab's panel. Cached panels
        // stay in tabViews.
        ViewUtils.removeChildViews(smileysContainer);

        View smileysView = tabViews.get(checkedId);
        if (smileysView == null) {
            // Index 0, set by SmileyManager.addSmiley, selects the small grid. Any other index
            // selects the big panel.
            if (pack.index == 0) {
                SmallSmileysPanel panel = new SmallSmileysPanel(getContext());
                panel.setOnSmileySelectListener(smileySelectListener);
                panel.setEditText(editText);
                panel.setSmileysStyle(smileyStyles == null ? null : smileyStyles.get(pack));
                SmileyParser parser = smileyParsers != null ? smileyParsers.get(pack) : null;
                // Without a mapped parser, a parser is built from the group itself.
                if (parser == null) {
                    parser = new SmileyParser(getContext(), pack);
                }
                // setParser comes last because it computes the pages with the style set just
                // above.
                panel.setParser(parser);
                smileysView = panel;
            } else {
                BigSmileysPanel panel = new BigSmileysPanel(getContext());
                panel.setOnSmileyClickListener(bigSmileyClickListener);
                panel.setOnSmileyLongClickListener(bigSmileyLongClickListener);
                panel.setSmileyStyle(bigSmileyStyles == null ? null : bigSmileyStyles.get(pack));
                panel.setSmileyPack(pack);
                smileysView = panel;
            }
            tabViews.put(checkedId, smileysView);
        }

        smileysContainer.addView(smileysView);
    }

}
