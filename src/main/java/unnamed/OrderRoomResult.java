package unnamed;

public class OrderRoomResult extends BaseResult {
    public String entryId;
}
