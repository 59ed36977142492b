package za.co.immedia.pinnedheaderlistview;

/**
 * Told the letter under the finger whenever it changes on the side letter bar.
 */
public interface OnTouchingLetterChangedListener {
    void onTouchingLetterChanged(String s);
}
