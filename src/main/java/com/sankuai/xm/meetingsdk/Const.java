/*
 * Groups the SDK's numeric codes into nested holder classes by topic: call status, leave reasons,
 * meeting roles and statuses, room lock mode, style and type, results of sending a message, and
 * which streams to accept. Most holders are final classes that hold only constants. CallStatus and
 * SetRecvStreamConst can also be instantiated, and each keeps the Const passed to it in outer.
 */
package com.sankuai.xm.meetingsdk;

/**
 * 存放SDK的通用常量
 *
 */
public final class Const
{
    /**
     * Codes run 1, 3, 2 in declaration order, so comparing values by size does not follow that
     * order.
     */
    public static class CallStatus
    {
        /**
         * 空闲状态
         */
        public static final byte IDLE    = 1;
        /**
         * 响铃
         */
        public static final byte RINGING = 3;
        /**
         * 接通
         */
        public static final byte OFFHOOK = 2;

        final Const outer;

        /**
         * A Const instance must be supplied, because this is the only constructor; it is stored in
         * outer.
         */
        public CallStatus(Const owner)
        {
            outer = owner;
        }
    }

    public static final class LeaveReason
    {
        /**
         * Leave reasons start at 1, so 0 matches no reason here.
         */
        public static final int MNET_LEAVE_REASON_USER    = 1;
        public static final int MNET_LEAVE_REASON_NET     = 2;
    }

    public static final class MeetingRoler
    {
        /**
         * Role codes 0 to 3 are shorts, the same type Current uses to store its role.
         */
        public static final short MEETING_ROLER_AUDIENCE            = 0;
        public static final short MEETING_ROLER_HOST                = 1;
        public static final short MEETING_ROLER_VIP                 = 2;
        public static final short MEETING_ROLER_FREE                = 3;
    }

    public static final class MeetingStatus
    {
        /**
         * The codes leave gaps at 4, 8, 10 and 12, so a value in a gap matches no constant here.
         */
        public static final int  MEETING_STATUS_IDLE                = 0;
        public static final int  MEETING_STATUS_JOINING             = 1;
        public static final int  MEETING_STATUS_JOIN_FAILED         = 2;
        public static final int  MEETING_STATUS_JOINED              = 3;
        public static final int  MEETING_STATUS_SESS_JOIING         = 5;
        public static final int  MEETING_STATUS_SESS_JOIN_FAILED    = 6;
        public static final int  MEETING_STATUS_SESS_JOINED         = 7;
        public static final int  MEETING_STATUS_LEAVING             = 9;
        public static final int  MEETING_STATUS_INVALID_PASSWORD    = 11;
        public static final int  MEETING_STATUS_REJECT              = 13;
    }

    public static final class RoomMode
    {
        /**
         * Lock modes, styles and types each start at 0.
         */
        public static final int  ROOM_LIMITMODE_FREE    = 0;
        public static final int  ROOM_LIMITMODE_PASSWD  = 1;
        public static final int  ROOM_LIMITMODE_LOCKED  = 2;
    }

    public static final class RoomStyle
    {
        public static final int  ROOM_STYLE_FREE        = 0;
        public static final int  ROOM_STYLE_MEETTING    = 1;
    }

    public static final class RoomType
    {
        public static final int  ROOM_TYPE_NOMAL        = 0;
        public static final int  ROOM_TYPE_OFFICIAL     = 1;
    }

    public static final class SendVLMessageStatus
    {
        /**
         * Only 0 is success; codes 1 to 3 each name a different failure.
         */
        public static final short RES_SUCCESS           = 0;
        public static final short RES_FAIL              = 1;
        public static final short RES_INVALID_PARAMS    = 2;
        public static final short RES_INVALID_STATUS    = 3;

    }

    /**
     * The codes act as two bits: 1 refuses audio and 2 refuses video, so REJ_ALL, 3, equals
     * REJ_AUDIO | REJ_VIDEO, and RECV_ALL, 0, sets neither bit.
     */
    public static class SetRecvStreamConst
    {
        //接收音视频
        public static final byte RECV_ALL         = 0;
        //拒绝接收音频，但接收视频
        public static final byte REJ_AUDIO        = 1;
        //拒绝接收视频，但接收音频
        public static final byte REJ_VIDEO        = 2;
        //拒绝接收音频和视频
        public static final byte REJ_ALL          = 3;

        final Const outer;

        public SetRecvStreamConst(Const owner)
        {
            outer = owner;
        }
    }
}
