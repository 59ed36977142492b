package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Each override forwards its arguments unchanged to the NodeInfoUtils method of the same name.
 * This class adds no checks, conversion or state, so null and range handling is whatever
 * NodeInfoUtils does.
 */
class AccessibilityNodeInfoIcsImpl extends AccessibilityNodeInfoStubImpl {

    /**
     * No cache is kept here, so every call hands back whatever NodeInfoUtils returns for that
     * node.
     */
    @Override
    public Object wrapNode(Object accessibilityNodeInfo) {
        return NodeInfoUtils.wrapNode(accessibilityNodeInfo);
    }

    /**
     * The index is passed as given, with no range check in this class.
     */
    @Override
    public void setIndex(Object accessibilityNodeInfo, int number) {
        NodeInfoUtils.setIndex(accessibilityNodeInfo, number);
    }

    @Override
    public void setParent(Object accessibilityNodeInfo, View parent) {
        NodeInfoUtils.setParent(accessibilityNodeInfo, parent);
    }

    @Override
    public int getChildCount(Object accessibilityNodeInfo) {
        return NodeInfoUtils.getChildCount(accessibilityNodeInfo);
    }

    /**
     * Both bounds setters forward the caller's Rect without copying or validating it first.
     */
    @Override
    public void setBoundsInParent(Object accessibilityNodeInfo, Rect rect) {
        NodeInfoUtils.setBoundsInParent(accessibilityNodeInfo, rect);
    }

    @Override
    public void setBoundsInScreen(Object accessibilityNodeInfo, Rect rect) {
        NodeInfoUtils.setBoundsInScreen(accessibilityNodeInfo, rect);
    }

    @Override
    public CharSequence getClassName(Object accessibilityNodeInfo) {
        return NodeInfoUtils.getClassName(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getPackageName(Object accessibilityNodeInfo) {
        return NodeInfoUtils.getPackageName(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getText(Object accessibilityNodeInfo) {
        return NodeInfoUtils.getText(accessibilityNodeInfo);
    }

    @Override
    public CharSequence getContentDescription(Object accessibilityNodeInfo) {
        return NodeInfoUtils.getContentDescription(accessibilityNodeInfo);
    }

    /**
     * The boolean getters only read state and change nothing on the node in this layer.
     */
    @Override
    public boolean isFocused(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isFocused(accessibilityNodeInfo);
    }

    @Override
    public boolean isSelected(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isSelected(accessibilityNodeInfo);
    }

    @Override
    public boolean isVisibleToUser(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isVisibleToUser(accessibilityNodeInfo);
    }

    @Override
    public boolean isAccessibilityFocused(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isAccessibilityFocused(accessibilityNodeInfo);
    }

    @Override
    public boolean isCheckable(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isCheckable(accessibilityNodeInfo);
    }

    @Override
    public boolean isChecked(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isChecked(accessibilityNodeInfo);
    }

    @Override
    public boolean isClickable(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isClickable(accessibilityNodeInfo);
    }

    @Override
    public boolean isEnabled(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isEnabled(accessibilityNodeInfo);
    }

    @Override
    public boolean isFocusable(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isFocusable(accessibilityNodeInfo);
    }

    @Override
    public boolean isLongClickable(Object accessibilityNodeInfo) {
        return NodeInfoUtils.isLongClickable(accessibilityNodeInfo);
    }

    @Override
    public void setVisibleBounds(Object accessibilityNodeInfo, Rect rect) {
        NodeInfoUtils.setVisibleBounds(accessibilityNodeInfo, rect);
    }

    /**
     * The result comes back through the supplied Rect, matching the interface's outBounds
     * parameter, so the caller must pass an instance to be filled.
     */
    @Override
    public void readBoundsInParent(Object accessibilityNodeInfo, Rect rect) {
        NodeInfoUtils.readBoundsInParent(accessibilityNodeInfo, rect);
    }

    @Override
    public void setClassName(Object accessibilityNodeInfo, CharSequence className) {
        NodeInfoUtils.setClassName(accessibilityNodeInfo, className);
    }

    @Override
    public void setCheckable(Object accessibilityNodeInfo, boolean checkable) {
        NodeInfoUtils.setCheckable(accessibilityNodeInfo, checkable);
    }

    @Override
    public void setPackageName(Object accessibilityNodeInfo, CharSequence packageName) {
        NodeInfoUtils.setPackageName(accessibilityNodeInfo, packageName);
    }

    @Override
    public void setClickable(Object accessibilityNodeInfo, boolean clickable) {
        NodeInfoUtils.setClickable(accessibilityNodeInfo, clickable);
    }

    @Override
    public void setLongClickable(Object accessibilityNodeInfo, boolean longClickable) {
        NodeInfoUtils.setLongClickable(accessibilityNodeInfo, longClickable);
    }

    @Override
    public void setScrollable(Object accessibilityNodeInfo, boolean scrollable) {
        NodeInfoUtils.setScrollable(accessibilityNodeInfo, scrollable);
    }

    @Override
    public void setEnabled(Object accessibilityNodeInfo, boolean enabled) {
        NodeInfoUtils.setEnabled(accessibilityNodeInfo, enabled);
    }

    @Override
    public void setContentDescription(Object accessibilityNodeInfo, CharSequence contentDescription) {
        NodeInfoUtils.setContentDescription(accessibilityNodeInfo, contentDescription);
    }

    /**
     * Child add and remove go straight through, so adding the same view twice is not filtered
     * here.
     */
    @Override
    public void addChild(Object accessibilityNodeInfo, View child) {
        NodeInfoUtils.addChild(accessibilityNodeInfo, child);
    }

    @Override
    public void setFocusable(Object accessibilityNodeInfo, boolean focusable) {
        NodeInfoUtils.setFocusable(accessibilityNodeInfo, focusable);
    }

    @Override
    public void setFocused(Object accessibilityNodeInfo, boolean focused) {
        NodeInfoUtils.setFocused(accessibilityNodeInfo, focused);
    }

    @Override
    public void removeChild(Object accessibilityNodeInfo, View child) {
        NodeInfoUtils.removeChild(accessibilityNodeInfo, child);
    }

    /**
     * Forwards the release of the node; this class holds no reference that it would need to clear.
     */
    @Override
    public void recycle(Object accessibilityNodeInfo) {
        NodeInfoUtils.recycle(accessibilityNodeInfo);
    }
}
