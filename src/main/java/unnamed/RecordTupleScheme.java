/*
 * Serializes a Record in Thrift's tuple form, where neither field ids nor type codes go on the
 * wire. write first emits an 18-bit presence mask, one bit per member in a fixed order, then the
 * values of the set members in that same order; read takes the mask and reads back exactly the
 * members whose bits are on. Both sides must agree on the member order and the value types, since
 * a value is identified only by its position in the stream.
 */
package unnamed;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TMap;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.scheme.TupleScheme;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Unlike the standard scheme, neither method here calls validate, so a Record passes through this
 * path without that check.
 */
class RecordTupleScheme extends TupleScheme<Record> {

  @Override
  public void write(TProtocol prot, Record struct) throws TException {
    // The cast requires a TTupleProtocol; any other protocol throws ClassCastException here before
    // anything is written.
    TTupleProtocol oprot = (TTupleProtocol) prot;
    // Bit positions are member indexes one below the standard scheme's field ids: udi (id 1) is
    // bit 0, quantity (id 14) is bit 13, chipParams (id 18) is bit 17.
    BitSet optionals = new BitSet();
    if (struct.isSetUdi()) {
      optionals.set(0);
    }
    if (struct.isSetLot()) {
      optionals.set(1);
    }
    if (struct.isSetNpn()) {
      optionals.set(2);
    }
    if (struct.isSetSn()) {
      optionals.set(3);
    }
    if (struct.isSetModelNumber()) {
      optionals.set(4);
    }
    if (struct.isSetIpn()) {
      optionals.set(5);
    }
    if (struct.isSetExpDate()) {
      optionals.set(6);
    }
    if (struct.isSetMfnDate()) {
      optionals.set(7);
    }
    if (struct.isSetDomainProperties()) {
      optionals.set(8);
    }
    if (struct.isSetPlastic()) {
      optionals.set(9);
    }
    if (struct.isSetIc()) {
      optionals.set(10);
    }
    if (struct.isSetLot2()) {
      optionals.set(11);
    }
    if (struct.isSetSn2()) {
      optionals.set(12);
    }
    if (struct.isSetQuantity()) {
      optionals.set(13);
    }
    if (struct.isSetRef()) {
      optionals.set(14);
    }
    if (struct.isSetUom()) {
      optionals.set(15);
    }
    if (struct.isSetSerial2()) {
      optionals.set(16);
    }
    if (struct.isSetChipParams()) {
      optionals.set(17);
    }
    // The width 18 must equal the width in iprot.readBitSet(18) on the read side. A new field needs a new
    // bit at 18 and a wider mask in both places.
    oprot.writeBitSet(optionals, 18);
    // Values follow the mask in bit order; with only lot (bit 1) and quantity (bit 13) set, the
    // body is the lot string followed by the quantity long.
    if (struct.isSetUdi()) {
      oprot.writeString(struct.udi);
    }
    if (struct.isSetLot()) {
      oprot.writeString(struct.lot);
    }
    if (struct.isSetNpn()) {
      oprot.writeString(struct.npn);
    }
    if (struct.isSetSn()) {
      oprot.writeString(struct.sn);
    }
    if (struct.isSetModelNumber()) {
      oprot.writeString(struct.modelNumber);
    }
    if (struct.isSetIpn()) {
      oprot.writeString(struct.ipn);
    }
    if (struct.isSetExpDate()) {
      oprot.writeString(struct.expDate);
    }
    if (struct.isSetMfnDate()) {
      oprot.writeString(struct.mfnDate);
    }
    if (struct.isSetDomainProperties()) {
      struct.domainProperties.write(oprot);
    }
    if (struct.isSetPlastic()) {
      oprot.writeBool(struct.plastic);
    }
    if (struct.isSetIc()) {
      oprot.writeBool(struct.ic);
    }
    if (struct.isSetLot2()) {
      oprot.writeString(struct.lot2);
    }
    if (struct.isSetSn2()) {
      oprot.writeString(struct.sn2);
    }
    if (struct.isSetQuantity()) {
      oprot.writeI64(struct.quantity);
    }
    if (struct.isSetRef()) {
      oprot.writeString(struct.ref);
    }
    if (struct.isSetUom()) {
      oprot.writeString(struct.uom);
    }
    if (struct.isSetSerial2()) {
      oprot.writeString(struct.serial2);
    }
    if (struct.isSetChipParams()) {
      oprot.writeString(struct.chipParams);
    }
  }

  @Override
  public void read(TProtocol prot, Record struct) throws TException {
    // Same cast rule as write: only a TTupleProtocol is accepted.
    TTupleProtocol iprot = (TTupleProtocol) prot;
    // Only members whose bit is on are assigned and flagged below; the others keep their prior
    // values and set flags in the given Record.
    BitSet incoming = iprot.readBitSet(18);
    if (incoming.get(0)) {
      struct.udi = iprot.readString();
      struct.setUdiIsSet(true);
    }
    if (incoming.get(1)) {
      struct.lot = iprot.readString();
      struct.setLotIsSet(true);
    }
    if (incoming.get(2)) {
      struct.npn = iprot.readString();
      struct.setNpnIsSet(true);
    }
    if (incoming.get(3)) {
      struct.sn = iprot.readString();
      struct.setSnIsSet(true);
    }
    if (incoming.get(4)) {
      struct.modelNumber = iprot.readString();
      struct.setModelNumberIsSet(true);
    }
    if (incoming.get(5)) {
      struct.ipn = iprot.readString();
      struct.setIpnIsSet(true);
    }
    if (incoming.get(6)) {
      struct.expDate = iprot.readString();
      struct.setExpDateIsSet(true);
    }
    if (incoming.get(7)) {
      struct.mfnDate = iprot.readString();
      struct.setMfnDateIsSet(true);
    }
    if (incoming.get(8)) {
      // A fresh DomainProperties replaces any existing one before its fields are read from the
      // tuple stream.
      struct.domainProperties = new DomainProperties();
      struct.domainProperties.read(iprot);
      struct.setDomainPropertiesIsSet(true);
    }
    if (incoming.get(9)) {
      // The flag is raised whatever the boolean's value, so a false read here still counts as
      // present.
      struct.plastic = iprot.readBool();
      struct.setPlasticIsSet(true);
    }
    if (incoming.get(10)) {
      struct.ic = iprot.readBool();
      struct.setIcIsSet(true);
    }
    if (incoming.get(11)) {
      struct.lot2 = iprot.readString();
      struct.setLot2IsSet(true);
    }
    if (incoming.get(12)) {
      struct.sn2 = iprot.readString();
      struct.setSn2IsSet(true);
    }
    if (incoming.get(13)) {
      struct.quantity = iprot.readI64();
      struct.setQuantityIsSet(true);
    }
    if (incoming.get(14)) {
      struct.ref = iprot.readString();
      struct.setRefIsSet(true);
    }
    if (incoming.get(15)) {
      struct.uom = iprot.readString();
      struct.setUomIsSet(true);
    }
    if (incoming.get(16)) {
      struct.serial2 = iprot.readString();
      struct.setSerial2IsSet(true);
    }
    if (incoming.get(17)) {
      struct.chipParams = iprot.readString();
      struct.setChipParamsIsSet(true);
    }
  }
}
