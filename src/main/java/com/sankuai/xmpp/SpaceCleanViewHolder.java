/*
 * Holds a space-clean row's title, size and checkbox views as the row tag.
 */
package com.sankuai.xmpp;

import android.widget.CheckBox;
import android.widget.TextView;

class SpaceCleanViewHolder {
        final SpaceCleanAdapter adapter;
        
	public TextView nameView;
	public TextView sizeView;
	public CheckBox checkBox;
        
        

        SpaceCleanViewHolder(SpaceCleanAdapter adapter){
                this.adapter = adapter;
        }
}
