/*
 * Serializable room record that QueryMyRoomTask and QueryRecommendationTask fill from server JSON;
 * the fields from vlid through thumbnail take the keys of the same name, json_ext and lastAssessTs
 * are left unset by both, and only QueryMyRoomTask sets lastQryTs.
 */
package com.sankuai.xm.meetingsdk.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {
	
	public int vlid;
	public long owner;
	public int type;
	public String name;
	public String logourl;
	public int limitmode;
	public String tag;
	public String bulletin;
	public long cts;
	public int style;
	public long logo_uts;
	public String thumbnail;
	public String json_ext;
	
	/**
	 * lastQryTs holds the client's System.currentTimeMillis() at parse time, not a server value,
	 * so it tells when this copy was fetched.
	 */
	public long lastQryTs;
	public long lastAssessTs;

	@Override
	public String toString() {
		return "RoomInfo{" +
				"vlid=" + vlid +
				", owner=" + owner +
				", type=" + type +
				", name='" + name + '\'' +
				", logourl='" + logourl + '\'' +
				", limitmode=" + limitmode +
				", tag='" + tag + '\'' +
				", bulletin='" + bulletin + '\'' +
				", cts=" + cts +
				", style=" + style +
				", logo_uts=" + logo_uts +
				", thumbnail='" + thumbnail + '\'' +
				", json_ext='" + json_ext + '\'' +
				", lastQryTs='" + lastQryTs + '\'' +
				", lastAssessTs='" + lastAssessTs + '\'' +
				'}';
	}
}
