/*
 * Decodes incoming meeting packets and hands their contents to MeetingMgr. onProto picks a parser
 * from the packet uri. Each parser unmarshalls the body into its proto class, logs it, and calls
 * the matching MeetingMgr callback, so MeetingMgr gets plain values or model objects rather than
 * raw bytes. Chat messages, single or batched, go through parseMessageInfo, which builds a
 * MessageInfo and converts one nested payload type, text.
 */
package com.sankuai.xm.meetingsdk.meeting;

import com.sankuai.xm.meetingsdk.meeting.proto.PVLApplyMeetingRolerRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBehaviorNotify;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBindMedia;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLBro2OthersRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLIMCacheBatch;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLJoinRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLKickClient;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLLeaveRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMeetingRolerChange;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMemberDelta;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLMessageInfo;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLSetRecvStreamRes;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLSyncVLStyleChange;
import com.sankuai.xm.meetingsdk.meeting.proto.PVLTextInfo;
import com.sankuai.xm.meetingsdk.model.MessageInfo;
import com.sankuai.xm.meetingsdk.model.TextMessageInfo;
import com.sankuai.xm.meetingsdk.util.MeetingLog;
import com.sankuai.xm.meetingsdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

class ProtoHandler
{
    /**
     * The target of every decoded callback. It is set once by the constructor and shared by all
     * parsers.
     */
    private MeetingMgr mMeetingMgr = null;

