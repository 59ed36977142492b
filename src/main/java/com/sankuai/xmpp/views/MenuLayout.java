/*
 * Builds a bar of top-level chat-menu items from a list of PubMenuItem and turns their taps into
 * actions. Each "menu" item opens a PopupWindow of its children above the bar, centered on the
 * tapped item, with a background drawable chosen by how near the item lies to the edge of the bar.
 * Leaf taps either launch WebViewActivity with the item's content as "link_url" or go through
 * dispatchItemClick, which posts a MenuClickRequest. The matching MenuClickResult comes back on
 * the UI bus and reaches onMenuClicked only while the view is attached. lastIndex and currentIndex
 * decide whether the cached popup is reused or rebuilt.
 */
package com.sankuai.xmpp.views;

import com.google.inject.Inject;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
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
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.PubChatActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;

import java.util.ArrayList;
import java.util.LinkedList;

import roboguice.RoboGuice;

import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.Subscribe;
import unnamed.MenuClickRequest;
import unnamed.PubMenuItem;
import unnamed.MenuClickResult;
import unnamed.ResultStatus;
import unnamed.MainThreadEventBus;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

/**
 * Horizontal bar of top-level menu items for one chat session. A "menu" item toggles a popup of
 * its children, and a "view" item opens its content in WebViewActivity. Any other type is posted
 * as a MenuClickRequest on the background bus. setDxId must be called before a click or a
 * MenuClickResult reaches this view, because both read chatSession.
 */
public class MenuLayout extends LinearLayout {
    /**
     * Filled by RoboGuice from each constructor through injectMembers, so these fields are null
     * until construction has finished.
     */
    @Inject
    private VcardManager vcardController;
    @Inject
    private MainThreadEventBus uiBus;
    @Inject
    private AsyncEventBus backgroundBus;
    private ChatSession chatSession;
    /**
     * Most recently built submenu popup, shared by every top-level item; it is reused only while
     * the same item is tapped again.
     */
    PopupWindow popupWindow;
    /**
     * List positions of the previously and currently tapped "menu" items, both -1 before any tap.
     * Example: tapping item 0 and then item 2 gives lastIndex 0 and currentIndex 2, so the popup
     * is rebuilt; tapping item 2 again gives 2 and 2, so the cached popup is toggled.
     */
    int lastIndex = -1, currentIndex = -1;

    public MenuLayout(Context context) {
        super(context);
        injectMembers(context);
    }

