package unnamed;

/**
 * Each call returns a new scheme; no instance is cached or shared.
 */
class EntryStandardSchemeFactory
    implements SchemeFactory
{

        @Override
        public Scheme getScheme() {
            return newStandardScheme();
        }

        public EntryStandardScheme newStandardScheme() {
            return new EntryStandardScheme();
        }
    }
