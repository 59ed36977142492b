package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    class RecordTupleSchemeFactory2
        implements SchemeFactory
    {

        @Override
        public IScheme getScheme() {
            return newTupleScheme();
        }

        public RecordTupleScheme2 newTupleScheme() {
            return new RecordTupleScheme2();
        }
    }
