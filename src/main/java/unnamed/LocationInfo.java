/*
 * Holds a location's latitude and longitude as doubles, plus its name, address and image URL.
 */
package unnamed;

public class LocationInfo {
    public double latitude;
    public double longitude;
    public String name;
    public String address;
    public String imageUrl;
}
