package unnamed;

import java.util.BitSet;

    /**
     * ts and value are always written first, with no presence bit. Only name gets one bit.
     */
    class EntryTupleScheme
        extends TupleScheme<Entry>
    {

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void write(Protocol prot, Entry struct)
            throws SerializationException
        {
            TupleProtocol oprot = ((TupleProtocol) prot);
            oprot.writeLong(struct.ts);
            oprot.writeString(struct.value);
            BitSet optionals = new BitSet();
            if (struct.isSetName()) {
                optionals.set(0);
            }
            // A one-bit width; the reader must ask for the same width.
            oprot.writeBitSet(optionals, 1);
            if (struct.isSetName()) {
                oprot.writeString(struct.name);
            }
        }

        @Override
        @SuppressWarnings({
            "unchecked", "rawtypes"
        })
        public void read(Protocol prot, Entry struct)
            throws SerializationException
        {
            TupleProtocol iprot = ((TupleProtocol) prot);
            // The reader follows the writer's order: ts, value, bitset, then name.
            struct.ts = iprot.readLong();
            struct.setTsSet(true);
            struct.value = iprot.readString();
            struct.setValueSet(true);
            BitSet incoming = iprot.readBitSet(1);
            // Name is read only when bit 0 was set; otherwise it stays unset.
            if (incoming.get(0)) {
                struct.name = iprot.readString();
                struct.setNameSet(true);
            }
        }
    }
