/*
 * Contract for pausing, receiving a new intent together with a global-state Bundle, and finishing.
 */
package com.sankuai.xmpp;

import android.content.Intent;
import android.os.Bundle;

interface ActivityEventListener {

    void onPause();

    void onIntentReceived(Intent intent, Bundle globalState);

    void onFinish();
}
