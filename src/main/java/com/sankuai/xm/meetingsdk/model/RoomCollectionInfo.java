/*
 * Plain holder of a vlid with its remark and json_ext strings.
 */
package com.sankuai.xm.meetingsdk.model;

public class RoomCollectionInfo {
	public int vlid;
	public String remark;
	public String json_ext;
}
