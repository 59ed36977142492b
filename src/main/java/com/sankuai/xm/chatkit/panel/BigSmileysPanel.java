/*
 * Shows a smiley group as swipeable pages with a circle indicator. Every constructor inflates the
 * layout and finds the pager and indicator. setSmileyPack then splits the group's texts into pages
 * of eight and installs a new BigSmileyPagerAdapter, which receives this panel. The click
 * listeners are kept in package-visible fields beside the pack.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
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
 * 大表情面板
 * 
 * 
 */
public class BigSmileysPanel extends RelativeLayout {

	private ViewPager pager;
	private PageIndicator indicator;
	SmileyGroup smileyPack;
	BigSmileyClickListener clickListener;
	SmileyLongClickListener longClickListener;

	private final int columnCount = 4;
	private final int pageSize = 8;

	public BigSmileysPanel(Context context) {
		super(context);
		initView();
	}

	public BigSmileysPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BigSmileysPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Each call rebuilds all pages with a new adapter; a null pack throws when setupPages reads
	 * its provider.
	 */
	public void setSmileyPack(SmileyGroup smileyPack) {
		this.smileyPack = smileyPack;
		setupPages();
	}

	public void setOnSmileyClickListener(BigSmileyClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnSmileyLongClickListener(SmileyLongClickListener listener) {
		this.longClickListener = listener;
	}

	public void setSmileyStyle(PanelOptions panelOptions) {
	}

	/**
	 * Runs from every constructor, so the pager and indicator exist before any setter is called.
	 */
	private void initView() {
		setBackgroundColor(getResources().getColor(
				XmuiColorIds.xmui_smiley_pannel_bg));
		LayoutInflater.from(getContext()).inflate(
				ChatLayoutIds.xmui_smileys_layout, this, true);
		indicator = (CirclePageIndicator) findViewById(ChatViewIds.indicator);
		pager = (ViewPager) findViewById(ChatViewIds.pager);
	}

	private void setupPages() {
		// 取得表情列表
		List smileyInfos = Arrays.asList(smileyPack.provider
				.getTexts());

		List<List> pagesSmileyInfos = new ArrayList<List>();
		int size = smileyInfos.size();
		int pageCnt = 0;
		int start = 0;
		// The do-while always adds at least one page, so an empty group yields one empty page.
		// With 19 texts the pages are [0,8), [8,16) and [16,19), three in all.
		do {
			int end = Math.min(start + pageSize, size);
			pagesSmileyInfos.add(smileyInfos.subList(start, end));
			pageCnt++;
			start = pageCnt * pageSize;
		} while (start < size);

		pager.setPageMargin(getResources().getDimensionPixelSize(
				XmuiDimens.xmui_smileys_page_margin));
		BigSmileyPagerAdapter adapter = new BigSmileyPagerAdapter(this,
				pagesSmileyInfos);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}
}
