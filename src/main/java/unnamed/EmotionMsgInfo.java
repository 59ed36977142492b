/*
 * Holds an emotion's drawable icon together with its name.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class EmotionMsgInfo {
    public Drawable icon;
    public String name;
}
