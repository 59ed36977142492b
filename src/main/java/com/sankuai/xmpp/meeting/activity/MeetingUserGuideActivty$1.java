package com.sankuai.xmpp.meeting.activity;

import android.view.View;

/**
 * Close button listener; it finishes the user guide activity.
 */
class MeetingUserGuideActivty$1 implements View.OnClickListener {
    final MeetingUserGuideActivty activity;

    MeetingUserGuideActivty$1(MeetingUserGuideActivty activity) {
    this.activity = activity;
  }

    @Override
    public void onClick(View v) {
    this.activity.finish();
  }
}
