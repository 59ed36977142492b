/*
 * One callback delivers RoomInfo2 objects and the other Integer ids, each with an int id.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface RoomQueryListener {

  void onItemsLoaded(int id, ArrayList<RoomInfo2> roomInfo2List);

  void onIdsLoaded(int id, List<Integer> roomInfo3List);
}
