package unnamed;

/**
 * Wraps one ChatMessage in a field named member.
 */
public class MemberHolder {
    public ChatMessage member;
}
