/*
 * Static pass-throughs that write and read an accessibility event's content change types by
 * calling the event's own methods directly.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;

class AccessibilityEventCompatKitKat {
    public static void setContentChangeTypes(AccessibilityEvent event, int types) {
        event.setContentChangeTypes(types);
    }

    public static int getContentChangeTypes(AccessibilityEvent event) {
        return event.getContentChangeTypes();
    }
}
