/*
 * Shows plugin icons as swipeable pages of eight with a circle indicator. Every constructor
 * inflates the layout and finds the pager and indicator. setPlugins fills the panel's own plugins
 * list via CollectionUtils.replaceAll, then builds a new PluginPagerAdapter over page slices of
 * that list. The click listeners sit in package-visible fields that the adapter can reach through
 * its panel reference.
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
import java.util.List;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.CollectionUtils;
import unnamed.NamedIcon;
import unnamed.XmuiColorIds;
import unnamed.XmuiDimens;

/**
 * 插件面板
 * 
 * 
 */
public class PluginsPanel extends RelativeLayout {

	private ViewPager pager;
	private PageIndicator indicator;
	private List<NamedIcon> plugins = new ArrayList<NamedIcon>();
	PluginClickListener clickListener;
	PluginLongClickListener longClickListener;

	private final int columnCount = 4;
	private final int pageSize = 8;

	public PluginsPanel(Context context) {
		super(context);
		initView();
	}

	public PluginsPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PluginsPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 设置插件信息
	 *
	 */
	public void setPlugins(List<NamedIcon> pluginsItems) {
		// Null or empty input is ignored: earlier pages stay, and a panel that never received
		// plugins is never paged.
		if (!CollectionUtils.isNullOrEmpty(pluginsItems)) {
			CollectionUtils.replaceAll(plugins, pluginsItems);
			setupPages();
		}
	}

	public void setOnPluginClickListener(PluginClickListener listener) {
		this.clickListener = listener;
	}

	public void setOnPluginLongClickListener(PluginLongClickListener listener) {
		this.longClickListener = listener;
	}

	private void initView() {
		setBackgroundColor(getResources().getColor(
				XmuiColorIds.xmui_smiley_pannel_bg));
		LayoutInflater.from(getContext()).inflate(
				ChatLayoutIds.xmui_plugins_layout, this, true);
		indicator = (CirclePageIndicator) findViewById(ChatViewIds.indicator);
		pager = (ViewPager) findViewById(ChatViewIds.pager);
	}

	private void setupPages() {

		List<List<NamedIcon>> pluginsList = new ArrayList<List<NamedIcon>>();
		int size = plugins.size();
		int pageCnt = 0;
		int start = 0;
		// Same split as the smiley panel: 10 plugins give pages [0,8) and [8,10). The pages are
		// subList views of plugins, so that list must not change structurally while this adapter
		// is in use.
		do {
			int end = Math.min(start + pageSize, size);
			pluginsList.add(plugins.subList(start, end));
			pageCnt++;
			start = pageCnt * pageSize;
		} while (start < size);

		pager.setPageMargin(getResources().getDimensionPixelSize(
				XmuiDimens.xmui_smileys_page_margin));
		PluginPagerAdapter adapter = new PluginPagerAdapter(this, pluginsList);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
	}
}
