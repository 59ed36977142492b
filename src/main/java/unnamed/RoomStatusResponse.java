package unnamed;

import java.util.ArrayList;

public class RoomStatusResponse extends BaseResult {
    public String date;

    public ArrayList<RoomAvailability> rooms;
}
