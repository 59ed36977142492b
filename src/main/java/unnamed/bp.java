package unnamed;

import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class bp {
	static private bt a;
	
	private bp() {}
	
	public static cw a(AccessibilityEvent event) {
		cw record = new cw(event);
		return record;
	}
	
	public static void a(AccessibilityEvent event, int type) {
		a.a(event, type);
	}

    public static int b(AccessibilityEvent event) {
        return a.a(event);
    }
    
    static {
    	// The implementation is chosen once by SDK level, with separate choices for 19 and up, 14
    	// to 18, and below 14.
    	if (Build.VERSION.SDK_INT >= 19) {
    		a = new br();
    	} else if (Build.VERSION.SDK_INT >= 14) {
    		a = new bq();
    	} else {
    		a = new bs();
    	}
    }
}
