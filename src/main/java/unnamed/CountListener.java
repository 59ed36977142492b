package unnamed;

/**
 * Single callback reporting a new count for a given id.
 */
public interface CountListener {

  void onCountChanged(int id, int count);
}
