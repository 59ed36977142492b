/*
 * Reads and writes an Entry through Thrift's field-tagged standard protocol. The TBase overrides
 * cast and hand off to the typed read and write. Reading loops over tagged fields until the stop
 * marker. It stores name (id 1, string), ts (id 2, i64) and value (id 3, string) and marks each as
 * set; an unknown id or a wrong type is skipped. Afterwards ts must be present and validate runs.
 * Writing validates first, always emits ts, and emits name and value only when they are non-null.
 */
package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.scheme.StandardScheme;

class EntryStandardScheme
    extends StandardScheme
{

        @Override
        public void read(TProtocol iprot, TBase struct_)
                throws TException
        {
            // The cast throws ClassCastException if the struct is not an Entry.
            read(iprot, (Entry) struct_);
        }

        @Override
        public void write(TProtocol oprot, TBase struct_)
                throws TException
        {
            write(oprot, (Entry) struct_);
        }

        // wire type codes: 0 stop, 10 long, 11 string
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(TProtocol iprot, Entry struct)
                throws TException
        {
            iprot.readStructBegin();
            for (;;) {
                TField schemeField = iprot.readFieldBegin();
                // Type 0 is the stop marker that write emits after the last field, so it ends the
                // loop.
                if (schemeField.type == 0) {
                    break;
                }
                switch(schemeField.id) {
                    case 1:
                        // A field with the expected id but another type is skipped, not rejected,
                        // so the stream stays aligned for the next field.
                        if (schemeField.type != 11) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.name = iprot.readString();
                        struct.setNameSet(true);
                        break;
                    case 2:
                        if (schemeField.type != 10) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.ts = iprot.readI64();
                        struct.setTsSet(true);
                        break;
                    case 3:
                        if (schemeField.type != 11) {
                            TProtocolUtil.skip(iprot, schemeField.type);
                            break;
                        }
                        struct.value = iprot.readString();
                        struct.setValueSet(true);
                        break;
                    default:
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();
            // Presence of ts is judged by its set flag, not its value; a stream carrying only name
            // and value fails here, before validate runs.
            if (!struct.isSetTs()) {
                throw new TProtocolException((("Required field \'ts\' was not found in serialized data! TBase: " + toString())));
            }
            struct.validate();
        }

        public void write(TProtocol oprot, Entry struct)
                throws TException
        {
            struct.validate();
            oprot.writeStructBegin(Entry.STRUCT_DESC);
            // Name needs both a non-null value and its set flag to be written; value below only
            // needs to be non-null.
            if (struct.name != null) {
                if (struct.isSetName()) {
                    oprot.writeFieldBegin(Entry.NAME_FIELD_DESC);
                    oprot.writeString(struct.name);
                    oprot.writeFieldEnd();
                }
            }
            // Ts is written unconditionally, matching the read side, which rejects a struct
            // without it.
            oprot.writeFieldBegin(Entry.TS_FIELD_DESC);
            oprot.writeI64(struct.ts);
            oprot.writeFieldEnd();
            if (struct.value != null) {
                oprot.writeFieldBegin(Entry.VALUE_FIELD_DESC);
                oprot.writeString(struct.value);
                oprot.writeFieldEnd();
            }
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }
