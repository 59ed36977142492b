/*
 * Builds a row of equal-width menu items from a TreeNodeList, separated by 1-pixel dividers, and
 * reports taps to a TreeNodeHandler. A leaf item calls handle directly, while an item with
 * children opens a PopupWindow submenu placed just above it, whose entries call handleMatch.
 * previousIndex and currentIndex record which item opened the submenu last, so the popup is
 * rebuilt when another item opens it and closes when the same item is tapped again. While the
 * submenu is open, its item turns blue with an up arrow; dismissSubMenu restores gray and a down
 * arrow.
 */
package com.sankuai.xm.chatkit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import unnamed.ChatDrawableIds;
import unnamed.ChatLayoutIds;
import unnamed.ChatStyleIds;
import unnamed.ChatViewIds;
import unnamed.CollectionUtils;
import unnamed.ViewUtils;
import unnamed.XmuiColorIds;
import unnamed.XmuiDimens;

public class MenuLayout extends LinearLayout {

    /**
     * Positions of the items that opened a submenu before and most recently; both are -1 until a
     * submenu has opened.
     */
    int previousIndex = -1, currentIndex = -1;
    private PopupWindow subMenuPopup;

    TreeNodeList menuData;

    TreeNodeHandler menuItemClickListener;

    public MenuLayout(Context context) {
        super(context);
        initView();
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public void setOnMenuItemClickListener(TreeNodeHandler listener) {
        menuItemClickListener = listener;
    }

    /**
     * Rebuilds all item views at once; the data must be non-null because populateMenu reads its
     * nodes list directly.
     */
    public void setMenuData(TreeNodeList menuData) {
        this.menuData = menuData;
        populateMenu();
    }

    private void initView() {
        setBackgroundColor(getResources().getColor(XmuiColorIds.xmui_white));

    }

    private void populateMenu() {
        // Old items and dividers are removed first, so repeated setMenuData calls don't stack
        // rows.
        ViewUtils.removeChildViews(this);
        if (!CollectionUtils.isNullOrEmpty(menuData.nodes)) {

            final int size = menuData.nodes.size();
            int index = 0;
            for (final TreeNode menuItem : menuData.nodes) {
                final View itemView = LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_menu_item, null);
                // The tag holds the item's position, which is read back on click as currentIndex.
                itemView.setTag(index++);
                TextView text = (TextView) itemView.findViewById(ChatViewIds.text);
                text.setText(menuItem.text);
                ImageView arrow = (ImageView) itemView.findViewById(ChatViewIds.arrow);
                if (!CollectionUtils.isNullOrEmpty(menuItem.children)) {
                    arrow.setVisibility(VISIBLE);
                } else {
                    arrow.setVisibility(GONE);
                }

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Items with children open the submenu instead of reporting the click;
                        // leaf items go to handle together with the whole menu data.
                        if (!CollectionUtils.isNullOrEmpty(menuItem.children)) {
                            previousIndex = currentIndex;
                            currentIndex = (Integer) v.getTag();
                            showSubMenu(itemView, menuItem, menuItem.children);
                        } else {
                            if (menuItemClickListener != null) {
                                menuItemClickListener.handle(menuData, menuItem);
                            }
                        }
                    }
                });
                // Weight 1 on every item shares the row width equally among them.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                addView(itemView, layoutParams);

