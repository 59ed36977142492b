package unnamed;

import java.util.BitSet;

class TraceEventTupleScheme extends dtz<TraceEvent> {

  @Override
  public void a(dto prot, TraceEvent struct) throws dst {
    dtv oprot = (dtv) prot;
    // ts and context are always written, by position, ahead of a one-bit mask; only source is
    // optional. The reader consumes them in this same order.
    oprot.a(struct.ts);
    oprot.a(struct.context);
    BitSet optionals = new BitSet();
    if (struct.isSetSource()) {
      optionals.set(0);
    }
    oprot.a(optionals, 1);
    if (struct.isSetSource()) {
      oprot.a(struct.source.getCode());
    }
  }

  @Override
  public void b(dto prot, TraceEvent struct) throws dst {
    dtv iprot = (dtv) prot;
    struct.ts = iprot.t();
    // Both are marked set on read because this encoding always carries them.
    struct.setTsIsSet(true);
    struct.context = iprot.v();
    struct.setContextIsSet(true);
    BitSet incoming = iprot.b(1);
    if (incoming.get(0)) {
      struct.source = Origin.fromCode(iprot.s());
      struct.setSourceIsSet(true);
    }
  }
}
