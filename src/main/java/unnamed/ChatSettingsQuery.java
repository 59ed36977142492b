/*
 * Event asking queryChatSettings to fetch one uid's chat setting value.
 */
package unnamed;

public class ChatSettingsQuery
{
    public long uid;
}
