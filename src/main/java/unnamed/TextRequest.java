package unnamed;

/**
 * BaseResult carrying one text field, null until assigned.
 */
public class TextRequest extends BaseResult{
	public String text;
}
