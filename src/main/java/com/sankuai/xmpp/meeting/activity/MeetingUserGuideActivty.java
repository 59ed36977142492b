/*
 * Shows a fixed user guide screen and closes it when the close image is tapped. The static
 * CloseClick listener holds the activity and calls finish on it.
 */
package com.sankuai.xmpp.meeting.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.R;

public class MeetingUserGuideActivty extends BaseFragmentActivity {
    private ImageView closeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_user_guide);

        closeView = (ImageView) findViewById(R.id.user_guide_close);

        // The close view must exist in activity_meeting_user_guide, because findViewById would
        // otherwise return null and this call would throw.
        closeView.setOnClickListener(new CloseClick(this));
    }

    private static class CloseClick implements View.OnClickListener {
        final MeetingUserGuideActivty activity;

        CloseClick(MeetingUserGuideActivty activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            this.activity.finish();
        }
    }
}
