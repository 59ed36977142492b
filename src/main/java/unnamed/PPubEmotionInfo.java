/*
 * Carries an emotion reference as three strings: category, type and name. Callers set them
 * directly; marshall then writes them after the uri in that order, and unmarshall reads them back
 * in the same order.
 */
package unnamed;

public class PPubEmotionInfo extends ProtoPacket {
	// 表情类别
	public String category;
	// 表情类型
	public String type;
	// 名称
	public String name;

	@Override
	public byte[] marshall() {
		setUri(26869791);
		pushString16(category);
		pushString16(type);
		pushString16(name);
		return super.marshall();
	}

	@Override
	public void unmarshall(byte[] bytes) {
		super.unmarshall(bytes);
		category = popString16();
		type = popString16();
		name = popString16();
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PPubEmotionInfo{");
		sb.append("category='").append(category).append('\'');
		sb.append(", type='").append(type).append('\'');
		sb.append(", name='").append(name).append('\'');
		sb.append('}');
		return sb.toString();
	}
}
