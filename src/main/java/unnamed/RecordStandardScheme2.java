package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.scheme.StandardScheme;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Field-tagged encoding of Record2. Every field carries its id and wire type, so a reader can skip
 * ids it does not know, or fields whose type does not match.
 */
class RecordStandardScheme2 extends StandardScheme {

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
