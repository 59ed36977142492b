package unnamed;

public class ErrorInfo4 {
    public int code;
    public String message;
}
