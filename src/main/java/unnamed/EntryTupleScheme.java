/*
 * Encodes an Entry positionally with Thrift's tuple protocol, with no field ids: ts, then value,
 * then a one-bit presence set, then name only when that bit is on. Read consumes the same order
 * and marks ts and value set unconditionally.
 */
package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.TupleScheme;

import java.util.BitSet;

    class EntryTupleScheme
        extends TupleScheme<Entry>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(TProtocol prot, Entry struct)
            throws TException
        {
            TTupleProtocol oprot = ((TTupleProtocol) prot);
            oprot.writeI64(struct.ts);
            oprot.writeString(struct.value);
            // Bit 0 stands for name; the width of 1 passed to writeBitSet must match readBitSet(1)
            // on the read side.
            BitSet optionals = new BitSet();
            if (struct.isSetName()) {
                optionals.set(0);
            }
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetName()) {
                oprot.writeString(struct.name);
            }
        }

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(TProtocol prot, Entry struct)
            throws TException
        {
            TTupleProtocol iprot = ((TTupleProtocol) prot);
            struct.ts = iprot.readI64();
            struct.setTsSet(true);
            struct.value = iprot.readString();
            struct.setValueSet(true);
            BitSet incoming = iprot.readBitSet(1);
            // When bit 0 is clear, name and its set flag are left untouched.
            if (incoming.get(0)) {
                struct.name = iprot.readString();
                struct.setNameSet(true);
            }
        }
    }
