/*
 * Account detail that also carries two lists: labeled attribute fields and key/value items. Both
 * stay null until their setters run.
 */
package unnamed;

import java.util.ArrayList;

public class ExtendedVcard extends AccountDetail {

	private ArrayList<VcardField> fields;
	private ArrayList<VcardItem> items;

	public ArrayList<VcardField> getFields() {
		return fields;
	}

	public void setFields(ArrayList<VcardField> fields) {
		this.fields = fields;
	}

	public ArrayList<VcardItem> getItems() {
		return items;
	}

	public void setItems(ArrayList<VcardItem> items) {
		this.items = items;
	}

}
