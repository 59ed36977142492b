/*
 * Maps each field of Metadata to its Thrift field id and wire name: property 1, version 2,
 * checksum 3.
 */
package unnamed;

import org.apache.thrift.TFieldIdEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MetadataField
    implements TFieldIdEnum
{
    PROPERTY(
            ((short) 1),
            "property"),
    VERSION(
            ((short) 2),
            "version"),
    CHECKSUM(
            ((short) 3),
            "checksum");
    private final static Map<String, MetadataField> BY_NAME = new HashMap<String, MetadataField>();
    private final short code;
    private final String label;

    static {
        // Runs after all constants exist and fills BY_NAME so that each field name keys its
        // constant; the three names are distinct, so none overwrites another.
        for (MetadataField thisType : EnumSet.allOf(MetadataField.class)) {
            BY_NAME.put(thisType.getFieldName(), thisType);
        }
    }

    private MetadataField(short code, String label) {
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
