package za.co.immedia.pinnedheaderlistview;

import android.view.View;

/**
 * Hides the letter popup of the list once the finger has rested.
 */
class HideLetterRunnable implements Runnable {
    private final LettersIndexSectionListView listView;

    HideLetterRunnable(LettersIndexSectionListView listView) {
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.letterView.setVisibility(View.INVISIBLE);
    }
}
