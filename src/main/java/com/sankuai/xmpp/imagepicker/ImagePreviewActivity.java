/*
 * Hosts ImagePreviewFragment, with the launching intent's extras as its arguments. The back key is
 * routed to the fragment's finishWithResult so the preview can return its selection.
 * cancelWithResult and finishWithResult end the screen with data under RESULT_CANCELED or
 * RESULT_OK, which ImageGridFragment handles as request 2.
 */
package com.sankuai.xmpp.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;

public class ImagePreviewActivity extends BaseFragmentActivity {

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dx_activity_simple_layout);

        // A restored activity already has its fragment, so one is added only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = new ImagePreviewFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
        }
    }

    @Override public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);

        // The fragment decides the result; super.onBackPressed would finish without data.
        if (fragment != null && fragment instanceof ImagePreviewFragment) {
            ((ImagePreviewFragment) fragment).finishWithResult();
        } else {
            super.onBackPressed();
        }
    }

    public void cancelWithResult(Intent data) {
        setResult(Activity.RESULT_CANCELED, data);
        finish();
    }

    public void finishWithResult(Intent data) {
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
