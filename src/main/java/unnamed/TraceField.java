package unnamed;

import org.apache.thrift.TFieldIdEnum;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The set of fields the trace event may consist of.
 */
public enum TraceField implements TFieldIdEnum {
  /**
   * Ids 1..3 must match the case labels in TraceEventStandardScheme's read switch.
   */
  TS((short)1, "ts"),

  CONTEXT((short)2, "context"),

  SOURCE((short)3, "source");

  private final short thriftId;
  private final String fieldName;

  /**
   * Filled once at class initialisation, keyed by getFieldName(). The three names are distinct, so
   * no entry overwrites another.
   */
  private static final Map<String, TraceField> BY_NAME = new HashMap<String, TraceField>();

  static {
    for (TraceField field : EnumSet.allOf(TraceField.class)) {
      BY_NAME.put(field.getFieldName(), field);
    }
  }

  /**
   * Constructor for the field.
   *
   * @param thriftId  Serialized identifier for the field.
   * @param fieldName Name of the field.
   */
  TraceField(final short thriftId, final String fieldName) {
    this.thriftId = thriftId;
    this.fieldName = fieldName;
  }

  /**
   * Get the serialized identifier for the field.
   */
  @Override
  public short getThriftFieldId() {
    return thriftId;
  }

  /**
   * Get the name of the field.
   */
  public String getFieldName() {
    return fieldName;
  }
}
