package unnamed;

/**
 * Posted by LoginController when the account joins a company; the managers load its data.
 */
public class CorpBindEvent {
}
