/*
 * Base controller for a bar built from xm_sdk_mobile_base with title, content and footer stubs.
 * Subclasses inflate content as primary, footer as secondary and title as tertiary, and the
 * footer's optional back and text buttons get click listeners only when present. onClick maps
 * views to hooks by id: primary to onPrimaryClick, the title view to onSecondaryClick, the footer
 * back button to onFooterClick and the footer text button to onTertiaryClick.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;

abstract class BaseNavView extends BaseBarController implements View.OnClickListener {
    private ViewStub contentStub;
    private ViewStub footerStub;
    private ViewStub titleStub;
    protected View primaryView;
    protected View secondaryView;
    protected View tertiaryView;

    public BaseNavView(Activity activity) {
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
     * Both footer children are optional; a layout missing one just leaves it unwired, so that hook
     * is never reached.
     */
    protected <T extends View> T inflateSecondary(int resource) {
        footerStub.setLayoutResource(resource);
        secondaryView = footerStub.inflate();
        if (secondaryView.findViewById(R.id.xm_sdk_footer_btn_back) != null) {
            secondaryView.findViewById(R.id.xm_sdk_footer_btn_back).setOnClickListener(this);
        }
        if (secondaryView.findViewById(R.id.xm_sdk_footer_btn_text) != null) {
            secondaryView.findViewById(R.id.xm_sdk_footer_btn_text).setOnClickListener(this);
        }
        return (T) secondaryView;
    }

    protected <T extends View> T inflateTertiary(int resource) {
        titleStub.setLayoutResource(resource);
        tertiaryView = titleStub.inflate();
        tertiaryView.setOnClickListener(this);
        return (T) tertiaryView;
    }

    /**
     * Hook names do not follow slot names: the tertiary title view dispatches to onSecondaryClick.
     * Primary and tertiary must already be inflated, since their ids are read before the footer
     * checks.
     */
    public void onClick(View v) {
        if (v.getId() == primaryView.getId()) {
            onPrimaryClick(v);
        } else if (v.getId() == tertiaryView.getId()) {
            onSecondaryClick(v);
        } else if (secondaryView.findViewById(R.id.xm_sdk_footer_btn_back) != null) {
            if (v.getId() == secondaryView.findViewById(R.id.xm_sdk_footer_btn_back).getId()) {
                onFooterClick(v);
            }
            if (secondaryView.findViewById(R.id.xm_sdk_footer_btn_text) != null) {
                if (v.getId() == secondaryView.findViewById(R.id.xm_sdk_footer_btn_text).getId()) {
                    onTertiaryClick(v);
                }
            }
        } else if (secondaryView.findViewById(R.id.xm_sdk_footer_btn_text) != null) {
            if (v.getId() == secondaryView.findViewById(R.id.xm_sdk_footer_btn_text).getId()) {
                onTertiaryClick(v);
            }
        }
    }

    abstract void onPrimaryClick(View v);

    abstract void onSecondaryClick(View v);

    abstract void onFooterClick(View v);

    abstract void onTertiaryClick(View v);
}
