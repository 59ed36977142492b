package unnamed;

/**
 * One condition of a stored-event query: an SQL expression whose values are bound as parameters,
 * such as {@code new QueryCondition("TM < ?", "1000")}.
 */
public class QueryCondition {
    final String sql;
    final String[] args;

    public QueryCondition(String sql, String... args) {
        this.sql = sql;
        this.args = args;
    }
}
