/*
 * Callback that receives the new Date each time the date changes.
 */
package com.sankuai.xmpp.views;

import java.util.Date;

public interface DateListener {
    void onDateChanged(Date date);
}
