package unnamed;

/**
 * Adds a text payload to the status carried by BaseResult2.
 */
public class TextResult extends BaseResult2 {
    public String text;
}
