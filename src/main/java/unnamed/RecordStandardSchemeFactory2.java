package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

/**
 * Each call returns a new scheme; no instance is cached or shared.
 */
class RecordStandardSchemeFactory2
        implements SchemeFactory
    {

        @Override
        public IScheme getScheme() {
            return newStandardScheme();
        }

        public RecordStandardScheme2 newStandardScheme() {
            return new RecordStandardScheme2();
        }
    }
