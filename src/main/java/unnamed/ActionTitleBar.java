/*
 * Title bar with four slots filled in init: a left back view, a right view, a center title button
 * and a right action view holding an image button, each inflated through BaseActionBar's stubs.
 * Clicks dispatched by BaseActionBar.onClick arrive in the on*Click hooks, which forward to
 * whatever listener the caller stored; a hook with no listener ignores the click. The visibility
 * and content setters need init to have run first and throw RuntimeException otherwise.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class ActionTitleBar extends BaseActionBar {
    private View.OnClickListener actionListener;
    private View.OnClickListener rightTextListener;
    private View.OnClickListener rightListener;
    private View.OnClickListener leftListener;
    private View backView;
    private Button titleButton;
    private View actionView;
    private View rightView;

    public ActionTitleBar(Activity activity) {
        super(activity);
    }

    /**
     * super.init must run first because the inflate helpers use the stubs it looks up; a ViewStub
     * can be inflated only once, so this method should run once per instance.
     */
    @Override
    public void init() {
        super.init();
        backView = inflatePrimary(R.layout.xm_sdk_left_back_ui);
        rightView = inflateSecondary(R.layout.xm_sdk_right_back_ui);
        titleButton = (Button) inflateQuaternary(R.layout.xm_sdk_right_button_ui);
        actionView = inflateTertiary(R.layout.xm_sdk_right_action_ui);
    }

    /**
     * Acts on rightView, the secondary slot, and uses INVISIBLE so the view keeps its layout
     * space; the visibility check skips a redundant setVisibility call.
     */
    public void hideBack() {
        if (rightView == null) {
            throw new RuntimeException("Back Button View haven't been infalte yet!");
        }
        if (rightView.getVisibility() != View.INVISIBLE) {
            rightView.setVisibility(View.INVISIBLE);
        }
    }

    public void showBack() {
        if (rightView == null) {
            throw new RuntimeException("Back Button View haven't been infalte yet!");
        }
        if (rightView.getVisibility() != View.VISIBLE) {
            rightView.setVisibility(View.VISIBLE);
        }
    }

    public void setTitle(CharSequence title) {
        if (titleButton == null) {
            throw new RuntimeException("Middle Title View haven't been infalte yet!");
        }
        titleButton.setText(title);
    }

    /**
     * Targets the xm_sdk_footer_btn_back image button inside the action view, the same child
     * BaseActionBar wires for tertiary clicks.
     */
    public void setRightImage(int resId) {
        if (actionView == null) {
            throw new RuntimeException("Right Text Button haven't been infalte yet!");
        }
        ((ImageButton) (actionView.findViewById(R.id.xm_sdk_footer_btn_back))).setImageResource(resId);
    }

    /**
     * Hides the whole action view while keeping its space, unlike setRightEnabled, which only
     * disables the inner button.
     */
    public void hideRight() {
        if (actionView == null) {
            throw new RuntimeException("Right Text Button haven't been infalte yet!");
        }
        if (actionView.getVisibility() != View.INVISIBLE) {
            actionView.setVisibility(View.INVISIBLE);
        }
    }

    public void showRight() {
        if (actionView == null) {
            throw new RuntimeException("Right Text Button haven't been infalte yet!");
        }
        if (actionView.getVisibility() != View.VISIBLE) {
            actionView.setVisibility(View.VISIBLE);
        }
    }

    public void setLeftListener(View.OnClickListener leftListener) {
        this.leftListener = leftListener;
    }

    public void setRightListener(View.OnClickListener rightListener) {
        this.rightListener = rightListener;
    }

    /**
     * Stored as rightTextListener, which onTertiaryClick fires, so this listener reacts to the
     * action view's inner button.
     */
    public void setActionListener(View.OnClickListener actionListener) {
        this.rightTextListener = actionListener;
    }

    public void setRightEnabled(boolean enabled) {
        if (actionView == null) {
            throw new RuntimeException("Right Text Button haven't been infalte yet!");
        }
        ((ImageButton) (actionView.findViewById(R.id.xm_sdk_footer_btn_back))).setEnabled(enabled);
    }

    /**
     * Left back view clicks; with no listener set the click is dropped.
     */
    @Override
    public void onPrimaryClick(View v) {
        if (leftListener != null) {
            leftListener.onClick(v);
        }
    }

    @Override
    public void onSecondaryClick(View v) {
        if (rightListener != null) {
            rightListener.onClick(v);
        }
    }

    @Override
    public void onQuaternaryClick(View v) {
        if (actionListener != null) {
            actionListener.onClick(v);
        }
    }

    /**
     * Reached for the action view's inner button and runs the listener given to setActionListener.
     */
    @Override
    public void onTertiaryClick(View v) {
        if (rightTextListener != null) {
            rightTextListener.onClick(v);
        }

    }
}
