/*
 * Base controller for a title bar built from layout xm_sdk_action_base, whose four ViewStubs are
 * looked up in init and inflated on demand by subclasses. Each inflate helper sets a stub's
 * layout, inflates it, keeps the resulting view and registers this class as a click listener;
 * onClick then compares view ids to pick one of four abstract hooks. The constructor sets the
 * content layout, so init must follow it and precede any inflate helper.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

public abstract class BaseActionBar extends BaseBarController implements View.OnClickListener {
    private ViewStub contentStub;
    private ViewStub actionStub;
    private ViewStub rightStub;
    private ViewStub leftStub;
    protected View primaryView;
    protected View secondaryView;
    protected View tertiaryView;
    protected View quaternaryView;

    public BaseActionBar(Activity activity) {
        super(activity);
        setContentLayout(R.layout.xm_sdk_action_base);
    }

    @Override
    public void init() {
        super.init();
        contentStub = (ViewStub) findViewById(R.id.xm_sdk_title);
        leftStub = (ViewStub) findViewById(R.id.left_stub);
        rightStub = (ViewStub) findViewById(R.id.right_stub);
        actionStub = (ViewStub) findViewById(R.id.xm_sdk_footer);
    }

    /**
     * Primary fills the left stub; since a ViewStub inflates only once, a second call for the same
     * slot fails.
     */
    protected <T extends View> T inflatePrimary(int resource) {
        leftStub.setLayoutResource(resource);
        primaryView = leftStub.inflate();
        primaryView.setOnClickListener(this);
        return (T) primaryView;
    }

    protected <T extends View> T inflateSecondary(int resource) {
        rightStub.setLayoutResource(resource);
        secondaryView = rightStub.inflate();
        secondaryView.setOnClickListener(this);
        return (T) secondaryView;
    }

    /**
     * Unlike the other helpers, the listener goes on the inner xm_sdk_footer_btn_back child, so
     * the inflated layout must contain that id or this throws NullPointerException.
     */
    protected <T extends View> T inflateTertiary(int resource) {
        actionStub.setLayoutResource(resource);
        tertiaryView = actionStub.inflate();
        tertiaryView.findViewById(R.id.xm_sdk_footer_btn_back).setOnClickListener(this);
        return (T) tertiaryView;
    }

    protected <T extends View> T inflateQuaternary(int resource) {
        contentStub.setLayoutResource(resource);
        quaternaryView = contentStub.inflate();
        quaternaryView.setOnClickListener(this);
        return (T) quaternaryView;
    }

    public <T extends View> T getQuaternaryView() {
        return (T) (quaternaryView == null ? null : quaternaryView);
    }

    /**
     * Matches by id, not identity, testing primary, secondary, the tertiary view's inner button
     * and quaternary in that order, so the first view with a matching id wins. Each test
     * dereferences its view, so every slot checked before the clicked one must already be
     * inflated.
     */
    public void onClick(View v) {
        if (v.getId() == primaryView.getId()) {
            onPrimaryClick(v);
        } else if (v.getId() == secondaryView.getId()) {
            onSecondaryClick(v);
        } else if (v.getId() == tertiaryView.findViewById(R.id.xm_sdk_footer_btn_back).getId()) {
            onTertiaryClick(v);
        } else if (v.getId() == quaternaryView.getId()) {
            onQuaternaryClick(v);
        }
    }

    public abstract void onPrimaryClick(View v);

    public abstract void onSecondaryClick(View v);

    public abstract void onQuaternaryClick(View v);

    public abstract void onTertiaryClick(View v);
}
