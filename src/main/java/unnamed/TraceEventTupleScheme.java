/*
 * Encodes a TraceEvent in Thrift's tuple form: ts and context are written by position with no
 * presence bits, then a 1-bit mask tells whether the source code follows. read mirrors that order,
 * always marking ts and context set and mapping the source int back through Origin.fromCode.
 */
package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.TupleScheme;

import java.util.BitSet;

class TraceEventTupleScheme extends TupleScheme<TraceEvent> {

  @Override
  public void write(TProtocol prot, TraceEvent struct) throws TException {
    TTupleProtocol oprot = (TTupleProtocol) prot;
    oprot.writeI64(struct.ts);
    // context has no presence bit, so read always expects a string at this position.
    oprot.writeString(struct.context);
    BitSet optionals = new BitSet();
    if (struct.isSetSource()) {
      optionals.set(0);
    }
    oprot.writeBitSet(optionals, 1);
    if (struct.isSetSource()) {
      oprot.writeI32(struct.source.getCode());
    }
  }

  @Override
  public void read(TProtocol prot, TraceEvent struct) throws TException {
    TTupleProtocol iprot = (TTupleProtocol) prot;
    struct.ts = iprot.readI64();
    struct.setTsIsSet(true);
    struct.context = iprot.readString();
    struct.setContextIsSet(true);
    BitSet incoming = iprot.readBitSet(1);
    if (incoming.get(0)) {
      struct.source = Origin.fromCode(iprot.readI32());
      struct.setSourceIsSet(true);
    }
  }
}
