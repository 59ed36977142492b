package unnamed;

/**
 * Plain String quadruple; every field starts as null.
 */
public class ImLinkInfo {
    // 键
    public String first;

    // 值
    public String second;

    // 值
    public String third;

    // 值
    public String fourth;
}