    public ProtoHandler(MeetingMgr mgr)
    {
        mMeetingMgr = mgr;
    }

    
    /**
     * Handles one received packet: uri selects the parser and body is that packet's raw bytes. An
     * unknown uri falls into the default branch and is dropped, leaving only the log line above.
     */
    public void onProto(int uri, byte[] body)
    {
        MeetingLog.log("ProtoHandler.onProto uri: " + uri);
        // The try wraps every parser and callback. A body that fails to unmarshall, or an
        // exception thrown inside a MeetingMgr callback, is logged and swallowed here and never
        // reaches the caller. The callback for that packet is then skipped, or may have run only
        // partway.
        try {
            switch (uri) {
                case 72089604 :
                    onJoinMeetingRes(body);
                    break;
                case 72089608 :
                    onBindMedia(body);
                    break;
                case 72089606 :
                    onLeaveMeeting(body);
                    break;
                case 72089609 :
                    onMemberDelta(body);
                    break;
                case 72089612 :
                    onApplyMeetingRoler(body);
                    break;
                case 72089613 :
                    onMeetinRolerChange(body);
                    break;
                case 72089620 :
                    onSyncVLStyleChange(body);
                    break;
                case 72090600 :
                    onMessageInfo(body);
                    break;
                case 72089617 :
                    onIMCacheBatch(body);
                    break;
                case 72089631 :
                    onBro2OtherRes(body);
                    break;
                case 72089632 :
                    onKickClient(body);
                    break;
                case 72089637:
                    onPVLSetRecvStreamRes(body);
                    break;
                case 72090602:
                    onBehaviorNotify(body);
                    break;
                case 72089641:
                    onVLPong(body);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            MeetingLog.error("ProtoHandler.onProto, ex=" + e.toString());
        }
    }

    /**
     * Decodes a join result and passes MeetingMgr.onJoinMeeting the result code, meeting id,
     * session id, both media server addresses, the port, the member map and the key, in that
     * argument order.
     */
    private void onJoinMeetingRes(byte[] body) 
    {
        PVLJoinRes protoJoinRes = new PVLJoinRes();
        protoJoinRes.unmarshall(body);
        MeetingLog.log("ProtoHandler.onJoinRes, PVLJoinRes:" + protoJoinRes.toString());
        mMeetingMgr.onJoinMeeting(protoJoinRes.resCode, 
                protoJoinRes.vlid, 
                protoJoinRes.sid, 
                protoJoinRes.mp_tcpip,
                protoJoinRes.mp_udpip,
                protoJoinRes.mp_port,
                protoJoinRes.members,
                protoJoinRes.key);
    }

    /**
     * Forwards the media server binding for a meeting. It uses the same address fields as the join
     * result but has no result code or member list.
     */
    private void onBindMedia(byte[] body) 
    {
        PVLBindMedia protoBindMedia = new PVLBindMedia();
        protoBindMedia.unmarshall(body);
        MeetingLog.log("ProtoHandler.onBindMedia, PVLBindMedia:" + protoBindMedia.toString());
        mMeetingMgr.onBindMedia(protoBindMedia.vlid,
                protoBindMedia.sid,
                protoBindMedia.mp_tcpip,
                protoBindMedia.mp_udpip,
                protoBindMedia.mp_port);
    }

    /**
     * Forwards the result code of a leave together with the meeting id and the uid it concerns.
     */
    private void onLeaveMeeting(byte[] body) 
    {
        PVLLeaveRes protoLeaveRes = new PVLLeaveRes();
        protoLeaveRes.unmarshall(body);
        MeetingLog.log("ProtoHandler.onLeaveMeeting, PVLLeaveRes:" + protoLeaveRes.toString());
        mMeetingMgr.onLeaveMeeting(protoLeaveRes.resCode,
                protoLeaveRes.vlid,
                protoLeaveRes.uid);
    }

    /**
     * Forwards the result of a role request: result code, meeting id and the decoded role value.
     */
    private void onApplyMeetingRoler(byte[] body) 
    {
        PVLApplyMeetingRolerRes protoApplyRolerRes = new PVLApplyMeetingRolerRes();
        protoApplyRolerRes.unmarshall(body);
        MeetingLog.log("ProtoHandler.onApplyMeetingRoler, PVLApplyMeetingRolerRes:" + protoApplyRolerRes.toString());
        mMeetingMgr.onApplyMeetingRoler(protoApplyRolerRes.resCode,
                protoApplyRolerRes.vlid,
                protoApplyRolerRes.roler);
    }

    /**
     * Forwards membership changes as the decoded adds and dels collections, without merging them
     * here.
     */
    private void onMemberDelta(byte[] body) 
    {
        PVLMemberDelta protoMemberDelta = new PVLMemberDelta();
        protoMemberDelta.unmarshall(body);
        MeetingLog.log("ProtoHandler.onMemberDelta, PVLMemberDelta:" + protoMemberDelta.toString());
        mMeetingMgr.onMemberDelta(protoMemberDelta.vlid,
                protoMemberDelta.adds,
                protoMemberDelta.dels);
    }

    /**
     * Forwards the role assignments decoded into rolers for the given meeting.
     */
    private void onMeetinRolerChange(byte[] body) 
    {
        PVLMeetingRolerChange protoRolerChange = new PVLMeetingRolerChange();
        protoRolerChange.unmarshall(body);
        MeetingLog.log("ProtoHandler.onMeetinRolerChange, PVLMemberDelta:" + protoRolerChange.toString());
        mMeetingMgr.onMeetingRolerChange(protoRolerChange.vlid,
                protoRolerChange.rolers);
    }

    /**
     * Forwards the new style value for the meeting along with opt_uid from the packet.
     */
    private void onSyncVLStyleChange(byte[] body) 
    {
        PVLSyncVLStyleChange protoSyncVLStyleChange = new PVLSyncVLStyleChange();
        protoSyncVLStyleChange.unmarshall(body);
        MeetingLog.log("ProtoHandler.onSyncVLStyleChange, PVLSyncVLStyleChange:" + protoSyncVLStyleChange.toString());
        mMeetingMgr.onSyncVLStyleChange(protoSyncVLStyleChange.vlid,
                protoSyncVLStyleChange.style,
                protoSyncVLStyleChange.opt_uid);
    }

    /**
     * Turns a batch of cached chat messages into MessageInfo objects, keeping wire order. A null
     * or empty im_msgs still produces an empty list, so onIMCacheBatch is called once per batch
     * packet and never receives null.
     */
    private void onIMCacheBatch(byte[] body) 
    {
        PVLIMCacheBatch protoIMCacheBatch = new PVLIMCacheBatch();
        protoIMCacheBatch.unmarshall(body);
        MeetingLog.log("ProtoHandler.onIMCacheBatch, PVLIMCacheBatch:" + protoIMCacheBatch.toString());
        List<MessageInfo> list = new ArrayList<MessageInfo>();
        if (protoIMCacheBatch.im_msgs != null && protoIMCacheBatch.im_msgs.length > 0) {
            // Each element is a complete nested message packet, parsed exactly like a standalone
            // one. An exception in any element aborts the whole batch through onProto's catch, so
            // nothing from that batch is delivered.
            for (int i = 0; i < protoIMCacheBatch.im_msgs.length; i++) {
                MessageInfo msgInfo = parseMessageInfo(protoIMCacheBatch.im_msgs[i]);
                list.add(msgInfo);
            }
        }

        mMeetingMgr.onIMCacheBatch(list);
    }

    /**
     * A single pushed message. Unlike the other handlers, it logs only at debug level, and only
     * inside parseMessageInfo.
     */
    private void onMessageInfo(byte[] body) 
    {
        MessageInfo msgInfo = parseMessageInfo(body);
        mMeetingMgr.onMessageInfo(msgInfo);
    }

    /**
     * Copies the header fields straight across, then inspects the embedded message bytes by their
     * own uri. Only the text type becomes a TextMessageInfo. For any other uri, an error is
     * logged, message is left unassigned, and the object is still returned with its header fields
     * filled in.
     */
    private MessageInfo parseMessageInfo(byte[] body) 
    {
        PVLMessageInfo protoMessageInfo = new PVLMessageInfo();
        protoMessageInfo.unmarshall(body);
        MeetingLog.debug("ProtoHandler.parseMessageInfo PVLMessageInfo: " + protoMessageInfo.toString());
        MessageInfo msgInfo = new MessageInfo();
        msgInfo.vlid = protoMessageInfo.vlid;
        msgInfo.msgUuid = protoMessageInfo.msgUuid;
        msgInfo.fromUid = protoMessageInfo.fromUid;
        msgInfo.fromName = protoMessageInfo.fromName;
        msgInfo.cts = protoMessageInfo.cts;
        // The embedded message is itself a full packet, so its uri is read from those bytes before
        // a parser is chosen for them.
        int messageUri = Utils.getUri(protoMessageInfo.message);
        if (messageUri == 72090601) {
            PVLTextInfo textInfo = new PVLTextInfo();
            textInfo.unmarshall(protoMessageInfo.message);
            TextMessageInfo txtInfo = new TextMessageInfo();
            txtInfo.text = textInfo.text;
            msgInfo.message = txtInfo;
        } else {
            MeetingLog.error("ProtoHandler.parseMessageInfo unknown message type uri:" + messageUri);
        }

        return msgInfo;
    }

    /**
     * Forwards the result code, meeting id and seq carried by a broadcast response.
     */
    private void onBro2OtherRes(byte[] body) 
    {
        PVLBro2OthersRes protoBro2OthersRes = new PVLBro2OthersRes();
        protoBro2OthersRes.unmarshall(body);
        MeetingLog.log("ProtoHandler.onBro2OtherRes, PVLBro2OthersRes:" + protoBro2OthersRes.toString());
        mMeetingMgr.onBro2OtherRes(protoBro2OthersRes.resCode,
                protoBro2OthersRes.vlid,
                protoBro2OthersRes.seq);
    }

    /**
     * The decoded deviceType byte is widened to short for onKickClient. Every byte value fits, and
     * negative values keep their sign.
     */
    private void onKickClient(byte[] body) 
    {
        PVLKickClient protoKickClient = new PVLKickClient();
        protoKickClient.unmarshall(body);
        MeetingLog.log("ProtoHandler.onKickClient, onKickClient:" + protoKickClient.toString());
        mMeetingMgr.onKickClient(protoKickClient.vlid,
                protoKickClient.uid,
                (short)(protoKickClient.deviceType));
    }

    private void onPVLSetRecvStreamRes(byte[] body)
    {
        PVLSetRecvStreamRes protoSetRecvStreamRes = new PVLSetRecvStreamRes();
        protoSetRecvStreamRes.unmarshall(body);
        if (protoSetRecvStreamRes.rescode == 0 && protoSetRecvStreamRes.recv != 0) {
            if (protoSetRecvStreamRes.recv == 3) {
            }
        }

        // Logs the decoded fields one by one rather than through toString. The values are then
        // forwarded to MeetingMgr whatever the result code is.
        MeetingLog.log("ProtoHandler.onPVLSetRecvStreamRes, uid=" + protoSetRecvStreamRes.uid + 
                ", vlid=" + protoSetRecvStreamRes.vlid + ", res=" + protoSetRecvStreamRes.rescode + 
                ", recv=" + protoSetRecvStreamRes.recv);
        mMeetingMgr.onPVLSetRecvStreamRes(protoSetRecvStreamRes.uid, 
                protoSetRecvStreamRes.vlid,
                protoSetRecvStreamRes.rescode, 
                protoSetRecvStreamRes.recv);
    }

    private void onBehaviorNotify(byte[] body)
    {
        PVLBehaviorNotify protoBehaviorNotify = new PVLBehaviorNotify();
        protoBehaviorNotify.unmarshall(body);
        MeetingLog.log("ProtoHandler.onBehaviorNotify, PVLBehaviorNotify:" + protoBehaviorNotify.toString());
        mMeetingMgr.onBehaviorNotify(protoBehaviorNotify.vlid, protoBehaviorNotify.uid, protoBehaviorNotify.device_type, protoBehaviorNotify.behavior);
    }

    /**
     * A pong carries nothing that is read. body is ignored, and only the arrival is reported to
     * MeetingMgr.onVLPong.
     */
    private void onVLPong(byte[] body)
    {
        MeetingLog.debug("MeetingProtoHandler.onVLPong");
        mMeetingMgr.onVLPong();
    }

}
