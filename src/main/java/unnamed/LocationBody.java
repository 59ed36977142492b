/*
 * Message body for a location: latitude and longitude as doubles, plus a name and image url.
 */
package unnamed;

public class LocationBody implements MessageBody2 {
	public double latitude;
	public double longitude;
	public String name;
	public String imgUrl;

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setName(String name) {
		this.name = name;
	}
}
