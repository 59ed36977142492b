/*
 * Contract for reading and overwriting the type code of an AccessibilityEvent.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;

interface AccessibilityHandler {
    public int getEventType(AccessibilityEvent event);
    public void setEventType(AccessibilityEvent event, int type);
}
