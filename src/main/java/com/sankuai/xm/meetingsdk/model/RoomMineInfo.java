/*
 * Plain holder of a vlid with its name and json_ext strings.
 */
package com.sankuai.xm.meetingsdk.model;

public class RoomMineInfo {
	public int vlid;
	public String name;
	public String json_ext;
}
