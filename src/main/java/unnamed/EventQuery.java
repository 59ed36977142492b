/*
 * Supplies the filters and ordering for the query that picks pending events to upload.
 */
package unnamed;

public interface EventQuery {

    QueryCondition getFilters();

    QueryCondition[] getOrderBy();

}
