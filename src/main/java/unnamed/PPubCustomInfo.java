/*
 * Carries a templated message of five strings (template name, title, content, link name and link),
 * written after the uri is set and read back in the same order. All fields are public and there is
 * no constructor logic, so callers fill them directly before marshall.
 */
package unnamed;

public class PPubCustomInfo extends ProtoPacket {
	// templateName
	public String templateName;
	// contentTitle
	public String contentTitle;
	// content
	public String content;
	// linkName
	public String linkName;
	// link
	public String link;

	@Override
	public byte[] marshall() {
		setUri(26869793);
		pushString16(templateName);
		pushString16(contentTitle);
		pushString16(content);
		pushString16(linkName);
		pushString16(link);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		templateName = popString16();
		contentTitle = popString16();
		content = popString16();
		linkName = popString16();
		link = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubCustomInfo{");
		sb.append("templateName='").append(templateName).append('\'');
		sb.append(", contentTitle='").append(contentTitle).append('\'');
		sb.append(", content='").append(content).append('\'');
		sb.append(", linkName='").append(linkName).append('\'');
		// A null field appends as the text null, which gives link='null'.
		sb.append(", link='").append(link).append('\'');
		sb.append('}');
		return sb.toString();
	}

}
