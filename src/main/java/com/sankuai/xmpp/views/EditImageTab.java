package com.sankuai.xmpp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A tool tab of the picture editor (pencil, crop): an icon that shows whether its tool is the one
 * in use.
 */
public class EditImageTab extends ImageView {

    public EditImageTab(Context context) {
        super(context);
    }

    public EditImageTab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setTabSelected(boolean selected) {
        setSelected(selected);
    }
}
