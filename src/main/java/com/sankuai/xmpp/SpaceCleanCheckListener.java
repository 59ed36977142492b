/*
 * Writes each checkbox change into adapter.checkedStates at its fixed position, without calling
 * notifyDataSetChanged.
 */
package com.sankuai.xmpp;

import android.widget.CompoundButton;

class SpaceCleanCheckListener implements CompoundButton.OnCheckedChangeListener {
    final SpaceCleanAdapter adapter;

    final int position;

    SpaceCleanCheckListener(SpaceCleanAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.checkedStates.put(position, isChecked);
    }
}
