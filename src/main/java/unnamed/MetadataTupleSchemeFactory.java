package unnamed;

    /**
     * Each call returns a new scheme; no instance is cached or shared.
     */
    class MetadataTupleSchemeFactory
        implements SchemeFactory
    {

        @Override
        public Scheme getScheme() {
            return newTupleScheme();
        }

        public MetadataTupleScheme newTupleScheme() {
            return new MetadataTupleScheme();
        }
    }
