package unnamed;

public class StatusRequest extends BaseResult {
    public String date;

    public int status2;
}
