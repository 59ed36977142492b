/*
 * Forwards accessibility node calls to AccessibilityNodeInfoCompatIcs, with each node passed as a
 * plain Object so callers need no platform node type. It overrides only part of what
 * AccessibilityNodeInfoStubImpl declares. setSelected, setVisibleToUser, isScrollable, isPassword
 * and getActions are not overridden here, so on this class they keep the stub's behavior until
 * AccessibilityNodeInfoJellybeanImpl overrides them. The class declares no fields, so one instance
 * can take calls for any node.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Each override forwards its arguments unchanged to the AccessibilityNodeInfoCompatIcs method of the same name.
 * This class adds no checks, conversion or state, so null and range handling is whatever
 * AccessibilityNodeInfoCompatIcs does.
 */
class AccessibilityNodeInfoIcsImpl extends AccessibilityNodeInfoStubImpl {

    /**
     * No cache is kept here, so every call hands back whatever AccessibilityNodeInfoCompatIcs returns for that
     * node.
     */
    @Override
    public Object wrapNode(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.wrapNode(accessibilityNodeInfo);
    }

    @Override
    public void setIndex(Object accessibilityNodeInfo, int number) {
        AccessibilityNodeInfoCompatIcs.setIndex(accessibilityNodeInfo, number);
    }

    /**
     * The parent is a View, not a node object; building the parent link from that View is left to
     * the Compat call.
     */
    @Override
    public void setParent(Object accessibilityNodeInfo, View parent) {
        AccessibilityNodeInfoCompatIcs.setParent(accessibilityNodeInfo, parent);
    }

    /**
     * The count comes from the node through the Compat call; addChild and removeChild below keep
     * no separate tally in this class.
     */
    @Override
    public int getChildCount(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.getChildCount(accessibilityNodeInfo);
    }

    /**
     * The caller's Rect reference is handed over as is. Whether the node copies it depends on
     * AccessibilityNodeInfoCompatIcs, so keep that in mind before reusing or changing the Rect
     * afterwards.
     */
    @Override
    public void setBoundsInParent(Object accessibilityNodeInfo, Rect rect) {
        AccessibilityNodeInfoCompatIcs.setBoundsInParent(accessibilityNodeInfo, rect);
    }

    @Override
    public void setBoundsInScreen(Object accessibilityNodeInfo, Rect rect) {
        AccessibilityNodeInfoCompatIcs.setBoundsInScreen(accessibilityNodeInfo, rect);
    }

