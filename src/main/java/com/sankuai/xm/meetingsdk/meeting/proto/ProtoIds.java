/*
 * Holds the shared integer constants: two service ids and the URI that each packet class passes to
 * setUri. Each URI in the list has the upper 16 bits 0x044C, which is 1100 and equals SVID_VLIVE.
 * The lower 16 bits tell the packets apart. ProtoUriSet builds its set from these names.
 */
package com.sankuai.xm.meetingsdk.meeting.proto;

public final class ProtoIds {

    /**
     * The value 1099 is one less than SVID_VLIVE, and no URI here carries it in its upper half.
     */
    public static final short SVID_VLIVEMGR = 1099;
    public static final short SVID_VLIVE = 1100;

    /**
     * Reading 0x044C0011 as an example, the upper half 0x044C is 1100 and the lower half is
     * 0x0011.
     */
    public static final int PVLIMCACHEBATCH_URI = 0x044C0011;
    public static final int PVLJOIN_URI = 0x044C0003;
    public static final int PVLJOINRES_URI = 0x044C0004;
    public static final int PVLLEAVE_URI = 0x044C0005;
    public static final int PVLLEAVERES_URI = 0x044C0006;
    public static final int PVLBINDMEDIA_URI = 0x044C0008;
    public static final int PVLAPPLYMEETINGROLER_URI = 0x044C000B;
    public static final int PVLAPPLYMEETINGROLERRES_URI = 0x044C000C;
    public static final int PVLMEETINGROLERCHANGE_URI = 0x044C000D;
    public static final int PVLMEMBERDELTA_URI = 0x044C0009;
    /**
     * Several request/response pairs differ by one in the low half: LVS 1/2, JOIN 3/4, LEAVE 5/6,
     * APPLYMEETINGROLER 0x0B/0x0C, BRO2OTHERS 0x1E/0x1F, SetRecvStream 0x24/0x25.
     */
    public static final int PVLLVS_URI = 0x044C0001;
    public static final int PVLLVSRES_URI = 0x044C0002;
    public static final int PVLSYNCVLSTYLECHANGE_URI = 0x044C0014;
    public static final int PVLTEXTSUBMESSAGE_URI = 0x044C03E9;
    public static final int PVLMESSAGEINFO_URI= 0x044C03E8;
    public static final int PVLBEHAVIORNOTIFY_URI= 0x044C03EA;
    public static final int PVLBRO2OTHERSRES_URI = 0x044C001F;
    public static final int PVLBRO2OTHERS_URI = 0x044C001E;
    public static final int PVLSetRecvStreamRes_URI = 0x044C0025;
    public static final int PVLSetRecvStream_URI = 0x044C0024;
    public static final int PVLPING_URI = 0x044C0007;

    /**
     * KICKCLIENT 0x20 and KICKCLIENTRES 0x21 follow the same one-apart pattern.
     */
    public static final int PVLKICKCLIENT_URI = 0x044C0020;
    public static final int PVLKICKCLIENTRES_URI = 0x044C0021;

    public static final int PVLPong_uri = 0x044C0029;
}
