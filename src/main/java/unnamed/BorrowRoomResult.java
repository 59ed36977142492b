package unnamed;

public class BorrowRoomResult extends BaseResult {
    public String message;

    public BorrowRoomResult(ResultStatus resultStatus) {
        status = resultStatus;
    }
}
