/*
 * Two-tab title bar: a back view on the left, a RadioGroup with left and right tabs in the center
 * and a single text button on the right, all inflated in init through BaseRadioBar. Tab changes
 * reach onTabChecked, which calls the check listener for the selected side; back clicks go to the
 * left listener or, if none is set, to the activity's back handling; right button clicks go to the
 * right listener. Setters that touch views throw RuntimeException until init has run.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class RadioTitleBar extends BaseRadioBar {
    private View.OnClickListener rightListener;
    private View.OnClickListener leftListener;
    private CheckListener rightCheckListener;
    private CheckListener leftCheckListener;
    private RadioGroup tabGroup;
    private RadioButton leftRadio;
    private RadioButton rightRadio;
    private View leftView;
    private View rightView;
    private View centerView;

    public RadioTitleBar(Activity activity) {
        super(activity);
    }

    /**
     * The center must be inflated before its group and radio buttons can be looked up; the right
     * layout must contain xm_sdk_footer_btn_back, which BaseRadioBar wires for clicks.
     */
    @Override
    public void init() {
        super.init();
        leftView = inflatePrimary(R.layout.xm_sdk_back_only_ui);
        centerView = inflateTertiary(R.layout.xm_sdk_tab_title_bar_ui);
        tabGroup = (RadioGroup) centerView.findViewById(R.id.xm_sdk_tab_group);
        leftRadio = (RadioButton) centerView.findViewById(R.id.button_left);
        rightRadio = (RadioButton) centerView.findViewById(R.id.button_right);
        rightView = inflateSecondary(R.layout.xm_sdk_single_text_ui);
    }

    /**
     * Ids other than the two radio buttons, such as -1 when the group is cleared, are ignored.
     */
    @Override
    void onTabChecked(RadioGroup group, int checkedId) {
        if (checkedId == leftRadio.getId()) {
            if (leftCheckListener != null) {
                leftCheckListener.onChecked();
            }
        } else if (checkedId == rightRadio.getId()) {
            if (rightCheckListener != null) {
                rightCheckListener.onChecked();
            }
        }
    }

    /**
     * Without a left listener it calls onBackPressed, and if that throws, prints the stack trace
     * and finishes the activity.
     */
    @Override
    void onPrimaryClick(View v) {
        if (leftListener != null) {
            leftListener.onClick(v);
        } else {
            try {
                activity.onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
                activity.finish();
            }
        }
    }

    @Override
    void onSecondaryClick(View v) {
        if (rightListener != null) {
            rightListener.onClick(v);
        }
    }

    public void setLeftCheckListener(CheckListener leftCheckListener) {
        this.leftCheckListener = leftCheckListener;
    }

    public void setRightCheckListener(CheckListener rightCheckListener) {
        this.rightCheckListener = rightCheckListener;
    }

    public void setLeftTitle(int titleInt) {
        if (leftRadio == null) {
            throw new RuntimeException("Middle Title View haven't been infalte yet!");
        }
        leftRadio.setText(titleInt);
    }

    public void setRightTitle(int titleInt) {
        if (rightRadio == null) {
            throw new RuntimeException("Middle Title View haven't been infalte yet!");
        }
        rightRadio.setText(titleInt);
    }

    /**
     * The xm_sdk_footer_btn_back child of the right view must be a Button for this cast to
     * succeed.
     */
    public void setRightText(int textResId) {
        if (rightView == null) {
            throw new RuntimeException("Right Text Button haven't been infalte yet!");
        }
        ((Button) rightView.findViewById(R.id.xm_sdk_footer_btn_back)).setText(textResId);
    }

    public void setLeftListener(View.OnClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(View.OnClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * Index 0 selects the left tab and any other value the right. tabGroup is null until init, and
     * a change in selection calls onTabChecked.
     */
    public void selectTab(int index) {
        if (index == 0) {
            tabGroup.check(R.id.button_left);
        } else {
            tabGroup.check(R.id.button_right);
        }
    }
}
