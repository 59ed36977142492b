package unnamed;

/**
 * The body of a public-account location message (type 9): coordinates in degrees, the place name
 * and a map image.
 */
public class CoordBody {
    public double latitude = 0;
    public double longitude = 0;
    public String name = "";
    public String imgUrl = "";
}
