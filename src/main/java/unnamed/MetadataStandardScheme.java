/*
 * Reads and writes a Metadata through Thrift's field-tagged standard protocol, with properties
 * held as a map from string to nested Entry. Reading loops over tagged fields until the stop
 * marker. It fills properties (id 1, map), version (id 2, i32) and checksum (id 3, string) and
 * marks each set, skipping unknown ids or wrong types; version is then required and validate runs.
 * Writing validates first, always emits version, and emits properties and checksum only when they
 * are non-null. Each nested Entry goes through Entry's own read and write on the same protocol.
 */
package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.scheme.StandardScheme;

import java.util.HashMap;
import java.util.Map;

class MetadataStandardScheme
    extends StandardScheme
{

        @Override
        public void read(TProtocol iprot, TBase struct_)
                throws TException
        {
            read(iprot, (Metadata) struct_);
        }

        @Override
        public void write(TProtocol oprot, TBase struct_)
                throws TException
        {
            write(oprot, (Metadata) struct_);
        }

        // wire type codes: 0 stop, 8 int, 11 string, 12 struct, 13 map
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(TProtocol iprot, Metadata struct)
                throws TException
        {
            iprot.readStructBegin();
            for (;;) {
                TField schemeField = iprot.readFieldBegin();
                if (schemeField.type == 0) {
                    break;
                }
                switch(schemeField.id) {
                    case 1:
                        if (schemeField.type != 13) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        {
                            final TMap _map = iprot.readMapBegin();
                            // Capacity is twice the entry count so the map does not resize while
                            // filling: 5 entries give capacity 10, which rounds up to a 16-slot
                            // table that holds up to 12 entries at the default load factor.
                            struct.properties = new HashMap(2*(_map.size));
                            for (int i_ = 0; i_ <_map.size; ++i_) {
                                String _key = iprot.readString();
                                Entry _val = new Entry();
                                _val.read(iprot);
                                // A key repeated in the stream keeps only the last Entry read for
                                // it.
                                struct.properties.put(_key, _val);
                            }
                            iprot.readMapEnd();
                        }
                        struct.setPropertiesSet(true);
                        break;
                    case 2:
                        if (schemeField.type != 8) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.version = iprot.readI32();
                        struct.setVersionSet(true);
                        break;
                    case 3:
                        if (schemeField.type != 11) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.checksum = iprot.readString();
                        struct.setChecksumSet(true);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Presence of version is judged by its set flag; a stream carrying only properties
            // fails here.
            if (!struct.isSetVersion()) {
                throw new TProtocolException((("Required field \'version\' was not found in serialized data! TBase: " + toString())));
            }
            struct.validate();
        }

        public void write(TProtocol oprot, Metadata struct)
                throws TException
        {
            struct.validate();
            oprot.writeStructBegin(Metadata.STRUCT_DESC);
            if (struct.properties != null) {
                oprot.writeFieldBegin(Metadata.PROPERTIES_FIELD_DESC);
                {
                    // string keys, struct values
                    oprot.writeMapBegin(new TMap((byte) 11, (byte) 12, struct.properties.size()));
                    // Entries go out in the map's iteration order, each key string followed by its
                    // Entry struct, matching the string-key, struct-value header written just
                    // above.
                    for (Map.Entry<String, Entry> _entry: struct.properties.entrySet())
                    {
                        oprot.writeString(_entry.getKey());
                        _entry.getValue().write(oprot);
                    }
                    oprot.writeMapEnd();
                }
                oprot.writeFieldEnd();
            }
            // Version is written unconditionally, matching the read side, which rejects a struct
            // without it.
            oprot.writeFieldBegin(Metadata.VERSION_FIELD_DESC);
            oprot.writeI32(struct.version);
            oprot.writeFieldEnd();
            if (struct.checksum != null) {
                oprot.writeFieldBegin(Metadata.CHECKSUM_FIELD_DESC);
                oprot.writeString(struct.checksum);
                oprot.writeFieldEnd();
            }
            // The stop marker ends the field list; the read loop exits when it sees type 0.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }
