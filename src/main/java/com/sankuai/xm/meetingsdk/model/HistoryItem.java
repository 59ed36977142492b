/*
 * Plain holder pairing a meeting vlid with a lastAssessTs value.
 */
package com.sankuai.xm.meetingsdk.model;

public class HistoryItem {
    ///< meeting ID
    public int vlid;
    public long lastAssessTs;
}
