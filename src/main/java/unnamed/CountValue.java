package unnamed;

/**
 * One int count; zero until assigned, with no bounds enforced.
 */
public class CountValue {
    public int count;
}
