/*
 * Fills the base title bar's four slots with a back button, a wide more button, a cancel button
 * and a middle title button, and forwards slot clicks to listeners the activity can set. init
 * inflates all four slots, so setTitle, setFirstIcon and setSecondIcon throw a RuntimeException if
 * called before it. When no listener handles the fourth-slot hook, the hosting activity is
 * finished.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class TitleBar extends BaseTitleBar {

    private View firstView2;
    private View secondView2;
    private View thirdView2;
    private Button titleButton;
    private View.OnClickListener firstClickListener;
    private View.OnClickListener secondClickListener;
    private View.OnClickListener thirdClickListener;
    private View.OnClickListener fourthClickListener;

    public TitleBar(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        super.init();
        firstView2 = inflateFirst(R.layout.controller_back_button);
        secondView2 = inflateSecond(R.layout.controller_more_button_wide);
        // The title button goes into the fourth slot and is inflated before the third. The cast
        // assumes the layout's root is a Button.
        titleButton = (Button) inflateFourth(R.layout.button_with_def_anim);
        thirdView2 = inflateThird(R.layout.controller_cancel_button);
    }

    public void setTitle(CharSequence title) {
        if (titleButton == null) {
            throw new RuntimeException("Middle Title View haven't been infalte yet!");
        }
        titleButton.setText(title);
    }

    /**
     * The middle title button; null until init().
     */
    public View getTitleView() {
        return titleButton;
    }

    /**
     * Setting a listener only stores it; nothing runs until the matching slot is clicked, and
     * passing null clears handling for that slot.
     */
    public void setFirstClickListener(View.OnClickListener listener) {
        firstClickListener = listener;
    }

    public void setSecondClickListener(View.OnClickListener listener) {
        secondClickListener = listener;
    }

    public void setFirstIcon(int resId) {
        if (firstView == null) {
            throw new RuntimeException("Back Button View haven't been infalte yet!");
        }
        // The icon lives on a child with id back inside the inflated slot, not on the slot's root
        // view.
        ImageView ivBack = (ImageView) firstView.findViewById(R.id.back);
        ivBack.setImageResource(resId);
    }

    public void setSecondIcon(int resId) {
        if (secondView == null) {
            throw new RuntimeException("Back Button View haven't been infalte yet!");
        }
        ImageView ivBack = (ImageView) secondView.findViewById(R.id.more);
        ivBack.setImageResource(resId);
    }

    @Override
    public void onFirstClick(View v) {
        if (firstClickListener != null) {/**TitleView first button Listener set**/
            firstClickListener.onClick(v);
        }
    }

    @Override
    public void onSecondClick(View v) {
        if (secondClickListener != null) {/**TitleView second button Listener set**/
            secondClickListener.onClick(v);
        }
    }

    @Override
    public void onThirdClick(View v) {
        if (thirdClickListener != null) {/**TitleView third button Listener set**/
            thirdClickListener.onClick(v);
        }
    }

    /**
     * Without a listener, this hook finishes the activity held by the base controller.
     */
    @Override
    public void onFourthClick(View v) {
        if (fourthClickListener != null) {
            fourthClickListener.onClick(v);
        } else {
            activity.finish();
        }
    }

}
