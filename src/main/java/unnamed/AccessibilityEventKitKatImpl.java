/*
 * Subclass of the stub implementation whose two overrides hand each event and value unchanged to
 * static helpers, so callers holding a stub-typed reference get this behaviour.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;

/**
 * Passes content-change-type reads and writes straight to AccessibilityEventCompatKitKat.
 */
class AccessibilityEventKitKatImpl extends AccessibilityEventStubImpl {

    @Override
    public void setContentChangeTypes(AccessibilityEvent event, int eventType) {
        AccessibilityEventCompatKitKat.setContentChangeTypes(event, eventType);
    }

    @Override
    public int getContentChangeTypes(AccessibilityEvent event) {
        return AccessibilityEventCompatKitKat.getContentChangeTypes(event);
    }
}
