package unnamed;

class TraceEventStandardScheme extends dty {

  @Override
  public void a(dto prot, dso struct) throws dst {
    writeTraceEvent(prot, (TraceEvent) struct);
  }

  @Override
  public void b(dto prot, dso struct) throws dst {
    readTraceEvent(prot, (TraceEvent) struct);
  }

  /**
   * ts is required. After the struct ends, a missing ts raises dtp even if context and source
   * arrived.
   */
  public void readTraceEvent(dto iprot, TraceEvent struct) throws dst {
    dtl schemeField;
    iprot.f();
    while(true)    {
      schemeField = iprot.h();
      // field type codes: 0 ends the struct, 8 int, 10 long, 11 string
      if(schemeField.b == 0) { 
        break;
      }
      switch(schemeField.c) {
        case 1: // TS
          if (schemeField.b == 10) {
            struct.ts = iprot.t();
            struct.setTsIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 2: // CONTEXT
          if (schemeField.b == 11) {
            struct.context = iprot.v();
            struct.setContextIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 3: // SOURCE
          if (schemeField.b == 8) {
            // An int other than 1 or 2 gives a null source from Origin.fromCode, yet the set flag
            // is still raised.
            struct.source = Origin.fromCode(iprot.s());
            struct.setSourceIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        default:
          dts.a(iprot, schemeField.b);
      }
      iprot.i();
    }

    iprot.g();

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!struct.isSetTs()) {
      throw new dtp("Required field 'ts' was not found in serialized data! Struct: " + toString());
    }

    struct.validate();
  }

  public void writeTraceEvent(dto oprot, TraceEvent struct) throws dst {
    struct.validate();

    oprot.a(TraceEvent.STRUCT_DESC);
    // ts is always written because it is required and primitive. context is written whenever it is
    // non-null, whatever its set flag. source is written only when it is non-null and set.
    oprot.a(TraceEvent.TS_FIELD_DESC);
    oprot.a(struct.ts);
    oprot.b();
    if (struct.context != null) {
      oprot.a(TraceEvent.CONTEXT_FIELD_DESC);
      oprot.a(struct.context);
      oprot.b();
    }
    if (struct.source != null && struct.isSetSource()) {
      oprot.a(TraceEvent.SOURCE_FIELD_DESC);
      oprot.a(struct.source.getCode());
      oprot.b();
    }
    oprot.c();
    oprot.a();
  }

}
