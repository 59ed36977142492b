package unnamed;

import android.view.accessibility.AccessibilityEvent;

class AccessibilityEventCompat2 {
    public static void setContentChangeTypes(AccessibilityEvent event, int types) {
        event.setContentChangeTypes(types);
    }

    public static int getContentChangeTypes(AccessibilityEvent event) {
        return event.getContentChangeTypes();
    }
}
