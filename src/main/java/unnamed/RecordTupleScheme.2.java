package unnamed;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

    /**
     * Positional encoding with no field ids or types. Writer and reader must agree on field order,
     * and only optional fields get presence bits.
     */
    class RecordTupleScheme
        extends TupleScheme<Record>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(Protocol prot, Record struct)
            throws SerializationException
        {
            TupleProtocol oprot = ((TupleProtocol) prot);
            // Snapshots always come first with no presence bit, so a null map throws
            // NullPointerException here.
            oprot.writeInt(struct.snapshots.size());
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
                oprot.writeInt(struct.journals.size());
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
        public void read(Protocol prot, Record struct)
            throws SerializationException
        {
            TupleProtocol iprot = ((TupleProtocol) prot);
            {
                // string keys, struct values
                MapHeader _map = new MapHeader((byte) 11, (byte) 12, iprot.readInt());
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
                    ListHeader _list = new ListHeader((byte) 12, iprot.readInt());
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
