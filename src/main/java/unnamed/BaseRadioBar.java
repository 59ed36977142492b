/*
 * Base controller for a bar whose title slot holds a RadioGroup with id xm_sdk_tab_group; checked
 * changes on it are relayed from onCheckedChanged to the abstract onTabChecked. Content and footer
 * slots inflate as in the other bars. onClick dispatches only the content view and the footer's
 * back button, so a click on the title view matches no branch and reaches no hook.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RadioGroup;

public abstract class BaseRadioBar extends BaseBarController implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private ViewStub contentStub;
    private ViewStub footerStub;
    private ViewStub titleStub;
    protected View primaryView;
    protected View secondaryView;
    protected View tertiaryView;

    public BaseRadioBar(Activity activity) {
        super(activity);
        setContentLayout(R.layout.xm_sdk_mobile_base);
    }

    @Override
    public void init() {
        super.init();
        titleStub = (ViewStub) findViewById(R.id.xm_sdk_title);
        contentStub = (ViewStub) findViewById(R.id.xm_sdk_content);
        footerStub = (ViewStub) findViewById(R.id.xm_sdk_footer);
    }

    protected <T extends View> T inflatePrimary(int resource) {
        contentStub.setLayoutResource(resource);
        primaryView = contentStub.inflate();
        primaryView.setOnClickListener(this);
        return (T) primaryView;
    }

    /**
     * The footer layout must contain xm_sdk_footer_btn_back, the only child wired for clicks;
     * without it this throws NullPointerException.
     */
    protected <T extends View> T inflateSecondary(int resource) {
        footerStub.setLayoutResource(resource);
        secondaryView = footerStub.inflate();
        secondaryView.findViewById(R.id.xm_sdk_footer_btn_back).setOnClickListener(this);
        return (T) secondaryView;
    }

    /**
     * The title layout must contain the tab group; this registers for both its checked changes and
     * clicks on the whole title view.
     */
    protected <T extends View> T inflateTertiary(int resource) {
        titleStub.setLayoutResource(resource);
        tertiaryView = titleStub.inflate();
        ((RadioGroup) tertiaryView.findViewById(R.id.xm_sdk_tab_group)).setOnCheckedChangeListener(this);
        tertiaryView.setOnClickListener(this);
        return (T) tertiaryView;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onTabChecked(group, checkedId);
    }

    abstract void onTabChecked(RadioGroup group, int checkedId);

    /**
     * Primary and secondary must already be inflated; the footer's back button is looked up again
     * on every click that misses primary.
     */
    public void onClick(View v) {
        if (v.getId() == primaryView.getId()) {
            onPrimaryClick(v);
        } else if (v.getId() == secondaryView.findViewById(R.id.xm_sdk_footer_btn_back).getId()) {
            onSecondaryClick(v);
        }
    }

    abstract void onPrimaryClick(View v);

    abstract void onSecondaryClick(View v);


}
