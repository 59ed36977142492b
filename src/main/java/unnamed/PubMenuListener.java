package unnamed;

import java.util.ArrayList;

/**
 * onTimeList passes a PubMenuItem list along with an id and a time.
 */
public interface PubMenuListener {

  void onTime(int id, long ts);

  void onTimeList(int id, long time, ArrayList<PubMenuItem> items);
}
