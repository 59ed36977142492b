/*
 * Drives a location-pick screen for a LocationMapActivity: onPause lazily creates and prepares its
 * title bar, onFinish sets it up, and onIntentReceived titles it, wires its right button to return
 * the picked location, and starts location updates. onPause must run before the other two, because
 * they use the title bar it creates.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import unnamed.ActivityTitleBar;

class LocationPickerHelper implements ActivityEventListener {
    private ActivityTitleBar progressHelper;

    final LocationMapActivity activity;

    LocationPickerHelper(LocationMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPause() {
        if (progressHelper == null) {
            progressHelper = new ActivityTitleBar(activity);
        }
        progressHelper.prepare();
    }

    @Override
    public void onFinish() {
        progressHelper.setup();
    }

    @Override
    public void onIntentReceived(Intent intent, Bundle savedInstanceState) {
        // A null pickText extra falls back to the default right-button label.
        String locationText = intent.getStringExtra("pickText");

        progressHelper.setTitle(R.string.pickerTitle);
        if (locationText == null) {
            progressHelper.setRightTextRes(R.string.locationPick);
        } else {
            progressHelper.setRightText(locationText);
        }
        progressHelper.setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPickedLocation();
            }
        });

        final String LOCATION_PROVIDER = "lbs";
        try {
            // Asks for updates at most every 5000 ms or 10 m of movement, with the activity as
            // listener; any failure is reported through onLocateFailed.
            activity.locationManager.requestLocationUpdates(LOCATION_PROVIDER, 5000L, 10.0F, activity);
        } catch (Exception e1) {
            activity.onLocateFailed();
            e1.printStackTrace();
        }
    }

    final void returnPickedLocation() {
        // With no location yet, a toast is shown and the screen stays open.
        if (activity.locationInfo != null) {
            Intent data = new Intent();
            data.putExtra("position_info", activity.locationInfo);
            activity.setResult(Activity.RESULT_OK, data);
            activity.finish();
        } else {
            Toast.makeText(activity, R.string.nullLocationPickedNotification, Toast.LENGTH_SHORT).show();
        }
    }
}
