/*
 * Back-button handler for CountryAreaActivity: it finishes the activity and plays the given exit
 * animation with no enter animation.
 */
package com.sankuai.xmpp.login;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final CountryAreaActivity activity;

    BackClickListener(CountryAreaActivity countryAreaActivity) {
        activity = countryAreaActivity;
    }


    @Override
    public void onClick(View v) {
        activity.finish();
        activity.overridePendingTransition(0, 2131034128);
    }

}
