/*
 * Three callbacks keyed by a VcardRef: two pass a String-to-Object map and one passes a VcardBase.
 */
package unnamed;

import java.util.Map;

public interface VcardListener {

  void onMapSelected(VcardRef vcardRef, Map<String, Object> objectMap);

  void onVcardSelected(VcardRef vcardRef, VcardBase vcardType);

  void onMapCancelled(VcardRef vcardRef, Map<String, Object> objectMap);
}
