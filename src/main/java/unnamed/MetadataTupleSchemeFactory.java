/*
 * Hands out a new MetadataTupleScheme on every getScheme call, so callers never share a scheme
 * instance.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

    class MetadataTupleSchemeFactory
        implements SchemeFactory
    {

        @Override
        public IScheme getScheme() {
            return newTupleScheme();
        }

        public MetadataTupleScheme newTupleScheme() {
            return new MetadataTupleScheme();
        }
    }
