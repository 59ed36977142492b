/*
 * Gives static access to an accessibility event's content change types through one implementation,
 * chosen once when the class loads from the SDK level. asRecord instead wraps the event in an
 * AccessibilityRecordCompat.
 */
package unnamed;

import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventCompat {
	static private AccessibilityEventStubImpl impl;
	
	private AccessibilityEventCompat() {}
	
	public static AccessibilityRecordCompat asRecord(AccessibilityEvent event) {
		return new AccessibilityRecordCompat(event);
	}
	
	public static void setContentChangeTypes(AccessibilityEvent event, int type) {
		impl.setContentChangeTypes(event, type);
	}

    public static int getContentChangeTypes(AccessibilityEvent event) {
        return impl.getContentChangeTypes(event);
    }
    
    static {
    	// SDK 19 and up get the KitKat implementation. Every lower level gets the stub, because
    	// both remaining branches create it.
    	if (Build.VERSION.SDK_INT >= 19) {
    		impl = new AccessibilityEventKitKatImpl();
    	} else if (Build.VERSION.SDK_INT >= 14) {
    		impl = new AccessibilityEventStubImpl();
    	} else {
    		impl = new AccessibilityEventStubImpl();
    	}
    }
}
