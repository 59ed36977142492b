package unnamed;

import android.view.accessibility.AccessibilityEvent;

/**
 * Passes content-change-type reads and writes straight to AccessibilityEventCompat2.
 */
class AccessibilityEventKitKatImpl extends AccessibilityEventStubImpl {

    @Override
    public void setContentChangeTypes(AccessibilityEvent event, int eventType) {
        AccessibilityEventCompat2.setContentChangeTypes(event, eventType);
    }

    @Override
    public int getContentChangeTypes(AccessibilityEvent event) {
        return AccessibilityEventCompat2.getContentChangeTypes(event);
    }
}
