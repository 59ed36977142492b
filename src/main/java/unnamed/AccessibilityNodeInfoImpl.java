/*
 * Declares accessibility node operations with every node typed as Object, so one contract covers
 * implementations that call different Compat helpers. AccessibilityNodeInfoIcsImpl and its
 * subclass AccessibilityNodeInfoJellybeanImpl override methods with these same signatures and
 * forward them. Neither of them overrides addAction, removeAction, setLabelFor,
 * getViewIdResourceName or the three methods that build objects from plain values.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

interface AccessibilityNodeInfoImpl {
    /**
     * The result is an Object as well, so the wrapped form stays opaque to every caller.
     */
    Object wrapNode(Object info);

    void setIndex(Object info, int index);

    void setBoundsInParent(Object info, Rect bounds);

    void setParent(Object info, View parent);

    void setClassName(Object info, CharSequence className);

    void setCheckable(Object info, boolean checkable);

    boolean addAction(Object info, Object action);

    int getChildCount(Object info);

    void setMovementGranularities(Object info, int granularities);

    void setBoundsInScreen(Object info, Rect bounds);

    void addChild(Object info, View child);

    void setPackageName(Object info, CharSequence packageName);

    void removeAction(Object info, Object action);

    void setClickable(Object info, boolean clickable);

    CharSequence getClassName(Object info);

    void setVisibleBounds(Object info, Rect bounds);

    void removeChild(Object info, View child);

    void setContentDescription(Object info, CharSequence contentDescription);

    void setLabelFor(Object info, Object child);

    void setLongClickable(Object info, boolean longClickable);

    CharSequence getPackageName(Object info);

    /**
     * outBounds works as an out parameter: the forwarding implementation hands over the caller's
     * Rect and returns nothing.
     */
    void readBoundsInParent(Object info, Rect outBounds);

    void setScrollable(Object info, boolean scrollable);

    CharSequence getText(Object info);

    void setEnabled(Object info, boolean enabled);

    CharSequence getContentDescription(Object info);

    void setFocusable(Object info, boolean focusable);

    void setFocused(Object info, boolean focused);

    boolean isFocused(Object info);

    void setSelected(Object info, boolean selected);

    boolean isSelected(Object info);

    void setVisibleToUser(Object info, boolean visible);

    boolean isVisibleToUser(Object info);

    boolean isAccessibilityFocused(Object info);

    boolean isCheckable(Object info);

    boolean isChecked(Object info);

    boolean isClickable(Object info);

    boolean isEnabled(Object info);

    boolean isFocusable(Object info);

    boolean isLongClickable(Object info);

    void recycle(Object info);

    /**
     * This method and the two obtain methods below take no node argument; each returns an Object
     * built only from its int and boolean inputs.
     */
    Object newAccessibilityAction(int actionId, CharSequence label);

    Object obtainCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected);

    Object obtainCollectionInfo(int rowCount, int columnCount, boolean hierarchical, int selectionMode);

    int getActions(Object info);

    boolean isPassword(Object info);

    boolean isScrollable(Object info);

    String getViewIdResourceName(Object info);

}