                // index was already incremented, so a divider follows every item except the last:
                // with 3 items, dividers come after items 0 and 1 only.
                if (index < size) {
                    View divider = new View(getContext());
                    divider.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    divider.setBackgroundColor(Color.rgb(220, 220, 224));
                    addView(divider);
                }
            }
        }
    }

    final void showSubMenu(final View itemView, final TreeNode parentItem, List<TreeNode> children) {

        // The parent's width caps the popup width and decides which half of the row an item sits
        // in.
        final int menuWidthM = ((ViewGroup) getParent()).getWidth();
        // Starting value, in pixels, of the popup width before the widest submenu entry is
        // measured.
        int maxWidth = 40;
        final TextView menuTextView = (TextView) itemView.findViewById(ChatViewIds.text);
        final ImageView arrowImageView = (ImageView) itemView.findViewById(ChatViewIds.arrow);
        // A new popup is built on the first open and whenever a different item opened it last; the
        // same item reuses the existing popup.
        if (subMenuPopup == null
                || previousIndex != currentIndex) {
            final LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_submenu_layout, null);
            final ViewGroup itemLayout = (ViewGroup) layout.findViewById(ChatViewIds.submenu_items);
            if (itemLayout.getChildCount() == 0) {
                final int size = children.size();
                int index = 0;
                for (final TreeNode childItem : children) {
                    final TextView item = (TextView) LayoutInflater.from(getContext()).inflate(ChatLayoutIds.xmui_submenu_item, null);
                    item.setText(childItem.text);
                    int len = (int) item.getPaint().measureText(item.getText().toString());
                    // maxWidth becomes the widest entry's text width plus its horizontal padding.
                    maxWidth = Math.max(maxWidth, len + item.getPaddingLeft() + item.getPaddingRight());
                    item.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (menuItemClickListener != null) {
                                // handleMatch returning true keeps the submenu open; false, or
                                // having no listener, closes it.
                                boolean isMatch = menuItemClickListener.handleMatch(menuData, parentItem, childItem);
                                if (!isMatch) {
                                    dismissSubMenu(itemView);
                                }
                            } else {
                                dismissSubMenu(itemView);
                            }
                        }
                    });
                    itemLayout.addView(item);

                    // Dividers go only between entries, so n entries get n - 1 dividers.
                    if (index < size - 1) {
                        View divider = new View(getContext());
                        divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        divider.setBackgroundColor(Color.rgb(220, 220, 224));
                        itemLayout.addView(divider);
                    }
                    index++;
                }
            }
            // Adds three submenu margins, then caps the result at the parent width: a widest entry
            // of 120 px and a margin of 8 px give 144, which is kept unless the parent is
            // narrower.
            maxWidth += 3 * getResources().getDimension(XmuiDimens.xmui_submenu_margin);
            //防止submenu弹出超出屏幕
            int popWidthMax = Math.min(menuWidthM, maxWidth);
            subMenuPopup = new PopupWindow(layout, popWidthMax, ViewGroup.LayoutParams.WRAP_CONTENT);
            subMenuPopup.setAnimationStyle(ChatStyleIds.xmui_DialogAnim);
            //获取到PopupWindow的content view然后注册相应的事件即可。
            layout.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {

                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissSubMenu(itemView);
                            return true;
                        }
                    }
                    return false;
                }
            });
            // Touches that no entry handles reach the content view and close the popup.
            subMenuPopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissSubMenu(itemView);
                    return true;
                }
            });
        }


        // Tapping the same item while its submenu shows closes it instead of reopening it.
        if (subMenuPopup.isShowing()) {
            dismissSubMenu(itemView);
            return;
        }
        // PopupWindow浮动下拉框布局
        menuTextView.setTextColor(getResources().getColor(XmuiColorIds.xmui_blue));
        arrowImageView.setImageResource(ChatDrawableIds.xmui_ic_arrow_up);
        subMenuPopup.update();
        // A focusable popup receives key events, which the back-key listener on the layout relies
        // on.
        subMenuPopup.setFocusable(true);


        int[] location = new int[2];
        //获取在整个屏幕内的绝对坐标
        itemView.getLocationOnScreen(location);
        View contentView = subMenuPopup.getContentView();
        itemView.measure(0, 0);
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // centX is the item's horizontal center on screen. The popup is later shown with its left
        // edge at centX minus half its width minus 3, and its bottom at the item's top: an item at
        // x 400 with width 200 and a popup 300 wide give centX 500 and a left edge of 347.
        int itemViewMeasureWidth = itemView.getWidth();
        int itemViewMeasureX = location[0];
        int itemViewMeasureXRight = itemViewMeasureX + itemViewMeasureWidth;
        int centX = itemViewMeasureX + itemViewMeasureWidth / 2;

        // A popup wider than the item overhangs by half the difference on each side. The
        // centered-arrow background is kept when that much room exists on the near side or the
        // shortfall is under 10 px; otherwise the arrow moves toward the edge.
        if (contentView.getMeasuredWidth() > itemViewMeasureWidth) {
            // For an item at x 20 with width 100 and a popup 300 wide, the overhang is 100 on each
            // side; 20 is less than that, and the shortfall of 80 is not under 10, so the
            // left-arrow background is used.
            if(centX < menuWidthM/2){
                //左边界
                if (itemViewMeasureX > (contentView.getMeasuredWidth()-itemViewMeasureWidth)/2) {
                    //箭头放中
                    contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_center);
                } else {
                    //场景中的两边靠近的问题，计算想加10个像素
                    if ((contentView.getMeasuredWidth()-itemViewMeasureWidth)/2 - itemViewMeasureX < 10) {
                        contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_center);
                    } else {
                        //箭头放左面
                        contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_left);
                    }
                }
            }else {
                //右边界
                if (menuWidthM - itemViewMeasureXRight > (contentView.getMeasuredWidth()-itemViewMeasureWidth)/2) {
                    //箭头放中
                    contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_center);
                } else {
                    // Mirror of the left case, measured from the item's right edge to the parent's
                    // right edge.
                    if ((contentView.getMeasuredWidth()-itemViewMeasureWidth)/2 - (menuWidthM - itemViewMeasureXRight) < 10) {
                        contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_center);
                    } else {
                        //箭头放右面
                        contentView.setBackgroundResource(ChatDrawableIds.xmui_bg_submenu_right);
                    }
                }
            }
        }else{
            //箭头放中
            contentView.setBackgroundDrawable(getResources().getDrawable( ChatDrawableIds.xmui_bg_submenu_center));
        }
        // 设置好参数之后再show
        subMenuPopup.showAtLocation(this, Gravity.NO_GRAVITY, centX - contentView.getMeasuredWidth() / 2-3, location[1] - contentView.getMeasuredHeight());
    }

    /**
     * Does nothing unless the popup is showing; v is the item view whose text color and arrow are
     * restored.
     */
    private void dismissSubMenu(View v) {

        if (subMenuPopup != null && subMenuPopup.isShowing()) {
            TextView menuTextView = ((TextView) v.findViewById(ChatViewIds.text));
            menuTextView.setTextColor(Color.rgb(102, 102, 102));
            ImageView arrowImageView = (ImageView) v.findViewById(ChatViewIds.arrow);
            arrowImageView.setImageResource(ChatDrawableIds.xmui_ic_arrow_down);
            subMenuPopup.setFocusable(false);
            subMenuPopup.dismiss();
        }
    }
}
