/*
 * Message body for an image: a flag for sending the original, a local path, the original size,
 * normal and original urls, a type, a thumbnail url and path, and a group name. Fields are public,
 * and the accessors only read or write them.
 */
package unnamed;

public class ImageBody2 implements MessageBody2 {
	public boolean isSendOriginImage;
	public String localPath;
	public int originSize;
	public String normalUrl;
	public String originUrl;
	public String type;

	public String thumbnailUrl;
	public String thumbnailPath;
	public String groupName;

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getGroupName() {
		return groupName;
	}
	
	
	public void setThumbnailPath(String thumbnailPath) {
		this.thumbnailPath = thumbnailPath;
	}
	
	/**
	 * Setter name drops the is prefix of the field it writes.
	 */
	public void setSendOriginImage(boolean isSendOriginImage) {
		this.isSendOriginImage = isSendOriginImage;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}
	public String getNormalUrl() {
		return normalUrl;
	}

	public void setNormalUrl(String normalUrl) {
		this.normalUrl = normalUrl;
	}

	public String getOriginUrl() {
		return originUrl;
	}

	public void setOriginUrl(String originUrl) {
		this.originUrl = originUrl;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
