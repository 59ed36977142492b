package unnamed;

/**
 * Actions carry an int id, and text actions and edits also carry a uuid.
 */
public interface ConnectionStateListener {

  void onToggle(boolean flag);

  void onAction(int id);

  void onTextAction(int id, String uuid);

  void onActionResult(int id, int code);

  void onEdit(int length, String uuid);

   void onStart();

   void onStop();

}