    public MenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        injectMembers(context);
    }

    public MenuLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        injectMembers(context);
    }

    /**
     * Every constructor calls this, so the injected buses and manager are present before
     * onAttachedToWindow registers the view.
     */
    private void injectMembers(Context context) {
        RoboGuice.injectMembers(context, this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lets onMenuClicked receive MenuClickResult events; onDetachedFromWindow
        // undoes it.
        uiBus.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from unregistering is printed and swallowed, so super.onDetachedFromWindow
        // still runs.
        try {
            uiBus.unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The stored session's id is sent in each MenuClickRequest and compared in onMenuClicked.
     */
    public void setDxId(ChatSession chatSession) {
        this.chatSession = chatSession;
    }

    /**
     * Replaces all children. A null or empty list leaves the bar empty. Children alternate item
     * and divider, so list position i sits at child index 2i; for example, three items give five
     * children.
     */
    public void setMenuItems(ArrayList<PubMenuItem> menuItems) {
        if (getChildCount() != 0) {
            removeAllViews();
        }
        if (menuItems != null && (!menuItems.isEmpty())) {
            final int count = menuItems.size();
            for (int i = 0; i < count; i++) {
                final PubMenuItem menuItem = menuItems.get(i);
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.container_menu_item, null);
                // Final copy so the anonymous click listener can pass the item view to showSubMenu
                // and dispatchItemClick.
                final View itemView1 = itemView;
                // The list position is stored as the tag and read back on click to set
                // currentIndex.
                itemView.setTag(i);
                TextView tv = (TextView) itemView.findViewById(R.id.tv_item);
                tv.setText(menuItem.getKey());
                ImageView iv = (ImageView) itemView.findViewById(R.id.iv_earrow);
                // Only "menu" items show the down arrow; showSubMenu later flips it to the up
                // arrow while the popup is open.
                if (TextUtils.equals(menuItem.getType(), "menu")) {
                    iv.setImageResource(R.drawable.menu_item_arraw_bottom);
                    iv.setVisibility(View.VISIBLE);
                } else {
                    iv.setVisibility(View.GONE);
                }

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (TextUtils.equals(menuItem.getType(), "menu")) {
                            // The indices must shift before showSubMenu runs, because it compares
                            // them to decide whether to rebuild the popup.
                            lastIndex = currentIndex;
                            currentIndex = (Integer) v.getTag();
                            showSubMenu(itemView1, menuItem.getChildren());
                        } else if (TextUtils.equals(menuItem.getType(), "view")) {
                            Intent intent = new Intent(getContext(), WebViewActivity.class);
                            intent.putExtra("link_url", menuItem.getContent());
                            getContext().startActivity(intent);
                        } else {
                            dispatchItemClick(menuItem, itemView1);
                        }
                    }
                });
                // Every item gets weight 1 with the same width parameter, so the items share the
                // bar's width equally around the fixed 1-pixel dividers.
                addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));

                // A divider goes only between items, never after the last one.
                if (i < count - 1) {
                    View tempView = new View(getContext());
                    tempView.setLayoutParams(new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                    tempView.setBackgroundColor(Color.rgb(220, 220, 224));
                    addView(tempView);
                }


            }
        }
    }

    @Subscribe
    public void onMenuClicked(final MenuClickResult event) {
        // Results for other sessions are ignored. chatSession must already be set through setDxId,
        // because it is dereferenced here.
        if (event.menuId == this.chatSession.getId()) {
            if (getContext() instanceof PubChatActivity) {
                PubChatActivity pubChatActivity = (PubChatActivity) getContext();
                // Puts back the public service's display name, replacing the "requesting" title
                // that dispatchItemClick set.
                pubChatActivity.setTitleText(vcardController.getDisplayName(new VcardId(chatSession.getId(), VcardType.PSTYPE)));
            }

            if (event.status == ResultStatus.ERROR) {
                Toast.makeText(getContext(), R.string.pub_request_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Toggles the child popup of one top-level item. maxItemWidth starts at 40, which acts as the
     * minimum width before padding is added. The "screen" width is the parent's width, and the
     * parent must be a LinearLayout or the cast throws.
     */
    private void showSubMenu(final View itemView1, LinkedList<PubMenuItem> children) {
        int maxItemWidth = 40;
        float marginWidth = 0;
        int screenWidth = ((LinearLayout) getParent()).getWidth();
        final TextView textView = ((TextView) itemView1.findViewById(R.id.tv_item));
        final ImageView ivArrow = (ImageView) itemView1.findViewById(R.id.iv_earrow);

        // the popup is rebuilt when a different top-level menu was opened
        if (popupWindow == null || lastIndex != currentIndex) {
            // The root is inflated fresh on each rebuild, so children from a previous popup are
            // never carried over.
            final LinearLayout rootView = (LinearLayout) LayoutInflater.from(getContext())
                    .inflate(R.layout.layout_popup_window, null);
            ViewGroup menuContainer = (ViewGroup) rootView.findViewById(R.id.menu_container);

            if (menuContainer.getChildCount() == 0) {
                final int subCount = children.size();
                for (int i = 0; i < subCount; i++) {

                    final PubMenuItem menuItem = children.get(i);
                    TextView itemTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.textview_menu_item, null);
                    itemTv.setText(menuItem.getKey());
                    // Width of a child is its measured text width plus its left and right padding;
                    // the widest child wins.
                    maxItemWidth = Math.max(maxItemWidth, (int) (itemTv.getPaint().measureText(itemTv.getText().toString()))
                            + itemTv.getPaddingLeft() + itemTv.getPaddingRight());
                    itemTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.equals(menuItem.getType(), "view")) {
                                Intent intent = new Intent(getContext(), WebViewActivity.class);
                                intent.putExtra("link_url", menuItem.getContent());
                                getContext().startActivity(intent);
                            } else {
                                dispatchItemClick(menuItem, itemView1);
                            }
                        }
                    });
                    menuContainer.addView(itemTv);
                    if (i < subCount - 1) {
                        View tempView = new View(getContext());
                        tempView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                        tempView.setBackgroundColor(Color.rgb(220, 220, 224));
                        menuContainer.addView(tempView);
                    }
                }
            }
            // Adds three menu_own_padding dimensions and caps the result at the parent width.
            // Example: a widest child of 120 px with a padding of 10 px gives 150 px; a parent
            // 1080 px wide leaves it at 150.
            marginWidth = 3 * getResources().getDimension(R.dimen.menu_own_padding);
            maxItemWidth = Math.min(screenWidth, (int) (maxItemWidth + marginWidth));

            // The popup width is fixed at the computed value, and its height wraps the child list.
            popupWindow = new PopupWindow(rootView, maxItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.MenuPopupAnimation);
            // The key listener only receives keys while the popup is focusable, which the show
            // branch sets just before showing.
            rootView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_DOWN)
                            && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        // 让popWindow消失
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            // Touches that reach the content view itself restore the item's grey text and down
            // arrow, drop focus and dismiss the popup.
            popupWindow.getContentView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    textView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
                    ivArrow.setImageResource(R.drawable.menu_item_arraw_bottom);
                    popupWindow.setFocusable(false);
                    popupWindow.dismiss();
                    return true;
                }
            });
        }
        // A second tap on an open popup closes it and restores the item's closed appearance.
        if (popupWindow.isShowing()) {
            textView.setTextColor(Color.rgb(0x66, 0x66, 0x66));
            ivArrow.setImageResource(R.drawable.menu_item_arraw_bottom);
            popupWindow.dismiss();
        } else {
            textView.setTextColor(this.getResources().getColor(R.color.edittext_text_selected));
            ivArrow.setImageResource(R.drawable.menu_item_arraw_top);
            // Focus is turned on here so the Back key reaches the root view's key listener.
            popupWindow.update();
            popupWindow.setFocusable(true);
            int[] location = new int[2];
            itemView1.getLocationOnScreen(location);

            View contentView = popupWindow.getContentView();

            // The content's measured width and height drive the background choice and the show
            // position below.
            itemView1.measure(0, 0);
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // itemWidth uses the laid-out width, not the measured one.
            int itemWidth = itemView1.getWidth();
            int leftX = location[0];
            int rightX = leftX + itemView1.getWidth();
            int centerX = leftX + itemView1.getWidth() / 2;

            // choose the background by how far the centered popup would reach past the screen edge
            if (contentView.getMeasuredWidth() > itemWidth) {
                if (centerX < screenWidth / 2) {
                    if (leftX > (contentView.getMeasuredWidth() - itemWidth)/2) {
                        contentView.setBackgroundResource(R.drawable.dialog_split_horizontal);
                    } else if ((contentView.getMeasuredWidth() - itemWidth)/2 - leftX < 10) {
                        contentView.setBackgroundResource(R.drawable.dialog_split_horizontal);
                    } else {
                        contentView.setBackgroundResource(R.drawable.dialog_under_left);
                    }
                } else {
                    if ((screenWidth - rightX) > (contentView.getMeasuredWidth() - itemWidth)/2) {
                        contentView.setBackgroundResource(R.drawable.dialog_split_horizontal);
                    } else if ((contentView.getMeasuredWidth() - itemWidth)/2 - (screenWidth - rightX) < 10) {
                        contentView.setBackgroundResource(R.drawable.dialog_split_horizontal);
                    } else {
                        contentView.setBackgroundResource(R.drawable.dialog_under_right);
                    }
                }
            } else {
                // A popup no wider than its item always fits centered, so the split background is
                // used.
                contentView.setBackgroundDrawable(getResources().getDrawable(R.drawable.dialog_split_horizontal));
            }


            // The context must be a BaseFragmentActivity. The popup is shown only when that
            // activity has a view with id viewgroup, used as the anchor.
            View tempView = ((BaseFragmentActivity) getContext()).findViewById(R.id.viewgroup);
            // x centers the popup on the item, shifted 3 px left. y is the item's top minus the
            // popup height, so the popup's bottom edge meets the item's top.
            if (tempView != null)
                popupWindow.showAtLocation(tempView, Gravity.NO_GRAVITY, centerX - contentView.getMeasuredWidth() / 2 - 3, location[1] - contentView.getMeasuredHeight());
        }
    }

    /**
     * Closes any open popup, restoring the look of the given top-level view, and sets the title to
     * "requesting". It then posts the item's content with the session id. onMenuClicked restores
     * the title when a MenuClickResult for this session arrives.
     */
    private void dispatchItemClick(PubMenuItem menuItem, View view) {
        if (popupWindow != null && popupWindow.isShowing()) {
            ((TextView) view.findViewById(R.id.tv_item)).setTextColor(Color.rgb(0x66, 0x66, 0x66));
            ((ImageView) view.findViewById(R.id.iv_earrow)).setImageResource(R.drawable.menu_item_arraw_bottom);
            popupWindow.dismiss();
        }
        if (getContext() instanceof PubChatActivity) {
            PubChatActivity pubChatActivity = (PubChatActivity) getContext();
            pubChatActivity.setTitleText(getContext().getString(R.string.menu_requesting));
        }

        MenuClickRequest menuClickRequest = new MenuClickRequest();
        // The request carries the session id and the tapped item's content. The reply is expected
        // as a MenuClickResult with the same menuId.
        menuClickRequest.menuId = chatSession.getId();
        menuClickRequest.menuParam = menuItem.getContent();
        backgroundBus.post(menuClickRequest);
    }

}
