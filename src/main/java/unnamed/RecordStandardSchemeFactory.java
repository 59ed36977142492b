/*
 * Thrift scheme factory returning a fresh RecordStandardScheme from each getScheme call, nothing
 * cached.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

class RecordStandardSchemeFactory implements SchemeFactory {
  @Override
  public IScheme getScheme() {
    return newScheme();
  }

  public RecordStandardScheme newScheme() {
    return new RecordStandardScheme();
  }
}
