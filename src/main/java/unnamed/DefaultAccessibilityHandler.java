/*
 * An AccessibilityHandler that ignores writes of the event type and reports every event's type as
 * 0.
 */
package unnamed;

import android.view.accessibility.AccessibilityEvent;

class DefaultAccessibilityHandler implements AccessibilityHandler {
   @Override
   public void setEventType(AccessibilityEvent event, int eventType) {
   }

   @Override
   public int getEventType(AccessibilityEvent event) {
      return 0;
   }
}
