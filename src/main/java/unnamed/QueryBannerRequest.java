/*
 * One boolean flag for a banner query, which is false unless set.
 */
package unnamed;

public class QueryBannerRequest {
	public boolean flag;
}
