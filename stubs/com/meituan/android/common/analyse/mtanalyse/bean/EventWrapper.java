// Stands in for the EventWrapper of the analytics SDK com.meituan.android.common.analyse,
// which no registry serves: the form of an event in an upload.
package com.meituan.android.common.analyse.mtanalyse.bean;

import com.meituan.android.common.analyse.mtanalyse.dao.Event;

public class EventWrapper {
    public final String nm;
    public final int tm;
    public final String val;

    public EventWrapper(Event event) {
        nm = event.getNm();
        tm = event.getTm();
        val = event.getVal();
    }
}
