package unnamed;

/**
 * Holds a single ChatSession in a public, non-final field.
 */
public class MucMemberHolder {

    public ChatSession member;


    public MucMemberHolder(final ChatSession member) {
        this.member = member;
    }
}
