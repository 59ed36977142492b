/*
 * Wraps one List of ChatMessage entries; the reference stays null until assigned.
 */
package unnamed;

import java.util.List;

public class EntryList {
	public List<ChatMessage> entries;
}
