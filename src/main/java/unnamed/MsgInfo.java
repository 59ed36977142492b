/*
 * Holds one chat message with its ids, stamps, direction, status, text and reserve slots. Most
 * fields mirror the msg_info and grp_msg_info columns; seqId, category and flag are in neither
 * table, and groupName is in grp_msg_info only. ChatService reads the latest one for a chat and
 * converts it to a ChatListInfo row. copy makes a detached instance and toString prints every
 * field.
 */
package unnamed;

public class MsgInfo {
    /**
     * No initializer, but as a field it still starts at 0.
     */
    public long seqId;
    public short peerAppid = 0;
    public int category = 0;
    public int msgtype = 0;             /* 消息类型 */
    public long msgId = 0;              /* 消息id */
    /**
     * msg_info indexes it with peerAppid, grp_msg_info indexes it on its own, and both tables also
     * index it with sstamp.
     */
    public long slId = 0;               /* slid */
    /**
     * Both message tables index this column.
     */
    public long sender = 0;             /* sender id */
    public long recver = 0;             /* receiver id */
    public long sstamp = 0;
    public int dir = 0;                 /* 消息方向 */
    public int msgStatus = 0;           /* 消息状态 */
    public int fileStatus = 0;
    public String fromName = "";
    public String groupName = "";
    /**
     * Both message tables hold a unique index on this column, so a uuid can be stored only once
     * per table.
     */
    public String msgUuid = "";
    public String extension = "";
    public String content = "";
    public String content_reserve1 = "";
    public String content_reserve2 = "";
    public String content_reserve3 = "";
    public String reserve_string1 = "";
    public String reserve_string2 = "";
    public String reserve_string3 = "";
    public long reserve64_1 = 0;
    public long reserve64_2 = 0;
    public long reserve64_3 = 0;
    public long reserve64_4 = 0;
    public long reserve64_5 = 0;
    public int reserve32_1 = 0;
    public int reserve32_2 = 0;
    public int reserve32_3 = 0;
    public int reserve32_4 = 0;
    public int reserve32_5 = 0;
    public int flag = 0;

    @Override
    public Object clone() {

        // Goes through copy(), so seqId and flag come back at 0 in the clone, and Cloneable is not
        // needed.
        return this.copy();
    }
    @Override
    public String toString() {
        // Unlike ChatListInfo.toString, every field is printed, seqId and flag included; 64 is
        // only the builder's starting capacity.
        final StringBuilder sb = new StringBuilder(64);
        sb.append("MsgInfo{");
        sb.append("peerAppid=").append(peerAppid);
        sb.append(", category=").append(category);
        sb.append(", msgtype=").append(msgtype);     /* 消息类型 */
        sb.append(", msgId=").append(msgId);       /* 消息id */
        sb.append(", slId=").append(slId);        /* slid */
        sb.append(", sender=").append(sender);      /* sender id */
        sb.append(", recver=").append(recver);      /* receiver id */
        sb.append(", sstamp=").append(sstamp);
        sb.append(", dir=").append(dir);         /* 消息方向 */
        sb.append(", msgStatus=").append(msgStatus);    /* 消息状态 */
        sb.append(", fileStatus=").append(fileStatus);
        sb.append(", fromName='").append(fromName).append('\'');
        sb.append(", groupName='").append(groupName).append('\'');
        sb.append(", msgUuid='").append(msgUuid).append('\'');
        sb.append(", extension='").append(extension).append('\'');
        sb.append(", content='").append(content).append('\'');
        sb.append(", content_reserve1='").append(content_reserve1).append('\'');
        sb.append(", content_reserve2='").append(content_reserve2).append('\'');
        sb.append(", content_reserve3='").append(content_reserve3).append('\'');
        sb.append(", reserve_string1='").append(reserve_string1).append('\'');
        sb.append(", reserve_string2='").append(reserve_string2).append('\'');
        sb.append(", reserve_string3='").append(reserve_string3).append('\'');
        sb.append(", reserve64_1=").append(reserve64_1);
        sb.append(", reserve64_2=").append(reserve64_2);
        sb.append(", reserve64_3=").append(reserve64_3);
        sb.append(", reserve64_4=").append(reserve64_4);
        sb.append(", reserve64_5=").append(reserve64_5);
        sb.append(", reserve32_1=").append(reserve32_1);
        sb.append(", reserve32_2=").append(reserve32_2);
        sb.append(", reserve32_3=").append(reserve32_3);
        sb.append(", reserve32_4=").append(reserve32_4);
        sb.append(", reserve32_5=").append(reserve32_5);
        sb.append(", seqId=").append(seqId);
        sb.append(", flag=").append(flag);
        sb.append('}');
        return sb.toString();
    }


    // 不复制 seqId 与 flag
    public MsgInfo copy() {
        // All fields are primitives or immutable Strings, so the copy shares no mutable state with
        // this object.
        MsgInfo info = new MsgInfo();
        info.peerAppid = peerAppid;
        info.category = category;
        info.msgtype = msgtype;
        info.msgId = msgId;
        info.slId = slId;
        info.sender = sender;
        info.recver = recver;
        info.sstamp = sstamp;
        info.dir = dir;
        info.msgStatus = msgStatus;
        info.fileStatus = fileStatus;
        info.fromName = fromName;
        info.groupName = groupName;
        info.msgUuid = msgUuid;
        info.extension = extension;
        info.content = content;
        info.content_reserve1 = content_reserve1;
        info.content_reserve2 = content_reserve2;
        info.content_reserve3 = content_reserve3;
        info.reserve_string1 = reserve_string1;
        info.reserve_string2 = reserve_string2;
        info.reserve_string3 = reserve_string3;
        // reserve32_1 is set after the others; each field is assigned once, so the order has no
        // effect.
        info.reserve32_2 = reserve32_2;
        info.reserve32_3 = reserve32_3;
        info.reserve32_4 = reserve32_4;
        info.reserve32_5 = reserve32_5;
        info.reserve32_1 = reserve32_1;
        info.reserve64_1 = reserve64_1;
        info.reserve64_2 = reserve64_2;
        info.reserve64_3 = reserve64_3;
        info.reserve64_4 = reserve64_4;
        info.reserve64_5 = reserve64_5;
        return info;
    }
}
