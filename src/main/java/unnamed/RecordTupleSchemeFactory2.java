package unnamed;

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    class RecordTupleSchemeFactory2
        implements SchemeFactory
    {

        @Override
        public Scheme getScheme() {
            return newTupleScheme();
        }

        public RecordTupleScheme newTupleScheme() {
            return new RecordTupleScheme();
        }
    }
