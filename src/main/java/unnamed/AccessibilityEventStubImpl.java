package unnamed;

import android.view.accessibility.AccessibilityEvent;

/**
 * Reads and writes the content change types of an accessibility event. This base keeps none;
 * AccessibilityEventKitKatImpl passes them to the platform.
 */
class AccessibilityEventStubImpl {

    public void setContentChangeTypes(AccessibilityEvent event, int eventType) {
    }

    public int getContentChangeTypes(AccessibilityEvent event) {
        return 0;
    }
}
