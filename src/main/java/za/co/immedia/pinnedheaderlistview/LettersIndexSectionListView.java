/*
 * Wraps a pinned-header list with a letter side bar and a letter label, building all three in
 * every constructor by inflating one layout and adding it as the only child. The side bar reports
 * each letter change to this view. The view shows the letter in the label, restarts a delayed
 * task, and asks the list adapter for that letter's section position so it can scroll there. The
 * header count used for that scroll is read when the view is attached to a window.
 */
package za.co.immedia.pinnedheaderlistview;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LettersIndexSectionListView extends FrameLayout implements OnTouchingLetterChangedListener {

    private PinnedHeaderListView listView;

    LettersIndexSelectionBar sideBar;
    TextView letterView;

    private FrameLayout rootView;

    /**
     * Posted one second after the latest letter change; each new letter removes the pending post,
     * so only the last one runs.
     */
    private HideLetterRunnable hideLetterTask = new HideLetterRunnable(this);
    private Handler handler = new Handler();

    /**
     * Stays 0 until attachment, so a letter picked before then scrolls without the header offset.
     */
    private int headerViewsCount = 0;

    /**
     * Letter that jumps to the very top, above any header views; while null it never matches.
     */
    private String headLetter = null;

    public LettersIndexSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();

    }

    public LettersIndexSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

    }

    public LettersIndexSectionListView(Context context) {
        super(context);

        initViews();
    }

    public void setHeadLetter(String headLetter){
        this.headLetter = headLetter;
    }

    public PinnedHeaderListView getListView(){
        return listView;
    }

    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        rootView = (FrameLayout) inflater.inflate(R.layout.letter_index_selection_listview, null);
        listView = (PinnedHeaderListView) rootView.findViewById(android.R.id.list);

        sideBar = (LettersIndexSelectionBar) rootView.findViewById(R.id.sidebar);
        sideBar.setOnTouchingLetterChangedListener(this);

        letterView = (TextView) rootView.findViewById(R.id.tvLetter);
        letterView.setVisibility(INVISIBLE);

        addView(rootView);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Adapter positions skip header views, so this count is added to them when scrolling.
        headerViewsCount = listView.getHeaderViewsCount();
    }

    public LettersIndexSelectionBar getLettersIndexSelectionBar(){
        return sideBar;
    }

    @Override
    public void onTouchingLetterChanged(String s) {
        letterView.setText(s);
        letterView.setVisibility(View.VISIBLE);
        handler.removeCallbacks(hideLetterTask);
        handler.postDelayed(hideLetterTask, 1000);
        int position = getPositionForLetter(s);
        if (s.equals(headLetter)) {
            listView.setSelection(0);
        } else {
            // A negative position from the adapter leaves the list where it is; with 2 headers and
            // a section at 5, row 7 is selected.
            if (position >= 0) {
                listView.setSelection(position + headerViewsCount);
            }
        }
    }

    public int getPositionForLetter(String letter){
        return listView.getPinnedSectionedHeaderAdapter().getPositionForLetter(letter);
    }
}
