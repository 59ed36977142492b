/*
 * Source of smiley texts, each with a drawable and an alternate text.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public interface SmileyProvider {

    String getAlternateText(String smiley);
    Drawable getDrawable(String smiley);
    String[] getTexts();

}
