/*
 * Field-less event that makes AccountController call QueryCompanyTask.
 */
package unnamed;

public class QueryCompanyRequest {
    public QueryCompanyRequest(){
    }

    @Override
    public String toString() {
        return "QueryCompanyRequest";
    }
}