    /**
     * This and the three getters below return a CharSequence, so a caller that needs a String must
     * call toString itself.
     */
    @Override
    public CharSequence getClassName(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.getClassName(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getPackageName(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.getPackageName(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getText(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.getText(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getContentDescription(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.getContentDescription(accessibilityNodeInfo);
    }

    @Override
    public boolean isFocused(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isFocused(accessibilityNodeInfo);
    }

    /**
     * Only the getter is forwarded at this level; setSelected resolves to the stub until
     * AccessibilityNodeInfoJellybeanImpl overrides it.
     */
    @Override
    public boolean isSelected(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isSelected(accessibilityNodeInfo);
    }

    /**
     * As with isSelected, the matching setVisibleToUser is overridden only in
     * AccessibilityNodeInfoJellybeanImpl, so on this class writes and reads take different paths.
     */
    @Override
    public boolean isVisibleToUser(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isVisibleToUser(accessibilityNodeInfo);
    }

    /**
     * Read-only through this layer, because AccessibilityNodeInfoImpl declares no setter for
     * accessibility focus.
     */
    @Override
    public boolean isAccessibilityFocused(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isAccessibilityFocused(accessibilityNodeInfo);
    }

    @Override
    public boolean isCheckable(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isCheckable(accessibilityNodeInfo);
    }

    /**
     * Checked state can only be read here; the interface has setCheckable but no setter for the
     * checked flag itself.
     */
    @Override
    public boolean isChecked(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isChecked(accessibilityNodeInfo);
    }

    @Override
    public boolean isClickable(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isClickable(accessibilityNodeInfo);
    }

    @Override
    public boolean isEnabled(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isEnabled(accessibilityNodeInfo);
    }

    @Override
    public boolean isFocusable(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isFocusable(accessibilityNodeInfo);
    }

    @Override
    public boolean isLongClickable(Object accessibilityNodeInfo) {
        return AccessibilityNodeInfoCompatIcs.isLongClickable(accessibilityNodeInfo);
    }

    @Override
    public void setVisibleBounds(Object accessibilityNodeInfo, Rect rect) {
        AccessibilityNodeInfoCompatIcs.setVisibleBounds(accessibilityNodeInfo, rect);
    }

    /**
     * The caller's own Rect object is passed through, so any bounds the Compat call writes land in
     * that same instance.
     */
    @Override
    public void readBoundsInParent(Object accessibilityNodeInfo, Rect rect) {
        AccessibilityNodeInfoCompatIcs.readBoundsInParent(accessibilityNodeInfo, rect);
    }

    /**
     * This setter and getClassName above both carry the CharSequence without converting it to a
     * String.
     */
    @Override
    public void setClassName(Object accessibilityNodeInfo, CharSequence className) {
        AccessibilityNodeInfoCompatIcs.setClassName(accessibilityNodeInfo, className);
    }

    @Override
    public void setCheckable(Object accessibilityNodeInfo, boolean checkable) {
        AccessibilityNodeInfoCompatIcs.setCheckable(accessibilityNodeInfo, checkable);
    }

    @Override
    public void setPackageName(Object accessibilityNodeInfo, CharSequence packageName) {
        AccessibilityNodeInfoCompatIcs.setPackageName(accessibilityNodeInfo, packageName);
    }

    @Override
    public void setClickable(Object accessibilityNodeInfo, boolean clickable) {
        AccessibilityNodeInfoCompatIcs.setClickable(accessibilityNodeInfo, clickable);
    }

    @Override
    public void setLongClickable(Object accessibilityNodeInfo, boolean longClickable) {
        AccessibilityNodeInfoCompatIcs.setLongClickable(accessibilityNodeInfo, longClickable);
    }

    /**
     * The matching isScrollable is forwarded only by AccessibilityNodeInfoJellybeanImpl, so on
     * this class reads of the flag still go to the stub.
     */
    @Override
    public void setScrollable(Object accessibilityNodeInfo, boolean scrollable) {
        AccessibilityNodeInfoCompatIcs.setScrollable(accessibilityNodeInfo, scrollable);
    }

    @Override
    public void setEnabled(Object accessibilityNodeInfo, boolean enabled) {
        AccessibilityNodeInfoCompatIcs.setEnabled(accessibilityNodeInfo, enabled);
    }

    @Override
    public void setContentDescription(Object accessibilityNodeInfo, CharSequence contentDescription) {
        AccessibilityNodeInfoCompatIcs.setContentDescription(accessibilityNodeInfo, contentDescription);
    }

    /**
     * Takes the child View itself, not a node object; removeChild below takes the same kind of
     * argument.
     */
    @Override
    public void addChild(Object accessibilityNodeInfo, View child) {
        AccessibilityNodeInfoCompatIcs.addChild(accessibilityNodeInfo, child);
    }

    @Override
    public void setFocusable(Object accessibilityNodeInfo, boolean focusable) {
        AccessibilityNodeInfoCompatIcs.setFocusable(accessibilityNodeInfo, focusable);
    }

    @Override
    public void setFocused(Object accessibilityNodeInfo, boolean focused) {
        AccessibilityNodeInfoCompatIcs.setFocused(accessibilityNodeInfo, focused);
    }

    @Override
    public void removeChild(Object accessibilityNodeInfo, View child) {
        AccessibilityNodeInfoCompatIcs.removeChild(accessibilityNodeInfo, child);
    }

    @Override
    public void recycle(Object accessibilityNodeInfo) {
        AccessibilityNodeInfoCompatIcs.recycle(accessibilityNodeInfo);
    }
}
