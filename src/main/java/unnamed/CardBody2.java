package unnamed;

public class CardBody2 implements MessageBody2 {
    public String name;
    public String type;
    public String category;
}
