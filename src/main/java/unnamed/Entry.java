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
 * Thrift struct of one named, time-stamped value; ts is required.
 */
public class Entry implements TBase<Entry, Entry._Fields> {
    public static final TStruct STRUCT_DESC = new TStruct("Entry");
    public static final TField NAME_FIELD_DESC = new TField("name", TType.STRING, (short) 1);
    public static final TField TS_FIELD_DESC = new TField("ts", TType.I64, (short) 2);
    public static final TField VALUE_FIELD_DESC = new TField("value", TType.STRING, (short) 3);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new EntryStandardSchemeFactory());
        schemes.put(TupleScheme.class, new EntryTupleSchemeFactory());
    }

    public String name;
    public long ts;
    public String value;
    private boolean tsIsSet = false;

    public enum _Fields implements TFieldIdEnum {
        NAME((short) 1, "name"),
        TS((short) 2, "ts"),
        VALUE((short) 3, "value");

        private final short thriftId;
        private final String fieldName;

        _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

    public Entry() {
    }

    public Entry(Entry other) {
        this.name = other.name;
        this.ts = other.ts;
        this.tsIsSet = other.tsIsSet;
        this.value = other.value;
    }

    @Override
    public Entry deepCopy() {
        return new Entry(this);
    }

    @Override
    public void clear() {
        this.name = null;
        this.ts = 0;
        this.tsIsSet = false;
        this.value = null;
    }

    public boolean isSetName() {
        return this.name != null;
    }

    public void setNameSet(boolean value) {
        if (!value) {
            this.name = null;
        }
    }

    public boolean isSetTs() {
        return tsIsSet;
    }

    public void setTsSet(boolean value) {
        tsIsSet = value;
    }

    public boolean isSetValue() {
        return this.value != null;
    }

    public void setValueSet(boolean value) {
        if (!value) {
            this.value = null;
        }
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        for (_Fields f : _Fields.values()) {
            if (f.getThriftFieldId() == fieldId) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(_Fields field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return isSetName();
            case 2:
                return isSetTs();
            case 3:
                return isSetValue();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(_Fields field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return name;
            case 2:
                return ts;
            case 3:
                return value;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
        switch (field.getThriftFieldId()) {
            case 1:
                name = (String) value;
                break;
            case 2:
                if (value == null) {
                    setTsSet(false);
                } else {
                    ts = (Long) value;
                    setTsSet(true);
                }
                break;
            case 3:
                this.value = (String) value;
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
    public int compareTo(Entry other) {
        for (_Fields f : _Fields.values()) {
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
