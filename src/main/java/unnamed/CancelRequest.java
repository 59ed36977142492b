package unnamed;

public class CancelRequest extends BaseResult {
    public String entryId;
}
