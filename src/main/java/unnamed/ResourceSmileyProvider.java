/*
 * Builds a smiley lookup from Android resource arrays: a string array of smiley texts, a typed
 * array of icon resource ids at the same positions, and optionally a string array of alternate
 * texts. The constructor reads them once into a map keyed by text, after which getDrawable and
 * getAlternateText are map lookups that return null for an unknown text.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

public class ResourceSmileyProvider implements SmileyProvider {

    private Map<String, IdTextPair<Integer, String>> iconMap;
    private String[] texts;
    private int[] iconIds;
    private String[] alternateTexts;
    private Context context;

    public ResourceSmileyProvider(Context context, int textArray, int idArray) {
        // An alternate array id of 0 means no alternate texts.
        this(context, textArray, idArray, 0);
    }

    public ResourceSmileyProvider(Context context, int textArray, int idArray, int alternateArray) {
        this.context = context.getApplicationContext();
        texts = this.context.getResources().getStringArray(textArray);
        if (alternateArray > 0) {
            alternateTexts = this.context.getResources().getStringArray(alternateArray);
        }

        TypedArray icons = context.getResources().obtainTypedArray(idArray);
        int length = icons.length();
        // The text and alternate arrays must match the icon count exactly, or construction fails
        // with IllegalStateException.
        CollectionUtils.checkArrayLength(texts, length);
        boolean alternateAvail = !CollectionUtils.isArrayEmpty(alternateTexts);
        if (alternateAvail) {
            CollectionUtils.checkArrayLength(alternateTexts, length);
        }

        iconIds = new int[length];
        iconMap = new HashMap<>(length);
        for (int i = 0; i < length; i++) {
            iconIds[i] = icons.getResourceId(i, 0);
            // A repeated text overwrites the earlier entry, so the last icon for that text wins,
            // while getTexts still returns every text.
            iconMap.put(texts[i], new IdTextPair<>(iconIds[i], alternateAvail ? alternateTexts[i] : null));
        }

        // Recycled only after all ids have been copied out, as a recycled TypedArray can no longer
        // be read.
        icons.recycle();
    }

    @Override
    public String[] getTexts() {
        return texts;
    }

    @Override
    public Drawable getDrawable(String text) {
        IdTextPair<Integer, String> pair = iconMap.get(text);
        return pair == null ? null : context.getResources().getDrawable(pair.first);
    }

    @Override
    public String getAlternateText(String text) {
        IdTextPair<Integer, String> pair = iconMap.get(text);
        return pair == null ? null : pair.second;
    }

}
