package unnamed;

/**
 * Single callback reporting a new count for a given id.
 */
public interface CreateRoomListener {

  void onCountChanged(int id, int count);
}
