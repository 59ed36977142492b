package unnamed;

public class CancelBorrowResult extends BaseResult {
    public String date;

    public int status2;
}
