/*
 * Thrift scheme factory handing out a new TraceEventStandardScheme from every getScheme call;
 * nothing is cached.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

class TraceEventStandardSchemeFactory implements SchemeFactory {
  @Override
  public IScheme getScheme() {
    return newScheme();
  }

  public TraceEventStandardScheme newScheme() {
    return new TraceEventStandardScheme();
  }
}
