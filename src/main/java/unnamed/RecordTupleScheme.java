package unnamed;

import java.util.BitSet;

/**
 * Positional encoding of Record: an 18-bit presence mask followed by the values of the set fields,
 * with no ids or type codes. The writer and reader must agree exactly on bit order and value
 * order.
 */
class RecordTupleScheme extends dtz<Record> {

  @Override
  public void a(dto prot, Record struct) throws dst {
    dtv oprot = (dtv) prot;
    // Bit n stands for field id n+1. For example, with only lot and quantity set, bits 1 and 13
    // are on.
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
    // The width 18 must equal the width in iprot.b(18) on the read side. A new field needs a new
    // bit at 18 and a wider mask in both places.
    oprot.a(optionals, 18);
    // Values follow in bit order. Only the set flag decides what is written here; there is no null
    // check as in the tagged scheme.
    if (struct.isSetUdi()) {
      oprot.a(struct.udi);
    }
    if (struct.isSetLot()) {
      oprot.a(struct.lot);
    }
    if (struct.isSetNpn()) {
      oprot.a(struct.npn);
    }
    if (struct.isSetSn()) {
      oprot.a(struct.sn);
    }
    if (struct.isSetModelNumber()) {
      oprot.a(struct.modelNumber);
    }
    if (struct.isSetIpn()) {
      oprot.a(struct.ipn);
    }
    if (struct.isSetExpDate()) {
      oprot.a(struct.expDate);
    }
    if (struct.isSetMfnDate()) {
      oprot.a(struct.mfnDate);
    }
    if (struct.isSetDomainProperties()) {
      struct.domainProperties.b(oprot);
    }
    if (struct.isSetPlastic()) {
      oprot.a(struct.plastic);
    }
    if (struct.isSetIc()) {
      oprot.a(struct.ic);
    }
    if (struct.isSetLot2()) {
      oprot.a(struct.lot2);
    }
    if (struct.isSetSn2()) {
      oprot.a(struct.sn2);
    }
    if (struct.isSetQuantity()) {
      oprot.a(struct.quantity);
    }
    if (struct.isSetRef()) {
      oprot.a(struct.ref);
    }
    if (struct.isSetUom()) {
      oprot.a(struct.uom);
    }
    if (struct.isSetSerial2()) {
      oprot.a(struct.serial2);
    }
    if (struct.isSetChipParams()) {
      oprot.a(struct.chipParams);
    }
  }

  @Override
  public void b(dto prot, Record struct) throws dst {
    dtv iprot = (dtv) prot;
    // Fields whose bit is clear keep their current values on struct. No validate() call follows,
    // unlike the tagged read.
    BitSet incoming = iprot.b(18);
    if (incoming.get(0)) {
      struct.udi = iprot.v();
      struct.setUdiIsSet(true);
    }
    if (incoming.get(1)) {
      struct.lot = iprot.v();
      struct.setLotIsSet(true);
    }
    if (incoming.get(2)) {
      struct.npn = iprot.v();
      struct.setNpnIsSet(true);
    }
    if (incoming.get(3)) {
      struct.sn = iprot.v();
      struct.setSnIsSet(true);
    }
    if (incoming.get(4)) {
      struct.modelNumber = iprot.v();
      struct.setModelNumberIsSet(true);
    }
    if (incoming.get(5)) {
      struct.ipn = iprot.v();
      struct.setIpnIsSet(true);
    }
    if (incoming.get(6)) {
      struct.expDate = iprot.v();
      struct.setExpDateIsSet(true);
    }
    if (incoming.get(7)) {
      struct.mfnDate = iprot.v();
      struct.setMfnDateIsSet(true);
    }
    if (incoming.get(8)) {
      struct.domainProperties = new Payload2();
      struct.domainProperties.a(iprot);
      struct.setDomainPropertiesIsSet(true);
    }
    if (incoming.get(9)) {
      struct.plastic = iprot.p();
      struct.setPlasticIsSet(true);
    }
    if (incoming.get(10)) {
      struct.ic = iprot.p();
      struct.setIcIsSet(true);
    }
    if (incoming.get(11)) {
      struct.lot2 = iprot.v();
      struct.setLot2IsSet(true);
    }
    if (incoming.get(12)) {
      struct.sn2 = iprot.v();
      struct.setSn2IsSet(true);
    }
    if (incoming.get(13)) {
      struct.quantity = iprot.t();
      struct.setQuantityIsSet(true);
    }
    if (incoming.get(14)) {
      struct.ref = iprot.v();
      struct.setRefIsSet(true);
    }
    if (incoming.get(15)) {
      struct.uom = iprot.v();
      struct.setUomIsSet(true);
    }
    if (incoming.get(16)) {
      struct.serial2 = iprot.v();
      struct.setSerial2IsSet(true);
    }
    if (incoming.get(17)) {
      struct.chipParams = iprot.v();
      struct.setChipParamsIsSet(true);
    }
  }
}
