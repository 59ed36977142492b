/*
 * Reads and writes a TraceEvent through Thrift's field-tagged standard protocol: id 1 is the long
 * ts, id 2 the string context, and id 3 the source, carried as an int code and turned into an
 * Origin. The TBase overrides cast and forward to readTraceEvent or writeTraceEvent. Reading stops
 * at the stop marker, insists that ts arrived, then validates; writing validates first, always
 * emits ts, emits context when non-null, and emits source when it is non-null and set.
 */
package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.scheme.StandardScheme;

class TraceEventStandardScheme extends StandardScheme {

  @Override
  public void write(TProtocol prot, TBase struct) throws TException {
    writeTraceEvent(prot, (TraceEvent) struct);
  }

  @Override
  public void read(TProtocol prot, TBase struct) throws TException {
    readTraceEvent(prot, (TraceEvent) struct);
  }

  /**
   * ts is required. After the struct ends, a missing ts raises TProtocolException even if context and source
   * arrived.
   */
  public void readTraceEvent(TProtocol iprot, TraceEvent struct) throws TException {
    TField schemeField;
    iprot.readStructBegin();
    while(true)    {
      schemeField = iprot.readFieldBegin();
      // field type codes: 0 ends the struct, 8 int, 10 long, 11 string
      if(schemeField.type == 0) { 
        break;
      }
      switch(schemeField.id) {
        case 1: // TS
          if (schemeField.type == 10) {
            struct.ts = iprot.readI64();
            struct.setTsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2: // CONTEXT
          if (schemeField.type == 11) {
            struct.context = iprot.readString();
            struct.setContextIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3: // SOURCE
          if (schemeField.type == 8) {
            // Origin.fromCode returns null for any code other than 1 or 2, yet the flag is still
            // raised, so an unknown code leaves source null but marked set, and a later write
            // omits it because of its null check.
            struct.source = Origin.fromCode(iprot.readI32());
            struct.setSourceIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
      }
      iprot.readFieldEnd();
    }

    iprot.readStructEnd();

    // check for required fields of primitive type, which can't be checked in the validate method
    if (!struct.isSetTs()) {
      throw new TProtocolException("Required field 'ts' was not found in serialized data! Struct: " + toString());
    }

    struct.validate();
  }

  public void writeTraceEvent(TProtocol oprot, TraceEvent struct) throws TException {
    struct.validate();

    oprot.writeStructBegin(TraceEvent.STRUCT_DESC);
    oprot.writeFieldBegin(TraceEvent.TS_FIELD_DESC);
    // ts is written without checking its set flag, matching the reader's rule that ts must be
    // present in every serialized event.
    oprot.writeI64(struct.ts);
    oprot.writeFieldEnd();
    // context is tested only for null and not for its set flag, unlike source below.
    if (struct.context != null) {
      oprot.writeFieldBegin(TraceEvent.CONTEXT_FIELD_DESC);
      oprot.writeString(struct.context);
      oprot.writeFieldEnd();
    }
    if (struct.source != null && struct.isSetSource()) {
      oprot.writeFieldBegin(TraceEvent.SOURCE_FIELD_DESC);
      oprot.writeI32(struct.source.getCode());
      oprot.writeFieldEnd();
    }
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
