/*
 * Thrift scheme factory producing a fresh TraceEventTupleScheme for each getScheme call, with no
 * shared instance.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

class TraceEventTupleSchemeFactory implements SchemeFactory {
  @Override
  public IScheme getScheme() {
    return newScheme();
  }

  public TraceEventTupleScheme newScheme() {
    return new TraceEventTupleScheme();
  }
}
