package unnamed;

import java.util.List;

/**
 * Wraps a ChatMessage list, which is null until assigned.
 */
public class MemberList {
    public List<ChatMessage> members;
}
