/*
 * Shows one group of small smileys as pages of grids with a page indicator. setParser takes the
 * smiley group from the parser and immediately splits the group's texts into pages, so
 * setSmileysStyle must come first to affect the paging. Each page becomes a grid through
 * SmileyPagerAdapter and SmileyGridAdapter, which read the package-visible fields of this panel
 * when they draw and when a cell is clicked.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.SmileyGroup;
import unnamed.XmuiColorIds;
import unnamed.XmuiDimens;

/**
 * 小表情面板
 */
public class SmallSmileysPanel extends RelativeLayout {

    /**
     * With the default 3 lines and a delete button, a page holds 7 * 3 - 1 = 20 smileys plus the
     * delete cell.
     */
    private final int defaultColumns = 7;
    private final int defaultLines = 3;

    SmileyGroup smileyPack;
    SmileyParser parser;
    PanelInputListener smileySelectListener;
    EditText editText;

    private ViewPager pager;
    private PageIndicator indicator;
    private SmileyStyle style;

    public SmallSmileysPanel(Context context) {
        super(context);
        initView();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SmallSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * 展示样式
     * @param style
     */
    public void setSmileysStyle(SmileyStyle style) {
        this.style = style;
    }

    /**
     * 设置表情图文解析规则
     * @param parser
     */
    public void setParser(SmileyParser parser) {
        this.parser = parser;
        // The grid adapters read the group's provider from this field for drawables and alternate
        // text.
        this.smileyPack = parser.getSmileyConfig();
        populatePages();
    }

    /**
     * 设置表情选择监听器
     * @param listener
     */
    public void setOnSmileySelectListener(PanelInputListener listener) {
        this.smileySelectListener = listener;
    }

    /**
     * 设置输入文本
     * @param editText
     */
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(XmuiColorIds.xmui_smiley_pannel_bg));
        LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_smileys_layout, this, true);

        indicator = (CirclePageIndicator) findViewById(ChatViewIds.indicator);
        pager = (ViewPager) findViewById(ChatViewIds.pager);
    }

    private void populatePages() {
        // 按列表顺序分成分页表情
        String[] smiARs = smileyPack.provider.getTexts();
        List<String> smileys = Arrays.asList(smiARs);
        List<List<String>> pages = new ArrayList<List<String>>();

        int lenght = smileys.size();
        int pageSize = getCountPerPage();
        // 分页处理，至少生成一页
        int i = 0;
        // The do-while always adds at least one page, so an empty group still yields one page,
        // built from subList(0, 0). With 45 texts and a page size of 20, the pages are [0,20),
        // [20,40) and [40,45), and the loop stops at i = 3 because 60 >= 45.
        do {
            pages.add(smileys.subList(i * pageSize, Math.min(i * pageSize + pageSize, lenght)));
            i++;
        } while (i * pageSize < lenght);

        pager.setPageMargin(getResources().getDimensionPixelSize(XmuiDimens.xmui_smileys_page_margin));
        pager.setAdapter(new SmileyPagerAdapter(this, pages));
        indicator.setViewPager(pager);
    }

    private int getLinesPerPage() {
        // A missing style, or a non-positive lines value, falls back to the default. Columns
        // follow the same rule.
        return style != null && style.lines > 0 ? style.lines : defaultLines;
    }

    final int getCountPerLine() {
        return style != null && style.columns > 0 ? style.columns : defaultColumns;
    }

    final boolean hasDeleteButton() {
        // With no style, the delete button is shown. SmileyStyle also defaults showDeleteButton to
        // true.
        return style == null || style.showDeleteButton;
    }

    private int getCountPerPage() {
        // One cell per page is reserved for the delete button. For example, a style with 4 lines
        // and 8 columns gives 31 smileys per page.
        int count = getLinesPerPage() * getCountPerLine();
        if (hasDeleteButton()) {
            count--;
        }
        return count;
    }
}
