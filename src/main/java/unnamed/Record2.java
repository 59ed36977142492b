package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thrift struct of snapshots, journals and a checksum (field ids in SegmentType); RecordStandardScheme and RecordTupleScheme do the encoding.
 */
public class Record2 implements TBase<Record2, SegmentType> {
    public static final TStruct STRUCT_DESC = new TStruct("Record2");
    public static final TField SNAPSHOTS_FIELD_DESC = new TField("snapshots", TType.MAP, (short) 1);
    public static final TField JOURNALS_FIELD_DESC = new TField("journals", TType.LIST, (short) 2);
    public static final TField CHECKSUM_FIELD_DESC = new TField("checksum", TType.STRING, (short) 3);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new RecordStandardSchemeFactory());
        schemes.put(TupleScheme.class, new RecordTupleSchemeFactory());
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

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    private static class RecordStandardSchemeFactory
            implements SchemeFactory
        {

            @Override
            public IScheme getScheme() {
                return newStandardScheme();
            }

            public RecordStandardScheme newStandardScheme() {
                return new RecordStandardScheme();
            }
        }

    /**
     * Field-tagged encoding of Record2. Every field carries its id and wire type, so a reader can skip
     * ids it does not know, or fields whose type does not match.
     */
    private static class RecordStandardScheme extends StandardScheme {

            @Override
            public void read(TProtocol iprot, TBase struct_)
                    throws TException
            {
                // The cast throws ClassCastException if any other TBase type is passed in.
                read(iprot, (Record2) struct_);
            }

            @Override
            public void write(TProtocol oprot, TBase struct_)
                    throws TException
            {
                write(oprot, (Record2) struct_);
            }

            // wire type codes: 0 stop, 11 string, 12 struct, 13 map, 15 list
            @SuppressWarnings({
                "unchecked", "rawtypes"
            })
            public void read(TProtocol iprot, Record2 struct)
                    throws TException
            {
                iprot.readStructBegin();
                for (;;) {
                    TField schemeField = iprot.readFieldBegin();
                    // Type 0 is the stop marker. No field id follows it, so the loop ends before the
                    // switch.
                    if (schemeField.type == 0) {
                        break;
                    }
                    switch(schemeField.id) {
                        case 1:
                            // A snapshots field with the wrong wire type is skipped, not rejected, and
                            // snapshots stays unset.
                            if (schemeField.type != 13) {
                                TProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            }
                            {
                                final TMap _map = iprot.readMapBegin();
                                // Sizing at twice the declared count keeps the entries under HashMap's
                                // 0.75 load factor, so the map does not rehash while it fills.
                                struct.snapshots = new HashMap(2*(_map.size));
                                for (int i_ = 0; i_ <_map.size; ++i_) {
                                    String _key = iprot.readString();
                                    Snapshot _val = new Snapshot();
                                    _val.read(iprot);
                                    // If a key repeats, the later value replaces the earlier one, and
                                    // the map ends up smaller than the declared size.
                                    struct.snapshots.put(_key, _val);
                                }
                                iprot.readMapEnd();
                            }
                            // The flag is set even when the map is empty. That way an empty map stays
                            // distinct from an absent field.
                            struct.setSnapshotsSet(true);
                            break;
                        case 2:
                            if (schemeField.type != 15) {
                                TProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            }
                            {
                                final TList _list = iprot.readListBegin();
                                struct.journals = new ArrayList(_list.size);
                                for (int i_ = 0; i_ < _list.size; ++i_) {
                                    Journal _val = new Journal();
                                    _val.read(iprot);
                                    struct.journals.add(_val);
                                }
                                iprot.readListEnd();
                            }
                            struct.setJournalsSet(true);
                            break;
                        case 3:
                            if (schemeField.type != 11) {
                                TProtocolUtil.skip(iprot, schemeField.type);
                                break;
                            }
                            struct.checksum = iprot.readString();
                            struct.setChecksumSet(true);
                            break;
                        // Unknown ids are skipped, so data with extra fields still reads.
                        default:
                            TProtocolUtil.skip(iprot, schemeField.type);
                    }
                    iprot.readFieldEnd();
                }
                iprot.readStructEnd();
                // Validation runs only after the stop marker, so it sees every field that was read.
                struct.validate();
            }

            public void write(TProtocol oprot, Record2 struct)
                    throws TException
            {
                // Validation happens before any bytes are written, so a failure leaves nothing partial
                // in the output.
                struct.validate();
                oprot.writeStructBegin(Record2.STRUCT_DESC);
                // A null map omits the field entirely, and a reader then leaves snapshots unset.
                if (struct.snapshots != null) {
                    oprot.writeFieldBegin(Record2.SNAPSHOTS_FIELD_DESC);
                    {
                        // string keys, struct values
                        oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, struct.snapshots.size()));
                        for (Map.Entry<String, Snapshot> _entry: struct.snapshots.entrySet())
                        {
                            oprot.writeString(_entry.getKey());
                            _entry.getValue().write(oprot);
                        }
                        oprot.writeMapEnd();
                    }
                    oprot.writeFieldEnd();
                }
                if (struct.journals != null) {
                    // Journals and checksum need both a non-null value and the set flag, while
                    // snapshots needs only a non-null value.
                    if (struct.isSetJournals()) {
                        oprot.writeFieldBegin(Record2.JOURNALS_FIELD_DESC);
                        {
                            // struct elements
                            oprot.writeListBegin(new TList((byte) 12, struct.journals.size()));
                            for (Journal _iter0: struct.journals)
                            {
                                _iter0.write(oprot);
                            }
                            oprot.writeListEnd();
                        }
                        oprot.writeFieldEnd();
                    }
                }
                if (struct.checksum != null) {
                    if (struct.isSetChecksum()) {
                        oprot.writeFieldBegin(Record2.CHECKSUM_FIELD_DESC);
                        oprot.writeString(struct.checksum);
                        oprot.writeFieldEnd();
                    }
                }
                // The stop marker ends the field list, and the read loop exits on it.
                oprot.writeFieldStop();
                oprot.writeStructEnd();
            }

        }

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    private static class RecordTupleSchemeFactory
        implements SchemeFactory
    {

        @Override
        public IScheme getScheme() {
            return newTupleScheme();
        }

        public RecordTupleScheme newTupleScheme() {
            return new RecordTupleScheme();
        }
    }

    /**
     * Positional encoding with no field ids or types. Writer and reader must agree on field order,
     * and only optional fields get presence bits.
     */
    private static class RecordTupleScheme
        extends TupleScheme<Record2>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(TProtocol prot, Record2 struct)
            throws TException
        {
            TTupleProtocol oprot = ((TTupleProtocol) prot);
            // Snapshots always come first with no presence bit, so a null map throws
            // NullPointerException here.
            oprot.writeI32(struct.snapshots.size());
            for (Map.Entry<String, Snapshot> _entry: struct.snapshots.entrySet()) {
                oprot.writeString(_entry.getKey());
                _entry.getValue().write(oprot);
            }
            BitSet optionals = new BitSet();
            if (struct.isSetJournals()) {
                optionals.set(0);
            }
            if (struct.isSetChecksum()) {
                optionals.set(1);
            }
            // Bit 0 marks journals and bit 1 marks checksum. The reader must ask for the same
            // width of 2.
            oprot.writeBitSet(optionals, 2);
            // Values follow in the same order as their bits.
            if (struct.isSetJournals()) {
                oprot.writeI32(struct.journals.size());
                for (Journal _iter0: struct.journals)
                {
                    _iter0.write(oprot);
                }
            }
            if (struct.isSetChecksum()) {
                oprot.writeString(struct.checksum);
            }
        }

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(TProtocol prot, Record2 struct)
            throws TException
        {
            TTupleProtocol iprot = ((TTupleProtocol) prot);
            {
                // string keys, struct values
                TMap _map = new TMap((byte) 11, (byte) 12, iprot.readI32());
                struct.snapshots = new HashMap(2*(_map.size));
                for (int _i = 0; _i < _map.size; ++_i) {
                    String _key = iprot.readString();
                    Snapshot _val = new Snapshot();
                    _val.read(iprot);
                    struct.snapshots.put(_key, _val);
                }
            }
            struct.setSnapshotsSet(true);
            // The width and bit order must match the writer exactly, or every later value is
            // misread.
            BitSet incoming = iprot.readBitSet(2);
            if (incoming.get(0)) {
                {
                    // struct elements
                    TList _list = new TList((byte) 12, iprot.readI32());
                    struct.journals = new ArrayList(_list.size);
                    for (int _i = 0; _i < _list.size; ++_i) {
                        Journal _val = new Journal();
                        _val.read(iprot);
                        struct.journals.add(_val);
                    }
                }
                struct.setJournalsSet(true);
            }
            if (incoming.get(1)) {
                struct.checksum = iprot.readString();
                struct.setChecksumSet(true);
            }
        }
    }
}
