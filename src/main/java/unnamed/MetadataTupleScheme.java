/*
 * Encodes a Metadata positionally with Thrift's tuple protocol: the properties count, each key
 * with its nested Entry, then version, then checksum. No presence bits are written, so write uses
 * properties and checksum without null checks, and read marks all three fields set. Reader and
 * writer must keep this exact order.
 */
package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.TupleScheme;

import java.util.HashMap;
import java.util.Map;

    class MetadataTupleScheme
        extends TupleScheme<Metadata>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(TProtocol prot, Metadata struct)
            throws TException
        {
            TTupleProtocol oprot = ((TTupleProtocol) prot);
            // Only the count is sent, not a full map header; read rebuilds the header from that
            // count.
            oprot.writeI32(struct.properties.size());
            for (Map.Entry<String, Entry> _entry: struct.properties.entrySet()) {
                oprot.writeString(_entry.getKey());
                _entry.getValue().write(oprot);
            }
            oprot.writeI32(struct.version);
            oprot.writeString(struct.checksum);
        }

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(TProtocol prot, Metadata struct)
            throws TException
        {
            TTupleProtocol iprot = ((TTupleProtocol) prot);
            {
                // string keys, struct values
                TMap _map = new TMap((byte) 11, (byte) 12, iprot.readI32());
                // Twice the count as capacity, as in the standard scheme, keeps the map from
                // resizing while it fills.
                struct.properties = new HashMap(2*(_map.size));
                for (int _i = 0; _i < _map.size; ++_i) {
                    String _key = iprot.readString();
                    Entry _val = new Entry();
                    _val.read(iprot);
                    struct.properties.put(_key, _val);
                }
            }
            struct.setPropertiesSet(true);
            struct.version = iprot.readI32();
            struct.setVersionSet(true);
            struct.checksum = iprot.readString();
            struct.setChecksumSet(true);
        }
    }
