package unnamed;

/**
 * The push server asks which of the packages named in the query are installed; AppQueryHandler
 * fills in the result and sends the same packet back.
 */
public class AppQueryRequest implements Packet {
    private String query;
    private String result;

    public String getQuery() {
        return query;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
