package com.sankuai.xmpp;

import android.location.Location;
import android.os.Message;

/**
 * Runs off the main thread because reverseGeocode blocks. The address is stored before message
 * 1000 is sent, so the handler reads it. Both Location fields get the same object from
 * LocationMapActivity$2.
 */
class LocationMapActivity$2$1 implements Runnable {
    final LocationMapActivity$2 listener;
    final Location addressLocation;
    final Location location;

    LocationMapActivity$2$1(LocationMapActivity$2 activity, Location location, Location location2) {
        this.listener = activity;
        this.addressLocation = location;
        this.location = location2;
    }

    @Override
    public void run() {
        listener.activity.address = listener.activity.reverseGeocode(addressLocation);
        if (listener.activity.isFinishing()) {
            return;
        }
        Message msg = new Message();
        msg.obj = location;
        msg.what = 1000;
        listener.activity.handler.sendMessage(msg);
    }
}
