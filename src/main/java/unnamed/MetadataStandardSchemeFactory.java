package unnamed;

/**
 * Each call returns a new scheme; no instance is cached or shared.
 */
class MetadataStandardSchemeFactory
    implements SchemeFactory
{

        @Override
        public Scheme getScheme() {
            return newStandardScheme();
        }

        public MetadataStandardScheme newStandardScheme() {
            return new MetadataStandardScheme();
        }
    }
