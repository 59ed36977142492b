package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct of named entries with a version and a checksum (field ids in MetadataField); version is required.
 */
public class Metadata implements TBase<Metadata, MetadataField> {
    public static final TStruct STRUCT_DESC = new TStruct("Metadata");
    public static final TField PROPERTIES_FIELD_DESC = new TField("properties", TType.MAP, (short) 1);
    public static final TField VERSION_FIELD_DESC = new TField("version", TType.I32, (short) 2);
    public static final TField CHECKSUM_FIELD_DESC = new TField("checksum", TType.STRING, (short) 3);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new MetadataStandardSchemeFactory());
        schemes.put(TupleScheme.class, new MetadataTupleSchemeFactory());
    }

    public Map<String, Entry> properties;
    public int version;
    public String checksum;
    private boolean versionIsSet = false;

    public Metadata() {
    }

    public Metadata(Metadata other) {
        if (other.properties != null) {
            this.properties = new HashMap<String, Entry>();
            for (Map.Entry<String, Entry> e : other.properties.entrySet()) {
                this.properties.put(e.getKey(), e.getValue().deepCopy());
            }
        }
        this.version = other.version;
        this.versionIsSet = other.versionIsSet;
        this.checksum = other.checksum;
    }

    @Override
    public Metadata deepCopy() {
        return new Metadata(this);
    }

    @Override
    public void clear() {
        this.properties = null;
        this.version = 0;
        this.versionIsSet = false;
        this.checksum = null;
    }

    public boolean isSetProperties() {
        return this.properties != null;
    }

    public void setPropertiesSet(boolean value) {
        if (!value) {
            this.properties = null;
        }
    }

    public boolean isSetVersion() {
        return versionIsSet;
    }

    public void setVersionSet(boolean value) {
        versionIsSet = value;
    }

    public boolean isSetChecksum() {
        return this.checksum != null;
    }

    public void setChecksumSet(boolean value) {
        if (!value) {
            this.checksum = null;
        }
    }

    @Override
    public MetadataField fieldForId(int fieldId) {
        for (MetadataField f : MetadataField.values()) {
            if (f.getThriftFieldId() == fieldId) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(MetadataField field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return isSetProperties();
            case 2:
                return isSetVersion();
            case 3:
                return isSetChecksum();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(MetadataField field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return properties;
            case 2:
                return version;
            case 3:
                return checksum;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(MetadataField field, Object value) {
        switch (field.getThriftFieldId()) {
            case 1:
                properties = (Map<String, Entry>) value;
                break;
            case 2:
                if (value == null) {
                    setVersionSet(false);
                } else {
                    version = (Integer) value;
                    setVersionSet(true);
                }
                break;
            case 3:
                checksum = (String) value;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Orders by each field in id order: unset before set, then by value where the value is
     * comparable.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(Metadata other) {
        for (MetadataField f : MetadataField.values()) {
            int c = Boolean.valueOf(isSet(f)).compareTo(other.isSet(f));
            if (c != 0) {
                return c;
            }
            Object a = getFieldValue(f);
            Object b = other.getFieldValue(f);
            if (isSet(f) && a instanceof Comparable) {
                c = ((Comparable) a).compareTo(b);
                if (c != 0) {
                    return c;
                }
            }
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Required fields of primitive type are checked by the schemes, which see whether they
     * arrived; this struct has no other required fields.
     */
    public void validate() throws TException {
    }
}
