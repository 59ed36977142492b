/*
 * Plain record of one message in a meeting; every field is public and unchecked, so callers fill
 * and read it directly.
 */
package com.sankuai.xm.meetingsdk.model;

public class MessageInfo {
    ///< meeting ID
    public int vlid;
    ///< sender
	public long fromUid;
	public long cts;
    ///< unique ID of this message
    public String msgUuid;
    ///< sender name
    public String fromName;
    ///< message content
    public Object message;

    @Override
    public String toString() {
        // message is typed Object, so this prints whatever its own toString gives, or null when it
        // is unset.
        return "MessageInfo{" +
                "vlid=" + vlid +
                ", fromUid=" + fromUid +
                ", cts=" + cts +
                ", msgUuid='" + msgUuid + '\'' +
                ", fromName='" + fromName + '\'' +
                ", message=" + message +
                '}';
    }
}
