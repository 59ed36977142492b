package unnamed;

public class NamedSchedule {
    public String name;
    public ChatType schedule;

    /**
     * Stores both references as passed, with no copying or null checks.
     */
    public NamedSchedule(String name, ChatType schedule) {
        this.name = name;
        this.schedule = schedule;
    }
}
