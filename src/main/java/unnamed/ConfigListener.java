package unnamed;

import java.util.ArrayList;

/**
 * Mixes per-id info, config entry lists, DataMessage events and bare codes.
 */
public interface ConfigListener {

  void onInfo(int id, String peerName, String nickName, String email);

  void onListLoaded(int id, ArrayList<ConfigItem> entries);

  void onEvent(DataMessage message);

  void onCode(int id);
}
