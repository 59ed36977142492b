package unnamed;

/**
 * Each call returns a new scheme; no instance is cached or shared.
 */
class RecordStandardSchemeFactory2
        implements SchemeFactory
    {

        @Override
        public Scheme getScheme() {
            return newStandardScheme();
        }

        public RecordStandardScheme2 newStandardScheme() {
            return new RecordStandardScheme2();
        }
    }
