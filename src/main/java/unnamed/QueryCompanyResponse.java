/*
 * Company lookup result carrying resCode, the company name and a message, posted by
 * onQueryCompanyResult.
 */
package unnamed;

public class QueryCompanyResponse {
    public int resCode;
    public String companyName;
    public String msg;

    @Override
    public String toString() {
        return "QueryCompanyResponse,rescode=" + this.resCode + ",companyName=" + this.companyName + ",msg=" + this.msg;
    }
}
