/*
 * Delivers searched ChatMessage items with their type and query, and id-to-name maps keyed by a
 * String or long id.
 */
package unnamed;

import java.util.List;
import java.util.Map;

public interface SearchResultListener {

  void onMessagesSearched(List<ChatMessage> items, ChatType type, String query);

  void onStringMapLoaded(String id, Map<Long, String> idNameMap);

  void onMapLoadedFlag(String id, Map<Long, String> idNameMap, boolean status);

  void onMapLoaded(long id, Map<Long, String> idNameMap);
}
