/*
 * Maps three field names to Thrift field ids and wire names: snapshots 1, journals 2, checksum 3.
 */
package unnamed;

import org.apache.thrift.TFieldIdEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum SegmentType
    implements TFieldIdEnum
{
    SNAPSHOTS(
            ((short) 1),
            "snapshots"),
    JOURNALS(
            ((short) 2),
            "journals"),
    CHECKSUM(
            ((short) 3),
            "checksum");
    private final static Map<String, SegmentType> BY_NAME = new HashMap<String, SegmentType>();
    private final short code;
    private final String label;

    static {
        // Runs after all constants exist and fills BY_NAME keyed by each constant's field name;
        // the three names are distinct, so none is overwritten.
        for (SegmentType thisType : EnumSet.allOf(SegmentType.class)) {
            BY_NAME.put(thisType.getFieldName(), thisType);
        }
    }

    private SegmentType(short code, String label) {
        this.code = code;
        this.label = label;
    }

    @Override
    public short getThriftFieldId() {
        return code;
    }

    @Override
    public String getFieldName() {
        return label;
    }
}
