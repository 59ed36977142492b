/*
 * On an item click, takes the text of the clicked row, which must be a TextView, and stores it as
 * the activity's savedDescription. It then places that text in the description editor through
 * setTextAndSelection.
 */
package com.sankuai.xmpp;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public class PersonalDescriptionItemClickListener implements
        AdapterView.OnItemClickListener {
    final PersonalDescriptionActivity activity;

    public PersonalDescriptionItemClickListener(PersonalDescriptionActivity activity)
    {
            this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        TextView textView = (TextView) view;
        String text = textView.getText().toString();
        activity.savedDescription = text;
        activity.descriptionEdit.setTextAndSelection(activity.savedDescription);

    }
}
