/*
 * Manages a title bar with four placeholder slots that subclasses fill on demand. The constructor
 * sets the bar layout, and init looks up one ViewStub per slot. Each inflate method swaps its stub
 * for the given layout, registers this object as the click listener and stores the result in the
 * matching protected field. onClick maps a clicked view back to a slot and calls an abstract hook,
 * so subclasses only write the reactions. init must run before any inflate call, because the stubs
 * are null until then.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

public abstract class BaseTitleBar extends BaseBarController implements View.OnClickListener {
    protected View firstView;
    protected View secondView;
    protected View thirdView;
    protected View fourthView;
    private ViewStub firstStub;
    private ViewStub secondStub;
    private ViewStub thirdStub;
    private ViewStub fourthStub;

    public BaseTitleBar(Activity activity) {
        super(activity);
        setContentLayout(R.layout.controller_title_bar);
    }

    @Override
    public void init() {
        super.init();
        fourthStub = (ViewStub) findViewById(R.id.title_bar_fourth_view_stub);
        firstStub = (ViewStub) findViewById(R.id.title_bar_first_view_stub);
        secondStub = (ViewStub) findViewById(R.id.title_bar_second_view_stub);
        thirdStub = (ViewStub) findViewById(R.id.title_bar_third_view_stub);
    }

    /**
     * Returns the inflated root cast to whatever type the caller expects, so a wrong type fails
     * with ClassCastException at the call site. A ViewStub inflates only once, so each inflate
     * method may be called at most once per bar.
     */
    protected <T extends View> T inflateFirst(int layout) {
        firstStub.setLayoutResource(layout);
        firstView = firstStub.inflate();
        firstView.setOnClickListener(this);
        return (T) firstView;
    }

    protected <T extends View> T inflateSecond(int layout) {
        secondStub.setLayoutResource(layout);
        secondView = secondStub.inflate();
        secondView.setOnClickListener(this);
        return (T) secondView;
    }

    protected <T extends View> T inflateThird(int layout) {
        thirdStub.setLayoutResource(layout);
        thirdView = thirdStub.inflate();
        thirdView.setOnClickListener(this);
        return (T) thirdView;
    }

    protected <T extends View> T inflateFourth(int layout) {
        fourthStub.setLayoutResource(layout);
        fourthView = fourthStub.inflate();
        fourthView.setOnClickListener(this);
        return (T) fourthView;
    }

    @Override
    public void onClick(View v) {
        // Matching uses view ids, not identity. Slots whose roots share an id, including roots
        // with no id, resolve to the earliest non-null slot checked.
        if (firstView != null && v.getId() == firstView.getId()) {
            onFirstClick(v);
        } else if (secondView != null && v.getId() == secondView.getId()) {
            onSecondClick(v);
        } else if (thirdView != null && v.getId() == thirdView.getId()) {
            onFourthClick(v);
        } else if (fourthView != null && v.getId() == fourthView.getId()) {
            onThirdClick(v);
        }
    }

    public abstract void onFirstClick(View v);

    public abstract void onSecondClick(View v);

    public abstract void onThirdClick(View v);

    public abstract void onFourthClick(View v);

}
