package unnamed;

/**
 * Plain String triple; every field starts as null.
 */
public class ImEmotionInfo {
    // 键
    public String first;

    // 值
    public String second;

    // 值
    public String third;
}
