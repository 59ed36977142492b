/*
 * Groups read-sync entries for one uid and device type. Callers set uid, deviceType and a list of
 * raw item blobs; marshall then sets the uri and writes those three in order, and unmarshall reads
 * them back. The item blobs pass through as bytes and are not decoded here.
 */
package unnamed;

import java.util.Arrays;

public class PimSyncRead extends ProtoPacket {

	private long uid;
	private byte deviceType;
	private byte[][] syncReadItems;

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setDeviceType(byte deviceType) {
		this.deviceType = deviceType;
	}

	public byte[][] getSyncReadItems() {
		return syncReadItems;
	}

	public void setSyncReadItems(byte[][] syncReadItems) {
		this.syncReadItems = syncReadItems;
	}

	@Override
	public byte[] marshall() {
		setUri(26279960);
		pushInt64(uid);
		pushByte(deviceType);
		pushBytesArray(syncReadItems);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		uid = popInt64();
		deviceType = popByte();
		syncReadItems = popBytesArray();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PIMSyncRead{");
		sb.append("uid=").append(uid);
		sb.append(", deviceType=").append(deviceType);
		sb.append(", syncReadItems=").append(Arrays.toString(syncReadItems));
		sb.append('}');
		return sb.toString();
	}
}
