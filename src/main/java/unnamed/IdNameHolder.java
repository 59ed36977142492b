package unnamed;

public class IdNameHolder {
    public long id;
    public String name;
}
