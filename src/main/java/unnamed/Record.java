package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;

import java.util.HashMap;
import java.util.Map;

/**
 * Thrift struct of one record (ids 1..18); RecordStandardScheme and RecordTupleScheme do the encoding.
 */
public class Record implements TBase<Record, Record._Fields> {
    public static final TStruct STRUCT_DESC = new TStruct("Record");
    public static final TField UDI_FIELD_DESC = new TField("udi", TType.STRING, (short) 1);
    public static final TField LOT_FIELD_DESC = new TField("lot", TType.STRING, (short) 2);
    public static final TField NPN_FIELD_DESC = new TField("npn", TType.STRING, (short) 3);
    public static final TField SN_FIELD_DESC = new TField("sn", TType.STRING, (short) 4);
    public static final TField MODEL_NUMBER_FIELD_DESC = new TField("modelNumber", TType.STRING, (short) 5);
    public static final TField IPN_FIELD_DESC = new TField("ipn", TType.STRING, (short) 6);
    public static final TField EXP_DATE_FIELD_DESC = new TField("expDate", TType.STRING, (short) 7);
    public static final TField MFN_DATE_FIELD_DESC = new TField("mfnDate", TType.STRING, (short) 8);
    public static final TField DOMAIN_PROPERTIES_FIELD_DESC = new TField("domainProperties", TType.STRUCT, (short) 9);
    public static final TField PLASTIC_FIELD_DESC = new TField("plastic", TType.BOOL, (short) 10);
    public static final TField IC_FIELD_DESC = new TField("ic", TType.BOOL, (short) 11);
    public static final TField LOT2_FIELD_DESC = new TField("lot2", TType.STRING, (short) 12);
    public static final TField SN2_FIELD_DESC = new TField("sn2", TType.STRING, (short) 13);
    public static final TField QUANTITY_FIELD_DESC = new TField("quantity", TType.I64, (short) 14);
    public static final TField REF_FIELD_DESC = new TField("ref", TType.STRING, (short) 15);
    public static final TField UOM_FIELD_DESC = new TField("uom", TType.STRING, (short) 16);
    public static final TField SERIAL2_FIELD_DESC = new TField("serial2", TType.STRING, (short) 17);
    public static final TField CHIP_PARAMS_FIELD_DESC = new TField("chipParams", TType.STRING, (short) 18);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new RecordStandardSchemeFactory());
        schemes.put(TupleScheme.class, new RecordTupleSchemeFactory());
    }

    public String udi;
    public String lot;
    public String npn;
    public String sn;
    public String modelNumber;
    public String ipn;
    public String expDate;
    public String mfnDate;
    public DomainProperties domainProperties;
    public boolean plastic;
    public boolean ic;
    public String lot2;
    public String sn2;
    public long quantity;
    public String ref;
    public String uom;
    public String serial2;
    public String chipParams;
    private boolean plasticIsSet = false;
    private boolean icIsSet = false;
    private boolean quantityIsSet = false;

    public enum _Fields implements TFieldIdEnum {
        UDI((short) 1, "udi"),
        LOT((short) 2, "lot"),
        NPN((short) 3, "npn"),
        SN((short) 4, "sn"),
        MODEL_NUMBER((short) 5, "modelNumber"),
        IPN((short) 6, "ipn"),
        EXP_DATE((short) 7, "expDate"),
        MFN_DATE((short) 8, "mfnDate"),
        DOMAIN_PROPERTIES((short) 9, "domainProperties"),
        PLASTIC((short) 10, "plastic"),
        IC((short) 11, "ic"),
        LOT2((short) 12, "lot2"),
        SN2((short) 13, "sn2"),
        QUANTITY((short) 14, "quantity"),
        REF((short) 15, "ref"),
        UOM((short) 16, "uom"),
        SERIAL2((short) 17, "serial2"),
        CHIP_PARAMS((short) 18, "chipParams");

        private final short thriftId;
        private final String fieldName;

        _Fields(short thriftId, String fieldName) {
            this.thriftId = thriftId;
            this.fieldName = fieldName;
        }

        @Override
        public short getThriftFieldId() {
            return thriftId;
        }

        @Override
        public String getFieldName() {
            return fieldName;
        }
    }

    public Record() {
    }

    public Record(Record other) {
        this.udi = other.udi;
        this.lot = other.lot;
        this.npn = other.npn;
        this.sn = other.sn;
        this.modelNumber = other.modelNumber;
        this.ipn = other.ipn;
        this.expDate = other.expDate;
        this.mfnDate = other.mfnDate;
        if (other.domainProperties != null) {
            this.domainProperties = other.domainProperties.deepCopy();
        }
        this.plastic = other.plastic;
        this.plasticIsSet = other.plasticIsSet;
        this.ic = other.ic;
        this.icIsSet = other.icIsSet;
        this.lot2 = other.lot2;
        this.sn2 = other.sn2;
        this.quantity = other.quantity;
        this.quantityIsSet = other.quantityIsSet;
        this.ref = other.ref;
        this.uom = other.uom;
        this.serial2 = other.serial2;
        this.chipParams = other.chipParams;
    }

    @Override
    public Record deepCopy() {
        return new Record(this);
    }

    @Override
    public void clear() {
        this.udi = null;
        this.lot = null;
        this.npn = null;
        this.sn = null;
        this.modelNumber = null;
        this.ipn = null;
        this.expDate = null;
        this.mfnDate = null;
        this.domainProperties = null;
        this.plastic = false;
        this.plasticIsSet = false;
        this.ic = false;
        this.icIsSet = false;
        this.lot2 = null;
        this.sn2 = null;
        this.quantity = 0;
        this.quantityIsSet = false;
        this.ref = null;
        this.uom = null;
        this.serial2 = null;
        this.chipParams = null;
    }

    public boolean isSetUdi() {
        return this.udi != null;
    }

    public void setUdiIsSet(boolean value) {
        if (!value) {
            this.udi = null;
        }
    }

    public boolean isSetLot() {
        return this.lot != null;
    }

    public void setLotIsSet(boolean value) {
        if (!value) {
            this.lot = null;
        }
    }

    public boolean isSetNpn() {
        return this.npn != null;
    }

    public void setNpnIsSet(boolean value) {
        if (!value) {
            this.npn = null;
        }
    }

    public boolean isSetSn() {
        return this.sn != null;
    }

    public void setSnIsSet(boolean value) {
        if (!value) {
            this.sn = null;
        }
    }

    public boolean isSetModelNumber() {
        return this.modelNumber != null;
    }

    public void setModelNumberIsSet(boolean value) {
        if (!value) {
            this.modelNumber = null;
        }
    }

    public boolean isSetIpn() {
        return this.ipn != null;
    }

    public void setIpnIsSet(boolean value) {
        if (!value) {
            this.ipn = null;
        }
    }

    public boolean isSetExpDate() {
        return this.expDate != null;
    }

    public void setExpDateIsSet(boolean value) {
        if (!value) {
            this.expDate = null;
        }
    }

    public boolean isSetMfnDate() {
        return this.mfnDate != null;
    }

    public void setMfnDateIsSet(boolean value) {
        if (!value) {
            this.mfnDate = null;
        }
    }

    public boolean isSetDomainProperties() {
        return this.domainProperties != null;
    }

    public void setDomainPropertiesIsSet(boolean value) {
        if (!value) {
            this.domainProperties = null;
        }
    }

    public boolean isSetPlastic() {
        return plasticIsSet;
    }

    public void setPlasticIsSet(boolean value) {
        plasticIsSet = value;
    }

    public boolean isSetIc() {
        return icIsSet;
    }

    public void setIcIsSet(boolean value) {
        icIsSet = value;
    }

    public boolean isSetLot2() {
        return this.lot2 != null;
    }

    public void setLot2IsSet(boolean value) {
        if (!value) {
            this.lot2 = null;
        }
    }

    public boolean isSetSn2() {
        return this.sn2 != null;
    }

    public void setSn2IsSet(boolean value) {
        if (!value) {
            this.sn2 = null;
        }
    }

    public boolean isSetQuantity() {
        return quantityIsSet;
    }

    public void setQuantityIsSet(boolean value) {
        quantityIsSet = value;
    }

    public boolean isSetRef() {
        return this.ref != null;
    }

    public void setRefIsSet(boolean value) {
        if (!value) {
            this.ref = null;
        }
    }

    public boolean isSetUom() {
        return this.uom != null;
    }

    public void setUomIsSet(boolean value) {
        if (!value) {
            this.uom = null;
        }
    }

    public boolean isSetSerial2() {
        return this.serial2 != null;
    }

    public void setSerial2IsSet(boolean value) {
        if (!value) {
            this.serial2 = null;
        }
    }

    public boolean isSetChipParams() {
        return this.chipParams != null;
    }

    public void setChipParamsIsSet(boolean value) {
        if (!value) {
            this.chipParams = null;
        }
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        for (_Fields f : _Fields.values()) {
            if (f.getThriftFieldId() == fieldId) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(_Fields field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return isSetUdi();
            case 2:
                return isSetLot();
            case 3:
                return isSetNpn();
            case 4:
                return isSetSn();
            case 5:
                return isSetModelNumber();
            case 6:
                return isSetIpn();
            case 7:
                return isSetExpDate();
            case 8:
                return isSetMfnDate();
            case 9:
                return isSetDomainProperties();
            case 10:
                return isSetPlastic();
            case 11:
                return isSetIc();
            case 12:
                return isSetLot2();
            case 13:
                return isSetSn2();
            case 14:
                return isSetQuantity();
            case 15:
                return isSetRef();
            case 16:
                return isSetUom();
            case 17:
                return isSetSerial2();
            case 18:
                return isSetChipParams();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(_Fields field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return udi;
            case 2:
                return lot;
            case 3:
                return npn;
            case 4:
                return sn;
            case 5:
                return modelNumber;
            case 6:
                return ipn;
            case 7:
                return expDate;
            case 8:
                return mfnDate;
            case 9:
                return domainProperties;
            case 10:
                return plastic;
            case 11:
                return ic;
            case 12:
                return lot2;
            case 13:
                return sn2;
            case 14:
                return quantity;
            case 15:
                return ref;
            case 16:
                return uom;
            case 17:
                return serial2;
            case 18:
                return chipParams;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(_Fields field, Object value) {
        switch (field.getThriftFieldId()) {
            case 1:
                udi = (String) value;
                break;
            case 2:
                lot = (String) value;
                break;
            case 3:
                npn = (String) value;
                break;
            case 4:
                sn = (String) value;
                break;
            case 5:
                modelNumber = (String) value;
                break;
            case 6:
                ipn = (String) value;
                break;
            case 7:
                expDate = (String) value;
                break;
            case 8:
                mfnDate = (String) value;
                break;
            case 9:
                domainProperties = (DomainProperties) value;
                break;
            case 10:
                if (value == null) {
                    setPlasticIsSet(false);
                } else {
                    plastic = (Boolean) value;
                    setPlasticIsSet(true);
                }
                break;
            case 11:
                if (value == null) {
                    setIcIsSet(false);
                } else {
                    ic = (Boolean) value;
                    setIcIsSet(true);
                }
                break;
            case 12:
                lot2 = (String) value;
                break;
            case 13:
                sn2 = (String) value;
                break;
            case 14:
                if (value == null) {
                    setQuantityIsSet(false);
                } else {
                    quantity = (Long) value;
                    setQuantityIsSet(true);
                }
                break;
            case 15:
                ref = (String) value;
                break;
            case 16:
                uom = (String) value;
                break;
            case 17:
                serial2 = (String) value;
                break;
            case 18:
                chipParams = (String) value;
                break;
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Orders by each field in id order: unset before set, then by value where the value is
     * comparable.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int compareTo(Record other) {
        for (_Fields f : _Fields.values()) {
            int c = Boolean.valueOf(isSet(f)).compareTo(other.isSet(f));
            if (c != 0) {
                return c;
            }
            Object a = getFieldValue(f);
            Object b = other.getFieldValue(f);
            if (isSet(f) && a instanceof Comparable) {
                c = ((Comparable) a).compareTo(b);
                if (c != 0) {
                    return c;
                }
            }
        }
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Required fields of primitive type are checked by the schemes, which see whether they
     * arrived; this struct has no other required fields.
     */
    public void validate() throws TException {
    }
}
