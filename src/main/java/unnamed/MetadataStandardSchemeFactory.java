/*
 * Hands out a new MetadataStandardScheme on every getScheme call, so callers never share a scheme
 * instance.
 */
package unnamed;

import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;

class MetadataStandardSchemeFactory
    implements SchemeFactory
{

        @Override
        public IScheme getScheme() {
            return newStandardScheme();
        }

        public MetadataStandardScheme newStandardScheme() {
            return new MetadataStandardScheme();
        }
    }
