package unnamed;

public class QueryMyBookRoomRequest {
    public String key;

    public QueryMyBookRoomRequest(String key) {
        this.key = key;
    }
}
