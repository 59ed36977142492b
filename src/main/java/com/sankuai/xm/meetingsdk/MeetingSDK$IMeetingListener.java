package com.sankuai.xm.meetingsdk;

import com.sankuai.xm.meetingsdk.model.MessageInfo;
import com.sankuai.xm.meetingsdk.model.RoomInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Callbacks added with MeetingSDK.register and removed with unregister. Many replies carry a
 * reqSeq, and vlid is the same room id the MeetingSDK calls take. Keep the parameter order when
 * implementing, since several methods mix int, long and short ids.
 */
public interface MeetingSDK$IMeetingListener {
        void onSyncVLStyleChange(int vlid, int vlStyle, long fromUid);

        void onMeetingStatusChange(int vlid, int status);

        void onBehaviorNotify(int vlid, long fromUid, byte subBiz, HashMap<Integer, Integer> params);

        void onMeetingRolerChange(int vlid, Map<Long, Short> mems);

        void onKickClient(int vlid, long kicked_uid, short duration);

        void onApplyMeetingRoler(int reqSeq, int vlid, short roler);

        void onJoinMeeting(int reqSeq, int vlid);

        void onLeaveMeeting(int reqSeq, int vlid, long uid);

        void onMemberDelta(int vlid, List<Long> addMems, List<Long> delMems);

        void onIMCacheBatch(List<MessageInfo> messageInfos);

        void onMessageInfo(MessageInfo messageInfo);

        void onCreateRoom(int reqSeq, int vlid);

        void onUpdateRoom(int reqSeq);

        void onQueryMyRoom(int reqSeq, List<RoomInfo> roomInfos);

        void onQueryRoomInfoRes(int reqSeq, List<Integer> vlids, List<RoomInfo> roomInfos);

        void onSearchRoom(int reqSeq, String key, List<RoomInfo> roomInfos);

        void onUpdateLogo(int vlid, int reqSeq, String logo, String uri, long suid);

        void onAddCollectionRes(int vlid, int reqSeq);

        void onRemoveCollectionRes(int vlid, int reqSeq);

        void onQueryCollectionRes(int reqSeq, List<Integer> vlids);

        void onQueryRecommendationRes(int reqSeq, List<RoomInfo> roomInfos, int total);

        void onPVLSetRecvStreamRes(long suid, int reqSeq, int result, byte targetStatus);
    }
