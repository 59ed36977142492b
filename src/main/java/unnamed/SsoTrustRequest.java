/*
 * Holds the misId that SsoTrustHandler sends; toString shows it for logging.
 */
package unnamed;

public class SsoTrustRequest {
	public String misId;

	public SsoTrustRequest(String misId) {
		this.misId = misId;
	}

	@Override
	public String toString() {
		return "SsoTrustRequest{misId='" + misId + "'}";
	}
}
