/*
 * Horizontal white bar holding a MenuLayout and a toggle button. One PanelRefreshable serves both:
 * the toggle calls its refresh, and MenuLayout receives it as the menu item click listener.
 */
package com.sankuai.xm.chatkit.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.sankuai.xm.chatkit.widget.MenuLayout;
import com.sankuai.xm.chatkit.widget.TreeNodeList;

import unnamed.ChatLayoutIds;
import unnamed.ChatViewIds;
import unnamed.XmuiColorIds;

/**
 * -菜单面板
 * 
 *
 */
public class MenuPanel extends LinearLayout {
	
	PanelRefreshable menuListener;
	private ImageButton toggleButton;
	private MenuLayout menuLayout;

	public MenuPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MenuPanel(Context context) {
		super(context);
		initView();
	}

	public MenuPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Must follow construction, since menuLayout comes from initView. Passing null forwards null
	 * to MenuLayout as well and makes the toggle do nothing.
	 */
	public void setMenuPanelListener(PanelRefreshable listener) {
		this.menuListener = listener;
		menuLayout.setOnMenuItemClickListener(menuListener);
	}

	public void setSwitchVisible(boolean show) {
		// The button and its divider are shown or hidden together.
		toggleButton.setVisibility(show ? VISIBLE : GONE);
		findViewById(ChatViewIds.menu_to_text_switcher_divider).setVisibility(show ? VISIBLE : GONE);
	}

	public void addMenuItem(TreeNodeList menuItemList) {
		menuLayout.setMenuData(menuItemList);
	}
	
	private void initView() {
		setBackgroundColor(getResources().getColor(XmuiColorIds.xmui_white));
		setGravity(Gravity.CENTER_VERTICAL);
		setOrientation(LinearLayout.HORIZONTAL);
		LayoutInflater.from(getContext()).inflate(
				ChatLayoutIds.xmui_menu_panel_layout, this, true);
		toggleButton = (ImageButton) findViewById(ChatViewIds.menu_to_text_switcher);
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener is read at click time, so a listener set after construction still
				// takes effect.
				if(menuListener != null) {
					menuListener.refresh();
				}
			}
		});
		menuLayout = (MenuLayout) findViewById(ChatViewIds.menu);
	}
}
