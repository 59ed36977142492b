/*
 * Single callback passing a String id together with a list of RoomInfo2.
 */
package unnamed;

import java.util.List;

public interface RoomSearchListener {

  void onGroupLoaded(String id, List<RoomInfo2> roomInfo2List);
}
