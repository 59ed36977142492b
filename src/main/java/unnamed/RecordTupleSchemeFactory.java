/*
 * Thrift scheme factory returning a new RecordTupleScheme for every getScheme call, none cached.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

class RecordTupleSchemeFactory implements SchemeFactory {
  @Override
  public IScheme getScheme() {
    return newScheme();
  }

  public RecordTupleScheme newScheme() {
    return new RecordTupleScheme();
  }
}
