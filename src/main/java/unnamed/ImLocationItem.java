package unnamed;

/**
 * Both coordinates start at 0.0, which is also a valid position.
 */
public class ImLocationItem {
    // 纬度
    public double latitude;
    // 经度
    public double longitude;
    // 位置名称
    public String name;
    // 位置详细地址
    public String address;
}
