package unnamed;

/**
 * Tagged encoding of Record: each field is written with its own descriptor, so the reader matches
 * fields by id and type code rather than by position, and fields may arrive in any order.
 */
class RecordStandardScheme extends dty {

  @Override
  public void a(dto prot, dso struct) throws dst {
    writeRecord(prot, (Record) struct);
  }

  @Override
  public void b(dto prot, dso struct) throws dst {
    readRecord(prot, (Record) struct);
  }

  /**
   * Reads fields until a type code of 0 appears. A field that never arrives keeps its current
   * value and set flag on struct. validate() runs only after the whole struct has been read.
   */
  public void readRecord(dto iprot, Record struct) throws dst {
    dtl schemeField;
    iprot.f();
    while(true) {schemeField = iprot.h();
      // field type codes: 0 ends the struct, 2 boolean, 10 long, 11 string, 12 nested struct
      if(schemeField.b == 0) { 
        break;
      }
      // Dispatch is on field id (c), but the type code (b) must also match. For example, id 14 is
      // taken as quantity only when its type code is 10. Any other type code for a known id goes
      // to dts.a instead of being assigned.
      switch(schemeField.c) {
        case 1:
          if (schemeField.b == 11) {
            struct.udi = iprot.v();
            struct.setUdiIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 2:
          if (schemeField.b == 11) {
            struct.lot = iprot.v();
            struct.setLotIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 3:
          if (schemeField.b == 11) {
            struct.npn = iprot.v();
            struct.setNpnIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 4:
          if (schemeField.b == 11) {
            struct.sn = iprot.v();
            struct.setSnIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 5:
          if (schemeField.b == 11) {
            struct.modelNumber = iprot.v();
            struct.setModelNumberIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 6:
          if (schemeField.b == 11) {
            struct.ipn = iprot.v();
            struct.setIpnIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 7:
          if (schemeField.b == 11) {
            struct.expDate = iprot.v();
            struct.setExpDateIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 8:
          if (schemeField.b == 11) {
            struct.mfnDate = iprot.v();
            struct.setMfnDateIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 9:
          if (schemeField.b == 12) {
            // A new Payload2 is created for every occurrence, so a repeated id 9 replaces the
            // earlier value rather than merging into it.
            struct.domainProperties = new Payload2();
            struct.domainProperties.a(iprot);
            struct.setDomainPropertiesIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 10:
          if (schemeField.b == 2) {
            struct.plastic = iprot.p();
            struct.setPlasticIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 11:
          if (schemeField.b == 2) {
            struct.ic = iprot.p();
            struct.setIcIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 12:
          if (schemeField.b == 11) {
            struct.lot2 = iprot.v();
            struct.setLot2IsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 13:
          if (schemeField.b == 11) {
            struct.sn2 = iprot.v();
            struct.setSn2IsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 14:
          if (schemeField.b == 10) {
            struct.quantity = iprot.t();
            struct.setQuantityIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 15:
          if (schemeField.b == 11) {
            struct.ref = iprot.v();
            struct.setRefIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 16:
          if (schemeField.b == 11) {
            struct.uom = iprot.v();
            struct.setUomIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 17:
          if (schemeField.b == 11) {
            struct.serial2 = iprot.v();
            struct.setSerial2IsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        case 18:
          if (schemeField.b == 11) {
            struct.chipParams = iprot.v();
            struct.setChipParamsIsSet(true);
          } else { 
            dts.a(iprot, schemeField.b);
          }
          break;
        // Ids outside 1..18 are passed to dts.a with their type code, the same as a type mismatch
        // on a known id.
        default:
          dts.a(iprot, schemeField.b);
      }
      // Runs after every field, whether or not it was assigned, before the next field header is
      // read.
      iprot.i();
    }

    iprot.g();

    struct.validate();
  }

  /**
   * validate() runs first, so if it throws, nothing has been written to oprot. Fields are then
   * written in id order 1..18. Object fields are written only when they are both non-null and
   * flagged as set.
   */
  public void writeRecord(dto oprot, Record struct) throws dst {
    struct.validate();
    oprot.a(Record.STRUCT_DESC);
    if (struct.udi != null && struct.isSetUdi()) {
      oprot.a(Record.UDI_FIELD_DESC);
      oprot.a(struct.udi);
      oprot.b();
    }
    if (struct.lot != null && struct.isSetLot()) {
      oprot.a(Record.LOT_FIELD_DESC);
      oprot.a(struct.lot);
      oprot.b();
    }
    if (struct.npn != null && struct.isSetNpn()) {
      oprot.a(Record.NPN_FIELD_DESC);
      oprot.a(struct.npn);
      oprot.b();
    }
    if (struct.sn != null && struct.isSetSn()) {
      oprot.a(Record.SN_FIELD_DESC);
      oprot.a(struct.sn);
      oprot.b();
    }
    if (struct.modelNumber != null && struct.isSetModelNumber()) {
      oprot.a(Record.MODEL_NUMBER_FIELD_DESC);
      oprot.a(struct.modelNumber);
      oprot.b();
    }
    if (struct.ipn != null && struct.isSetIpn()) {
      oprot.a(Record.IPN_FIELD_DESC);
      oprot.a(struct.ipn);
      oprot.b();
    }
    if (struct.expDate != null && struct.isSetExpDate()) {
      oprot.a(Record.EXP_DATE_FIELD_DESC);
      oprot.a(struct.expDate);
      oprot.b();
    }
    if (struct.mfnDate != null && struct.isSetMfnDate()) {
      oprot.a(Record.MFN_DATE_FIELD_DESC);
      oprot.a(struct.mfnDate);
      oprot.b();
    }
    if (struct.domainProperties != null && struct.isSetDomainProperties()) {
      oprot.a(Record.DOMAIN_PROPERTIES_FIELD_DESC);
      struct.domainProperties.b(oprot);
      oprot.b();
    }
    // plastic, ic and quantity are primitives and cannot be null, so only their set flags decide
    // whether they are written.
    if (struct.isSetPlastic()) {
      oprot.a(Record.PLASTIC_FIELD_DESC);
      oprot.a(struct.plastic);
      oprot.b();
    }
    if (struct.isSetIc()) {
      oprot.a(Record.IC_FIELD_DESC);
      oprot.a(struct.ic);
      oprot.b();
    }
    if (struct.lot2 != null && struct.isSetLot2()) {
      oprot.a(Record.LOT2_FIELD_DESC);
      oprot.a(struct.lot2);
      oprot.b();
    }
    if (struct.sn2 != null && struct.isSetSn2()) {
      oprot.a(Record.SN2_FIELD_DESC);
      oprot.a(struct.sn2);
      oprot.b();
    }
    if (struct.isSetQuantity()) {
      oprot.a(Record.QUANTITY_FIELD_DESC);
      oprot.a(struct.quantity);
      oprot.b();
    }
    if (struct.ref != null && struct.isSetRef()) {
      oprot.a(Record.REF_FIELD_DESC);
      oprot.a(struct.ref);
      oprot.b();
    }
    if (struct.uom != null && struct.isSetUom()) {
      oprot.a(Record.UOM_FIELD_DESC);
      oprot.a(struct.uom);
      oprot.b();
    }
    if (struct.serial2 != null && struct.isSetSerial2()) {
      oprot.a(Record.SERIAL2_FIELD_DESC);
      oprot.a(struct.serial2);
      oprot.b();
    }
    if (struct.chipParams != null && struct.isSetChipParams()) {
      oprot.a(Record.CHIP_PARAMS_FIELD_DESC);
      oprot.a(struct.chipParams);
      oprot.b();
    }
    oprot.c();
    oprot.a();
  }

}
