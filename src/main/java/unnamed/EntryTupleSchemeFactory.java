package unnamed;

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    class EntryTupleSchemeFactory
        implements SchemeFactory
    {

        @Override
        public Scheme getScheme() {
            return newTupleScheme();
        }

        public EntryTupleScheme newTupleScheme() {
            return new EntryTupleScheme();
        }
    }
