/*
 * A smiley group that can also carry a custom view style.
 */
package unnamed;

import com.sankuai.xm.chatkit.panel.SmileyStyle;

/**
 * 自定义视图入口
 */
public class ViewPanelItem extends SmileyGroup {
    public SmileyStyle view;
}
