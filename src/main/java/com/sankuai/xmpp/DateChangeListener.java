/*
 * Callback that receives a new Date together with an integer importance value.
 */
package com.sankuai.xmpp;

import java.util.Date;

public interface DateChangeListener {

    void onDateChanged(int importance, Date date);
}
