/*
 * Serializes and deserializes a Record through Thrift's field-tagged standard protocol. The two
 * TBase overrides cast to Record and forward to readRecord or writeRecord, which share one
 * id-to-member table: ids 1 to 18 carry fourteen strings, one nested DomainProperties, two
 * booleans and one long. Reading loops over incoming fields until the stop marker, stores each one
 * whose type matches, raises its set flag, and calls validate at the end. Writing calls validate
 * first, then emits only members whose set flag is on (and which are non-null for object types),
 * in the same sequence the reader's switch lists them, and closes with a stop marker.
 */
package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.scheme.StandardScheme;

/**
 * Declares no fields of its own; every value read or written lives in the Record passed to each
 * call.
 */
class RecordStandardScheme extends StandardScheme {

  @Override
  public void write(TProtocol prot, TBase struct) throws TException {
    // The cast throws ClassCastException for any struct that is not a Record, before anything is
    // written.
    writeRecord(prot, (Record) struct);
  }

  @Override
  public void read(TProtocol prot, TBase struct) throws TException {
    readRecord(prot, (Record) struct);
  }

  /**
   * Fills the given Record in place: members absent from the stream keep whatever values and set
   * flags they had before the call, since nothing here clears them.
   */
  public void readRecord(TProtocol iprot, Record struct) throws TException {
    TField schemeField;
    // Opens the struct framing that readStructEnd closes after the loop; the field loop runs
    // between the two.
    iprot.readStructBegin();
    while(true) {schemeField = iprot.readFieldBegin();
      // field type codes: 0 ends the struct, 2 boolean, 10 long, 11 string, 12 nested struct
      if(schemeField.type == 0) { 
        // The stop marker has no field body, so the loop exits here without calling readFieldEnd.
        break;
      }
      // Dispatch is on field id (c), but the type code (b) must also match. For example, id 14 is
      // taken as quantity only when its type code is 10. Any other type code for a known id goes
      // to TProtocolUtil.skip instead of being assigned.
      switch(schemeField.id) {
        case 1:
          if (schemeField.type == 11) {
            // A repeated id 1 overwrites the earlier string, so the last occurrence in the stream
            // wins.
            struct.udi = iprot.readString();
            // writeRecord and the tuple scheme both test this flag, so a value stored without it
            // would be dropped on the next write.
            struct.setUdiIsSet(true);
          } else { 
            // skip consumes the entire value of the given wire type, nested content included, so
            // the next readFieldBegin starts on a field boundary.
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 2:
          if (schemeField.type == 11) {
            struct.lot = iprot.readString();
            struct.setLotIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 3:
          if (schemeField.type == 11) {
            struct.npn = iprot.readString();
            struct.setNpnIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 4:
          if (schemeField.type == 11) {
            struct.sn = iprot.readString();
            struct.setSnIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 5:
          if (schemeField.type == 11) {
            struct.modelNumber = iprot.readString();
            struct.setModelNumberIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 6:
          if (schemeField.type == 11) {
            struct.ipn = iprot.readString();
            struct.setIpnIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 7:
          if (schemeField.type == 11) {
            struct.expDate = iprot.readString();
            struct.setExpDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 8:
          if (schemeField.type == 11) {
            struct.mfnDate = iprot.readString();
            struct.setMfnDateIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 9:
          if (schemeField.type == 12) {
            // A new DomainProperties is created for every occurrence, so a repeated id 9 replaces the
            // earlier value rather than merging into it.
            struct.domainProperties = new DomainProperties();
            // DomainProperties.read must consume the whole nested struct so that the next
            // readFieldBegin lands on this record's following field.
            struct.domainProperties.read(iprot);
            struct.setDomainPropertiesIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 10:
          if (schemeField.type == 2) {
            // plastic is a primitive, so a false value read here still raises the flag; the flag,
            // not the value, records that the field arrived.
            struct.plastic = iprot.readBool();
            struct.setPlasticIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 11:
          if (schemeField.type == 2) {
            struct.ic = iprot.readBool();
            struct.setIcIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 12:
          if (schemeField.type == 11) {
            struct.lot2 = iprot.readString();
            struct.setLot2IsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 13:
          if (schemeField.type == 11) {
            struct.sn2 = iprot.readString();
            struct.setSn2IsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 14:
          if (schemeField.type == 10) {
            // A quantity of 0 read here is still marked set, so it is written back out rather than
            // treated as absent.
            struct.quantity = iprot.readI64();
            struct.setQuantityIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 15:
          if (schemeField.type == 11) {
            struct.ref = iprot.readString();
            struct.setRefIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 16:
          if (schemeField.type == 11) {
            struct.uom = iprot.readString();
            struct.setUomIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 17:
          if (schemeField.type == 11) {
            struct.serial2 = iprot.readString();
            struct.setSerial2IsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        case 18:
          if (schemeField.type == 11) {
            struct.chipParams = iprot.readString();
            struct.setChipParamsIsSet(true);
          } else { 
            TProtocolUtil.skip(iprot, schemeField.type);
          }
          break;
        // Ids outside 1..18 are passed to TProtocolUtil.skip with their type code, the same as a type mismatch
        // on a known id.
        default:
          TProtocolUtil.skip(iprot, schemeField.type);
      }
      // Runs after every handled or skipped field, pairing with the readFieldBegin at the top of
      // the loop.
      iprot.readFieldEnd();
    }

    iprot.readStructEnd();

    // validate runs only after every field is consumed, so if it throws, the Record already holds
    // the fields read so far.
    struct.validate();
  }

  /**
   * Validation comes before writeStructBegin, so a Record that fails it puts nothing on the
   * protocol.
   */
  public void writeRecord(TProtocol oprot, Record struct) throws TException {
    struct.validate();
    oprot.writeStructBegin(Record.STRUCT_DESC);
    // Both checks must pass: a string marked set but holding null is left out instead of being
    // passed to writeString.
    if (struct.udi != null && struct.isSetUdi()) {
      oprot.writeFieldBegin(Record.UDI_FIELD_DESC);
      oprot.writeString(struct.udi);
      oprot.writeFieldEnd();
    }
    if (struct.lot != null && struct.isSetLot()) {
      oprot.writeFieldBegin(Record.LOT_FIELD_DESC);
      oprot.writeString(struct.lot);
      oprot.writeFieldEnd();
    }
    if (struct.npn != null && struct.isSetNpn()) {
      oprot.writeFieldBegin(Record.NPN_FIELD_DESC);
      oprot.writeString(struct.npn);
      oprot.writeFieldEnd();
    }
    if (struct.sn != null && struct.isSetSn()) {
      oprot.writeFieldBegin(Record.SN_FIELD_DESC);
      oprot.writeString(struct.sn);
      oprot.writeFieldEnd();
    }
    if (struct.modelNumber != null && struct.isSetModelNumber()) {
      oprot.writeFieldBegin(Record.MODEL_NUMBER_FIELD_DESC);
      oprot.writeString(struct.modelNumber);
      oprot.writeFieldEnd();
    }
    if (struct.ipn != null && struct.isSetIpn()) {
      oprot.writeFieldBegin(Record.IPN_FIELD_DESC);
      oprot.writeString(struct.ipn);
      oprot.writeFieldEnd();
    }
    if (struct.expDate != null && struct.isSetExpDate()) {
      oprot.writeFieldBegin(Record.EXP_DATE_FIELD_DESC);
      oprot.writeString(struct.expDate);
      oprot.writeFieldEnd();
    }
    if (struct.mfnDate != null && struct.isSetMfnDate()) {
      oprot.writeFieldBegin(Record.MFN_DATE_FIELD_DESC);
      oprot.writeString(struct.mfnDate);
      oprot.writeFieldEnd();
    }
    // The nested struct follows the same rule as strings: set and non-null, then
    // DomainProperties.write emits its body between this field's begin and end.
    if (struct.domainProperties != null && struct.isSetDomainProperties()) {
      oprot.writeFieldBegin(Record.DOMAIN_PROPERTIES_FIELD_DESC);
      struct.domainProperties.write(oprot);
      oprot.writeFieldEnd();
    }
    // Primitive members have no null state, so only the set flag decides; plastic false with its
    // flag on is still written.
    if (struct.isSetPlastic()) {
      oprot.writeFieldBegin(Record.PLASTIC_FIELD_DESC);
      oprot.writeBool(struct.plastic);
      oprot.writeFieldEnd();
    }
    if (struct.isSetIc()) {
      oprot.writeFieldBegin(Record.IC_FIELD_DESC);
      oprot.writeBool(struct.ic);
      oprot.writeFieldEnd();
    }
    if (struct.lot2 != null && struct.isSetLot2()) {
      oprot.writeFieldBegin(Record.LOT2_FIELD_DESC);
      oprot.writeString(struct.lot2);
      oprot.writeFieldEnd();
    }
    if (struct.sn2 != null && struct.isSetSn2()) {
      oprot.writeFieldBegin(Record.SN2_FIELD_DESC);
      oprot.writeString(struct.sn2);
      oprot.writeFieldEnd();
    }
    // Same rule as the booleans: a set quantity of 0 is emitted.
    if (struct.isSetQuantity()) {
      oprot.writeFieldBegin(Record.QUANTITY_FIELD_DESC);
      oprot.writeI64(struct.quantity);
      oprot.writeFieldEnd();
    }
    if (struct.ref != null && struct.isSetRef()) {
      oprot.writeFieldBegin(Record.REF_FIELD_DESC);
      oprot.writeString(struct.ref);
      oprot.writeFieldEnd();
    }
    if (struct.uom != null && struct.isSetUom()) {
      oprot.writeFieldBegin(Record.UOM_FIELD_DESC);
      oprot.writeString(struct.uom);
      oprot.writeFieldEnd();
    }
    if (struct.serial2 != null && struct.isSetSerial2()) {
      oprot.writeFieldBegin(Record.SERIAL2_FIELD_DESC);
      oprot.writeString(struct.serial2);
      oprot.writeFieldEnd();
    }
    if (struct.chipParams != null && struct.isSetChipParams()) {
      oprot.writeFieldBegin(Record.CHIP_PARAMS_FIELD_DESC);
      oprot.writeString(struct.chipParams);
      oprot.writeFieldEnd();
    }
    // This stop marker is what ends readRecord's loop; without it a reader would run past the end
    // of this struct.
    oprot.writeFieldStop();
    oprot.writeStructEnd();
  }

}
