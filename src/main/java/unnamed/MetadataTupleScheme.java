package unnamed;

import java.util.HashMap;
import java.util.Map;

    /**
     * There are no presence bits. All three fields are written and read in the fixed order
     * properties, version, checksum.
     */
    class MetadataTupleScheme
        extends TupleScheme<Metadata>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(Protocol prot, Metadata struct)
            throws SerializationException
        {
            TupleProtocol oprot = ((TupleProtocol) prot);
            // A null properties map throws NullPointerException here.
            oprot.writeInt(struct.properties.size());
            for (Map.Entry<String, Entry> _entry: struct.properties.entrySet()) {
                oprot.writeString(_entry.getKey());
                _entry.getValue().write(oprot);
            }
            oprot.writeInt(struct.version);
            oprot.writeString(struct.checksum);
        }

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(Protocol prot, Metadata struct)
            throws SerializationException
        {
            TupleProtocol iprot = ((TupleProtocol) prot);
            {
                // string keys, struct values
                MapHeader _map = new MapHeader((byte) 11, (byte) 12, iprot.readInt());
                struct.properties = new HashMap(2*(_map.size));
                for (int _i = 0; _i < _map.size; ++_i) {
                    String _key = iprot.readString();
                    Entry _val = new Entry();
                    _val.read(iprot);
                    struct.properties.put(_key, _val);
                }
            }
            struct.setPropertiesSet(true);
            // The read order must mirror the write order exactly, or later values are misread.
            struct.version = iprot.readInt();
            struct.setVersionSet(true);
            struct.checksum = iprot.readString();
            struct.setChecksumSet(true);
        }
    }
