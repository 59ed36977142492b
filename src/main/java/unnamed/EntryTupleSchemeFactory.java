/*
 * Hands out a new EntryTupleScheme on every getScheme call, so callers never share a scheme
 * instance.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

    class EntryTupleSchemeFactory
        implements SchemeFactory
    {

        @Override
        public IScheme getScheme() {
            return newTupleScheme();
        }

        public EntryTupleScheme newTupleScheme() {
            return new EntryTupleScheme();
        }
    }
