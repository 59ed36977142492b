/*
 * Plain holder pairing a vlid with its json_ext string.
 */
package com.sankuai.xm.meetingsdk.model;

public class RoomRecommendInfo {
	public int vlid;
	public String json_ext;
}
