package unnamed;

/**
 * Told which conference room borrow record the user tapped in a list.
 */
public interface ClickListener {
    void onClick(RoomAvailability roomAvailability);
}
