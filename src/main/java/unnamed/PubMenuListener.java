package unnamed;

import java.util.ArrayList;

/**
 * onMenuList passes a PubMenuItem list along with a status and a menu id.
 */
public interface PubMenuListener {

  void onMenuClickResult(int status, long menuId);

  void onMenuList(int status, long menuId, ArrayList<PubMenuItem> items);
}
