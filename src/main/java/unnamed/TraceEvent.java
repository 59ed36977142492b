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
 * Thrift struct of one trace event: when (ts, required), its context and where it came from (field ids in TraceField).
 */
public class TraceEvent implements TBase<TraceEvent, TraceField> {
    public static final TStruct STRUCT_DESC = new TStruct("TraceEvent");
    public static final TField TS_FIELD_DESC = new TField("ts", TType.I64, (short) 1);
    public static final TField CONTEXT_FIELD_DESC = new TField("context", TType.STRING, (short) 2);
    public static final TField SOURCE_FIELD_DESC = new TField("source", TType.I32, (short) 3);

    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();

    static {
        schemes.put(StandardScheme.class, new TraceEventStandardSchemeFactory());
        schemes.put(TupleScheme.class, new TraceEventTupleSchemeFactory());
    }

    public long ts;
    public String context;
    public Origin source;
    private boolean tsIsSet = false;

    public TraceEvent() {
    }

    public TraceEvent(TraceEvent other) {
        this.ts = other.ts;
        this.tsIsSet = other.tsIsSet;
        this.context = other.context;
        this.source = other.source;
    }

    @Override
    public TraceEvent deepCopy() {
        return new TraceEvent(this);
    }

    @Override
    public void clear() {
        this.ts = 0;
        this.tsIsSet = false;
        this.context = null;
        this.source = null;
    }

    public boolean isSetTs() {
        return tsIsSet;
    }

    public void setTsIsSet(boolean value) {
        tsIsSet = value;
    }

    public boolean isSetContext() {
        return this.context != null;
    }

    public void setContextIsSet(boolean value) {
        if (!value) {
            this.context = null;
        }
    }

    public boolean isSetSource() {
        return this.source != null;
    }

    public void setSourceIsSet(boolean value) {
        if (!value) {
            this.source = null;
        }
    }

    @Override
    public TraceField fieldForId(int fieldId) {
        for (TraceField f : TraceField.values()) {
            if (f.getThriftFieldId() == fieldId) {
                return f;
            }
        }
        return null;
    }

    @Override
    public boolean isSet(TraceField field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return isSetTs();
            case 2:
                return isSetContext();
            case 3:
                return isSetSource();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public Object getFieldValue(TraceField field) {
        switch (field.getThriftFieldId()) {
            case 1:
                return ts;
            case 2:
                return context;
            case 3:
                return source;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setFieldValue(TraceField field, Object value) {
        switch (field.getThriftFieldId()) {
            case 1:
                if (value == null) {
                    setTsIsSet(false);
                } else {
                    ts = (Long) value;
                    setTsIsSet(true);
                }
                break;
            case 2:
                context = (String) value;
                break;
            case 3:
                source = (Origin) value;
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
    public int compareTo(TraceEvent other) {
        for (TraceField f : TraceField.values()) {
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
