/*
 * Holds the request code, result code and Intent of one activity result in public, mutable fields
 * that the constructor fills.
 */
package unnamed;

import android.content.Intent;

public class ActivityResult {
    public int requestCode;
    public int resultCode;
    public Intent data;

    public ActivityResult(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }
}
