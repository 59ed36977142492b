/*
 * Caches a row's radio button so recycled grid rows skip the lookup.
 */
package com.sankuai.xmpp.workreportmanager;

import android.widget.RadioButton;

class FilterOptionHolder {
    FilterOptionHolder(FilterOptionAdapter self) {
    }
    RadioButton radioButton;
}
