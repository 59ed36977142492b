/*
 * Writes its fields into the shared parameter map sent with each upload.
 */
package unnamed;

import java.util.Map;

public interface InfoProvider {

    void fillInfo(Map<String, Object> params);

}
