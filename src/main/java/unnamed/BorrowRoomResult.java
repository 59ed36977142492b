package unnamed;

public class BorrowRoomResult extends BaseResult {
    public String guid;

    public BorrowRoomResult(ResultStatus resultStatus) {
        status = resultStatus;
    }
}
