package unnamed;

import android.os.Build;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.accessibility.AccessibilityEvent;

public class AccessibilityEventHelper {
	static private AccessibilityEventStubImpl a;
	
	private AccessibilityEventHelper() {}
	
	public static AccessibilityRecordCompat a(AccessibilityEvent event) {
		AccessibilityRecordCompat record = new AccessibilityRecordCompat(event);
		return record;
	}
	
	public static void a(AccessibilityEvent event, int type) {
		a.setContentChangeTypes(event, type);
	}

    public static int b(AccessibilityEvent event) {
        return a.getContentChangeTypes(event);
    }
    
    static {
    	// The implementation is chosen once by SDK level, with separate choices for 19 and up, 14
    	// to 18, and below 14.
    	if (Build.VERSION.SDK_INT >= 19) {
    		a = new AccessibilityEventKitKatImpl();
    	} else if (Build.VERSION.SDK_INT >= 14) {
    		a = new AccessibilityEventStubImpl();
    	} else {
    		a = new AccessibilityEventStubImpl();
    	}
    }
}
