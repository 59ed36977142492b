package unnamed;

public class CancelDownloadRequest {
    public String name;
    public ChatType schedule;

    /**
     * Stores both references as passed, with no copying or null checks.
     */
    public CancelDownloadRequest(String name, ChatType schedule) {
        this.name = name;
        this.schedule = schedule;
    }
}
