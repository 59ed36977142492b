/*
 * Keeps no state at all: the class has no fields and no method reads its arguments, so a value
 * handed to a setter never shows up through the matching getter. One instance behaves the same
 * however many callers use it. Results typed as Object, such as actions, wrapped nodes and
 * collection infos, come back null, so code that passes them on to addAction or removeAction
 * passes null along.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * Placeholder implementation of AccessibilityNodeInfoImpl: every setter and mutator does nothing,
 * every getter returns null, false or 0. Callers must treat these as "no node" rather than as real
 * node state.
 */
class AccessibilityNodeInfoStubImpl implements AccessibilityNodeInfoImpl {

    /**
     * Returns null whatever the id and label, so no action object exists for addAction or
     * removeAction to act on.
     */
    @Override
    public Object newAccessibilityAction(int actionId, CharSequence label) {
        return null;
    }

    /**
     * Even a non-null node yields null, so callers cannot tell a failed wrap from a missing node.
     */
    @Override
    public Object wrapNode(Object node) {
        return null;
    }

    @Override
    public void setIndex(Object info, int index) {
    }

    /**
     * The false result reports the action as not added, which matches getActions staying 0.
     */
    @Override
    public boolean addAction(Object info, Object action) {
        return false;
    }

    @Override
    public void setParent(Object info, View parent) {
    }

    /**
     * A loop from 0 to this count runs no iterations, whatever addChild or removeChild were called
     * with.
     */
    @Override
    public int getChildCount(Object info) {
        return 0;
    }

    @Override
    public void setBoundsInParent(Object info, Rect bounds) {
    }

    @Override
    public void setBoundsInScreen(Object info, Rect bounds) {
    }

    @Override
    public CharSequence getClassName(Object info) {
        return null;
    }

    @Override
    public CharSequence getPackageName(Object info) {
        return null;
    }

    @Override
    public CharSequence getText(Object info) {
        return null;
    }

    @Override
    public CharSequence getContentDescription(Object info) {
        return null;
    }

    @Override
    public boolean isFocused(Object info) {
        return false;
    }

    @Override
    public boolean isSelected(Object info) {
        return false;
    }

    /**
     * Stays false even after setVisibleToUser(info, true), since that setter stores nothing.
     */
    @Override
    public boolean isVisibleToUser(Object info) {
        return false;
    }

    @Override
    public boolean isAccessibilityFocused(Object info) {
        return false;
    }

    @Override
    public boolean isCheckable(Object info) {
        return false;
    }

    @Override
    public boolean isChecked(Object info) {
        return false;
    }

    @Override
    public boolean isPassword(Object info) {
        return false;
    }

    @Override
    public boolean isScrollable(Object info) {
        return false;
    }

    @Override
    public boolean isClickable(Object info) {
        return false;
    }

    @Override
    public boolean isEnabled(Object info) {
        return false;
    }

    @Override
    public boolean isFocusable(Object info) {
        return false;
    }

    @Override
    public boolean isLongClickable(Object info) {
        return false;
    }

    @Override
    public void setMovementGranularities(Object info, int granularities) {
    }

    /**
     * Zero means no action bit is set, regardless of any earlier addAction calls.
     */
    @Override
    public int getActions(Object info) {
        return 0;
    }

    @Override
    public void setVisibleBounds(Object info, Rect bounds) {
    }

    /**
     * outParentBounds is left exactly as the caller passed it, so its contents must not be read as
     * parent bounds.
     */
    @Override
    public void readBoundsInParent(Object info, Rect outParentBounds) {
    }

    @Override
    public void setClassName(Object info, CharSequence className) {
    }

    @Override
    public void setCheckable(Object info, boolean checkable) {
    }

    @Override
    public void setPackageName(Object info, CharSequence packageName) {
    }

    @Override
    public void setClickable(Object info, boolean clickable) {
    }

    @Override
    public void setLongClickable(Object info, boolean longClickable) {
    }

    @Override
    public void setScrollable(Object info, boolean scrollable) {
    }

    @Override
    public void setSelected(Object info, boolean selected) {
    }

    @Override
    public void setVisibleToUser(Object info, boolean visibleToUser) {
    }

    @Override
    public void setEnabled(Object info, boolean enabled) {
    }

    @Override
    public void setContentDescription(Object info, CharSequence contentDescription) {
    }

    @Override
    public void addChild(Object info, View child) {
    }

    @Override
    public void setFocusable(Object info, boolean focusable) {
    }

    @Override
    public void setFocused(Object info, boolean focused) {
    }

    @Override
    public void removeChild(Object info, View child) {
    }

    /**
     * Nothing is released, so calling it more than once on the same info changes nothing here.
     */
    @Override
    public void recycle(Object info) {
    }

    /**
     * Returns null, so callers must check for null before using the resource name.
     */
    @Override
    public String getViewIdResourceName(Object info) {
        return null;
    }

    @Override
    public void removeAction(Object info, Object action) {
    }

    @Override
    public void setLabelFor(Object info, Object labeledView) {
    }

    /**
     * Returns null for any row, column and selection mode values, including zero counts.
     */
    @Override
    public Object obtainCollectionInfo(int rowCount, int columnCount, boolean hierarchical, int selectionMode) {
        return null;
    }

    @Override
    public Object obtainCollectionItemInfo(int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected) {
        return null;
    }
}
