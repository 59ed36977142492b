/*
 * Collects 14 URIs from ProtoIds into one public set. Among the packet classes here, the set
 * covers PVLLeaveRes, PVLMeetingRolerChange, PVLMemberDelta, PVLMessageInfo, PVLSetRecvStreamRes,
 * PVLSyncVLStyleChange and PVLPong. It leaves out PVLPing, PVLLeave, PVLLvs, PVLSetRecvStream,
 * PVLTextInfo and PVLKickClientRes.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

import java.util.HashSet;

public final class ProtoUriSet {
    /**
     * Double-brace initialization makes an anonymous HashSet subclass and adds the entries in its
     * instance initializer when the class loads.
     */
    public static final HashSet<Integer> URIS = new HashSet<Integer>() {{
        add(ProtoIds.PVLJOINRES_URI);
        add(ProtoIds.PVLBINDMEDIA_URI);
        add(ProtoIds.PVLLEAVERES_URI);
        add(ProtoIds.PVLAPPLYMEETINGROLERRES_URI);
        add(ProtoIds.PVLMEMBERDELTA_URI);
        add(ProtoIds.PVLMEETINGROLERCHANGE_URI);
        add(ProtoIds.PVLSYNCVLSTYLECHANGE_URI);
        add(ProtoIds.PVLIMCACHEBATCH_URI);
        add(ProtoIds.PVLMESSAGEINFO_URI);
        add(ProtoIds.PVLBRO2OTHERSRES_URI);
        add(ProtoIds.PVLKICKCLIENT_URI);
        add(ProtoIds.PVLSetRecvStreamRes_URI);
        add(ProtoIds.PVLBEHAVIORNOTIFY_URI);
        add(ProtoIds.PVLPong_uri);
    }};
}
