// Stands in for the Event entity of the analytics SDK com.meituan.android.common.analyse,
// which no registry serves: one tracked event, its name, time in seconds and JSON values.
package com.meituan.android.common.analyse.mtanalyse.dao;

public class Event {
    private Long id;
    private String nm;
    private int tm;
    private String val;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public int getTm() {
        return tm;
    }

    public void setTm(int tm) {
        this.tm = tm;
    }

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
    }
}
