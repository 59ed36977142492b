package unnamed;

import org.apache.thrift.TBase;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * The domain properties of a Record (field 9). The files name none of its fields, so it is written as an empty
 * struct and, on reading, every field that arrives is skipped.
 */
public class DomainProperties implements TBase<DomainProperties, DomainProperties._Fields> {
    public static final TStruct STRUCT_DESC = new TStruct("DomainProperties");

    public enum _Fields implements TFieldIdEnum {
        ;

        @Override
        public short getThriftFieldId() {
            return 0;
        }

        @Override
        public String getFieldName() {
            return null;
        }
    }

    @Override
    public DomainProperties deepCopy() {
        return new DomainProperties();
    }

    @Override
    public void clear() {
    }

    @Override
    public _Fields fieldForId(int fieldId) {
        return null;
    }

    @Override
    public boolean isSet(_Fields field) {
        throw new IllegalArgumentException();
    }

    @Override
    public Object getFieldValue(_Fields field) {
        throw new IllegalArgumentException();
    }

    @Override
    public void setFieldValue(_Fields field, Object value) {
        throw new IllegalArgumentException();
    }

    @Override
    public int compareTo(DomainProperties other) {
        return 0;
    }

    @Override
    public void read(TProtocol iprot) throws TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == TType.STOP) {
                break;
            }
            TProtocolUtil.skip(iprot, field.type);
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }

    @Override
    public void write(TProtocol oprot) throws TException {
        oprot.writeStructBegin(STRUCT_DESC);
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }
}
