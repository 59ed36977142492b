package unnamed;

/**
 * Single callback reporting the result code of a room creation and the new room's id.
 */
public interface CreateRoomListener {

  void onCreateRoomResult(int code, int roomId);
}
