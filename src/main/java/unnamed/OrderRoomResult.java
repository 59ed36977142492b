package unnamed;

public class OrderRoomResult extends BaseResult {
    public String message;
}
