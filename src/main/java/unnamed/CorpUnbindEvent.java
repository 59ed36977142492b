package unnamed;

/**
 * Posted by LoginController when the account leaves its company; the managers drop the company's data.
 */
public class CorpUnbindEvent {
}
