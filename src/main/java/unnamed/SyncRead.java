/*
 * Packet carrying a uid, a device type byte and an array of byte arrays as its items. marshall
 * pushes these three in order after setting the uri; unmarshall pops them back once the superclass
 * reads the bytes.
 */
package unnamed;

import java.util.Arrays;

public class SyncRead extends ProtoPacket {

    private long uid;
    private byte deviceType;
    private byte[][] syncReadItems;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setDeviceType(byte val) {
        this.deviceType = val;
    }

    /**
     * Returns the stored array itself, so changes by the caller show up in the next marshall.
     */
    public byte[][] getSyncReadItems() {
        return syncReadItems;
    }

    public void setSyncReadItems(byte[][] syncReadItems) {
        this.syncReadItems = syncReadItems;
    }

    @Override
    public byte[] marshall() {
        setUri(26869803);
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
        final StringBuilder sb = new StringBuilder("PPubSyncRead{");
        sb.append("uid=").append(uid);
        sb.append(", deviceType=").append(deviceType);
        // Arrays.toString on a byte[][] prints each inner array's identity form, not its bytes.
        sb.append(", syncReadItems=").append(Arrays.toString(syncReadItems));
        sb.append('}');
        return sb.toString();
    }

}
