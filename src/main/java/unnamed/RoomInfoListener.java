/*
 * Single callback passing an int id, a list of Integer ids and a RoomInfo2 list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public interface RoomInfoListener {

  void onBatchLoaded(int id, List<Integer> idList, ArrayList<RoomInfo2> roomInfo3List);

}
