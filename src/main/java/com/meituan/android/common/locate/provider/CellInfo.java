package com.meituan.android.common.locate.provider;

/**
 * One cell tower seen by the phone: GSM (lac, cid) or CDMA (sid, nid, bid).
 */
public class CellInfo {
    public String mcc;
    public String mnc;
    public int lac;
    public int cid;
    public int sid;
    public int nid;
    public int bid;
    public int rss;
    public String radioType;
}
