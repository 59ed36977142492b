package unnamed;

public class BookingRequest extends BaseResult {
    public String guid;

    public BookingRequest(ResultStatus resultStatus) {
        status = resultStatus;
    }
}
