/*
 * Update outcome event pairing a status and update type with an optional vcard.
 */
package unnamed;

public class VcardResult extends BaseResult {

	public VcardUpdateType type;
	public VcardBase info;

	public VcardResult(ResultStatus status, VcardUpdateType type, VcardBase info) {
		this.status = status;
		this.type = type;
		this.info = info;
	}

}
