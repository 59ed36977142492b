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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift struct of snapshots, journals and a checksum (field ids in SegmentType); RecordStandardScheme2 and RecordTupleScheme2 do the encoding.
 */
public class Record2 implements TBase<Record2, SegmentType> {
    public static final TStruct STRUCT_DESC = new TStruct("Record2");
    public static final TField SNAPSHOTS_FIELD_DESC = new TField("snapshots", TType.MAP, (short) 1);
    public static final TField JOURNALS_FIELD_DESC = new TField("journals", TType.LIST, (short) 2);
    public static final TField CHECKSUM_FIELD_DESC = new TField("checksum", TType.STRING, (short) 3);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new RecordStandardSchemeFactory2());
        schemes.put(TupleScheme.class, new RecordTupleSchemeFactory2());
    }

    public Map<String, Snapshot> snapshots;
    public List<Journal> journals;
    public String checksum;

    public Record2() {
    }

    public Record2(Record2 other) {
        if (other.snapshots != null) {
            this.snapshots = new HashMap<String, Snapshot>();
            for (Map.Entry<String, Snapshot> e : other.snapshots.entrySet()) {
                this.snapshots.put(e.getKey(), e.getValue().deepCopy());
            }
        }
        if (other.journals != null) {
            this.journals = new ArrayList<Journal>();
            for (Journal e : other.journals) {
                this.journals.add(e.deepCopy());
            }
        }
        this.checksum = other.checksum;
    }

    @Override
    public Record2 deepCopy() {
        return new Record2(this);
    }

    @Override
    public void clear() {
        this.snapshots = null;
        this.journals = null;
        this.checksum = null;
    }

    public boolean isSetSnapshots() {
        return this.snapshots != null;
    }

    public void setSnapshotsSet(boolean value) {
        if (!value) {
            this.snapshots = null;
        }
    }

    public boolean isSetJournals() {
        return this.journals != null;
    }

    public void setJournalsSet(boolean value) {
        if (!value) {
            this.journals = null;
        }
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
    public SegmentType fieldForId(int fieldId) {
        for (SegmentType f : SegmentType.values()) {
            if (f.getThriftFieldId() == fieldId) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(SegmentType field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return isSetSnapshots();
            case 2:
                return isSetJournals();
            case 3:
                return isSetChecksum();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(SegmentType field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return snapshots;
            case 2:
                return journals;
            case 3:
                return checksum;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(SegmentType field, Object value) {
        switch (field.getThriftFieldId()) {
            case 1:
                snapshots = (Map<String, Snapshot>) value;
                break;
            case 2:
                journals = (List<Journal>) value;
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
    public int compareTo(Record2 other) {
        for (SegmentType f : SegmentType.values()) {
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
