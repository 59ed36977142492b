/*
 * Converts pub chat messages between wire packets, the flat PubMsgInfo record, chat-list rows,
 * inbound change events and outbound messages. The three read methods fill header fields and then
 * call decodePayload, which reads the payload type from the body header, unmarshalls the matching
 * payload class and spreads its fields over generic fields such as title, subType, duration and
 * size. buildPubKFPacket and buildPubPacket pack those fields back through marshallPayload by
 * msgType, while fillPayload and toInMessage turn them into typed body objects. Each message
 * kind's field mapping must agree across these four methods, and the packet builders take app id
 * and sender uid from LoginSession.
 */
package unnamed;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers with no state of their own; only the packet builders and marshallPayload read
 * shared state, through LoginSession.getInstance().
 */
public class MessageCodec {

    // encoding 4 means the value is Base64 encoded
    public static String decodeValue(short type, String value) {
        // Any type other than 4 returns the value unchanged. For type 4 the decoded bytes become a
        // String in the platform default charset, and malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        String decode_value = value;
        switch (type) {
            case 4:
                decode_value = new String(Base64.decode(value, Base64.DEFAULT));
                break;
        }

        return decode_value;
    }

    // Returns true when the payload type is not known; the raw body is then kept as Base64 text.
    public static boolean decodePayload(PubMsgInfo chatinfo, byte[] body) {
        // Stays false for every recognised payload type; only the default branch sets it.
        boolean unknow_flag = false;
        // The header is read only to find the payload type: 4 bytes skipped, a big-endian int type
        // at offset 4, then a skipped short, so a body shorter than 10 bytes throws
        // BufferUnderflowException. Each payload class below receives the whole body array, not
        // this buffer's position.
        ByteBuffer buffer = ByteBuffer.wrap(body);
        buffer.getInt();
        int type = buffer.getInt();
        buffer.getShort();
        // The branch is chosen by the wire payload type, not by msgType; every recognised branch
        // leaves msgType as the caller set it from the packet.
        switch (type) {
            case 0x019A0015: { // text
                PPubTextInfo textInfo = new PPubTextInfo();
                textInfo.unmarshall(body);
                // Text reuses generic fields: title holds the font name, subType the font size,
                // duration 1 or 0 for bold, and width the cipher type.
                chatinfo.title = textInfo.fontName;
                chatinfo.subType = textInfo.fontSize;
                chatinfo.duration = textInfo.bold ? 1 : 0;
                chatinfo.width = textInfo.cipherType;
                // Content passes through decodeValue, so cipher type 4 turns Base64 text into
                // plain text and any other type keeps the text as sent.
                chatinfo.content = decodeValue(textInfo.cipherType, textInfo.text);
                break;
            }
            case 0x019A0016: { // audio
                PPubAudioInfo audioInfo = new PPubAudioInfo();
                audioInfo.unmarshall(body);
                // Audio keeps content empty and puts the remote url in title; fillPayload later
                // reads content as the local file path.
                chatinfo.content = "";
                chatinfo.title = audioInfo.url;
                chatinfo.subType = audioInfo.codec;
                chatinfo.duration = audioInfo.duration;
                chatinfo.meta = audioInfo.token;
            }
            break;
            case 0x019A0017: { // video
                PPubVideoInfo videoInfo = new PPubVideoInfo();
                videoInfo.unmarshall(body);
                chatinfo.content = videoInfo.videoUrl;
                chatinfo.title = videoInfo.screenshotUrl;
                // The timestamp is narrowed with an int cast to fit subType; fillPayload and
                // marshallPayload read it back from subType.
                chatinfo.subType = (int) videoInfo.timestamp;
                chatinfo.duration = videoInfo.duration;
                chatinfo.width = videoInfo.width;
                chatinfo.height = videoInfo.height;
                chatinfo.size = videoInfo.size;
                chatinfo.meta = videoInfo.token;
            }
            break;
            case 0x019A0018: { // image
                PPubImageInfo imageInfo = new PPubImageInfo();
                imageInfo.unmarshall(body);
                chatinfo.content = "";
                chatinfo.title = imageInfo.thumbnail;
                chatinfo.url = imageInfo.normal;
                chatinfo.description = imageInfo.original;
                chatinfo.meta = imageInfo.token;
                // The MIME string becomes an image type code held in subType; marshallPayload
                // rebuilds a MIME string as "image/" plus the extension for that code.
                chatinfo.subType = PubImageUtils.getImageTypeFromMime(imageInfo.type);
            }
            break;
            case 0x019A0019: { // calendar
                PPubCalendarInfo calInfo = new PPubCalendarInfo();
                calInfo.unmarshall(body);
                // Calendar times reuse numeric fields: start in size, end in endTime, and the
                // calendar id, cast to int, in repeatMode.
                chatinfo.size = calInfo.dtstart;
                chatinfo.endTime = calInfo.dtend;
                chatinfo.repeatMode = (int) calInfo.calendarId;
                chatinfo.title = calInfo.summary;
                chatinfo.url = calInfo.location;
                chatinfo.description = calInfo.trigger;
                chatinfo.extra = calInfo.participant;
                chatinfo.note = calInfo.remark;
            }
            break;
            case 0x019A001A: { // link
                PPubLinkInfo linkInfo = new PPubLinkInfo();
                linkInfo.unmarshall(body);
                chatinfo.content = linkInfo.link;
                chatinfo.title = linkInfo.title;
                chatinfo.url = linkInfo.image;
                chatinfo.description = linkInfo.content;
            }
            break;
            case 0x019A001B: { // multi link
                PPubMultiLinkInfo multiLinkInfo = new PPubMultiLinkInfo();
                multiLinkInfo.unmarshall(body);
                // Multi-link keeps the links string in content and the link count in subType, the
                // same pair later carried by CodeText.
                chatinfo.content = multiLinkInfo.links;
                chatinfo.subType = multiLinkInfo.num;
            }
            break;
            case 0x019A001C: { // file
                PPubFileInfo fileInfo = new PPubFileInfo();
                fileInfo.unmarshall(body);
                chatinfo.content = "";
                chatinfo.title = fileInfo.name;
                chatinfo.url = fileInfo.url;
                // File id goes into description and format into extra; marshallPayload reads both
                // back, while fillPayload's FileMsgArgs takes the format only.
                chatinfo.description = fileInfo.id;
                chatinfo.extra = fileInfo.format;
                chatinfo.size = fileInfo.size;
                chatinfo.meta = fileInfo.token;
            }
            break;
            case 0x019A001D: // gps
            {
                PPubGPSInfo gpsInfo = new PPubGPSInfo();
                gpsInfo.unmarshall(body);
                chatinfo.title = gpsInfo.name;
                // Longitude goes to subType and latitude to duration as integers; fillPayload and
                // toInMessage divide them by 1,000,000.
                chatinfo.subType = gpsInfo.longitude;
                chatinfo.duration = gpsInfo.latitude;
            }
            break;
            case 0x019A001E: // vcard
            {
                VCardInfo vcardInfo = new VCardInfo();
                vcardInfo.unmarshall(body);
                chatinfo.content = "";
                chatinfo.title = vcardInfo.name;
                chatinfo.url = vcardInfo.account;
                // vCard uid is kept in size, type in subType and subtype in duration.
                chatinfo.size = vcardInfo.uid;
                chatinfo.subType = vcardInfo.type;
                chatinfo.duration = vcardInfo.subtype;
            }
            break;
            case 0x019A001F: // emotion;
            {
                PPubEmotionInfo emotionInfo = new PPubEmotionInfo();
                emotionInfo.unmarshall(body);
                // Emotion keeps category in content, name in title and type in url, the layout the
                // three rebuild methods read.
                chatinfo.content = emotionInfo.category;
                chatinfo.title = emotionInfo.name;
                chatinfo.url = emotionInfo.type;
            }
            break;
            case 0x019A0020: // event;
            {
                PPubEventInfo eventInfo = new PPubEventInfo();
                eventInfo.unmarshall(body);
                chatinfo.content = eventInfo.text;
                chatinfo.title = eventInfo.type;
            }
            break;
            case 0x019A0021: // custom;
            {
                PPubCustomInfo customInfo = new PPubCustomInfo();
                customInfo.unmarshall(body);
                chatinfo.content = customInfo.content;
                chatinfo.title = customInfo.contentTitle;
                chatinfo.url = customInfo.link;
                chatinfo.description = customInfo.linkName;
                chatinfo.extra = customInfo.templateName;
            }
            break;
            default: {
                // Unknown payloads keep the packet's msgType in subType and switch msgType to 100,
                // so fillPayload and toInMessage, which have no case 100, leave the body unset,
                // and marshallPayload returns null. The whole body, header included, is kept as
                // unwrapped Base64 text.
                chatinfo.subType = chatinfo.msgType;
                chatinfo.msgType = 100;
                chatinfo.content = new String(Base64.encode(body, Base64.NO_WRAP));
                unknow_flag = true;
                break;
            }
        }

        return unknow_flag;
    }

    /**
     * Builds a record for session type 1. Direction follows the sender: a message from myid is
     * outgoing (dir 0, status 5) and keeps the packet's toUid; any other is incoming (dir 1,
     * status 7) and toUid is set to the sender, so toUid names the other party either way.
     * Example: with myid 7, a packet from 9 to 7 gets dir 1 and toUid 9.
     */
    public static PubMsgInfo readPubKFMessage(PPubKFMsg packet, short appid, long myid) {
        PubMsgInfo msg = new PubMsgInfo();
        msg.sessionType = 1;
        msg.msgType = packet.getType();
        msg.msgId = packet.getMsgId();
        msg.pubUid = packet.getPubUid();
        msg.sender = packet.getFromUid();
        msg.sstamp = packet.getCts();
        if (msg.sender == myid) {// sent from me.
            msg.dir = 0;
            msg.msgStatus = 5;
            msg.toUid = packet.getToUid();
        } else { // received from another user.
            msg.dir = 1;
            msg.msgStatus = 7;
            msg.toUid = packet.getFromUid();
        }
        msg.qos = 0;
        msg.fromName = packet.getFromName();
        msg.msgUuid = packet.getMsgUuid();

        msg.extension = packet.getExtension();
        // Runs after the header fields because decodePayload's default branch reads msgType,
        // moving it into subType before replacing it with 100.
        decodePayload(msg, packet.getMessage());

        return msg;
    }

    /**
     * Works like readPubKFMessage with session type 2. This packet gives no toUid, and for a
     * received message pubUid becomes the sender.
     */
    public static PubMsgInfo readPubMessage(PPubMsg packet, short appid, long myid) {
        PubMsgInfo msg = new PubMsgInfo();
        msg.sessionType = 2;
        msg.msgType = packet.getType();
        msg.msgId = packet.getMsgId();
        msg.sender = packet.getFromUid();
        msg.sstamp = packet.getCts();
        if (msg.sender == myid) {// sent from me.
            msg.dir = 0;
            msg.msgStatus = 5;
            // For an outgoing message the packet's pubUid is kept as is.
            msg.pubUid = packet.getPubUid();
        } else {// received from another user.
            msg.dir = 1;
            msg.msgStatus = 7;
            msg.pubUid = msg.sender;
        }
        msg.qos = 0;
        msg.fromName = packet.getFromName();
        msg.msgUuid = packet.getMsgUuid();

        msg.extension = packet.getExtension();
        // Called last for the same reason as in readPubKFMessage: the unknown-payload branch reads
        // msgType.
        decodePayload(msg, packet.getMessage());

        return msg;
    }

    /**
     * Parses a JSON array of objects with type, name and value into PubPayload items. When type is
     * "menu", value is itself a JSON array string parsed recursively, so data holds a nested list;
     * otherwise data holds the value string. The list is created lazily, so an empty array yields
     * null, and any exception at this level, such as a missing key or invalid JSON, discards every
     * item and yields null.
     */
    public static ArrayList<PubPayload> parseMenuItems(String pub_menu) {
        ArrayList<PubPayload> results = null;
        try {
            JSONArray jsonArray = new JSONArray(pub_menu);
            for (int j = 0; j < jsonArray.length(); ++j) {
                PubPayload pm = new PubPayload();
                JSONObject object = jsonArray.getJSONObject(j);
                pm.id = object.getString("type");
                pm.label = object.getString("name");
                if (pm.id.equals("menu")) {
                    // A broken or empty submenu does not fail the parent: the recursive call
                    // catches its own error and returns null, which is stored as this item's data.
                    pm.data = parseMenuItems(object.getString("value"));
                } else {
                    pm.data = object.getString("value");
                }

                if (results == null) {
                    results = new ArrayList<PubPayload>();
                }
                results.add(pm);
            }
        } catch (Exception ex) {
            PubLog.debug("PubMsgHelper.parsePubMenuValue, ex=" + ex.toString());
            results = null;
        }

        return results;
    }

    /**
     * Rebuilds the typed body for pmsg from the generic fields, mirroring the mapping
     * decodePayload uses for each kind. A msgType outside 1 to 13, such as 100 for unknown
     * payloads, leaves pmsg.body untouched.
     */
    public static void fillPayload(PubMessage pmsg, PubMsgInfo chatinfo) {
        switch (chatinfo.msgType) {
            default:
                break;
            case 1: { // text
                PubTextBody fileinfo = new PubTextBody();
                fileinfo.text = chatinfo.content;
                fileinfo.title = chatinfo.title;
                fileinfo.subType = chatinfo.subType;
                // Any nonzero duration sets the text flag, matching the 1 or 0 that decodePayload
                // stores for bold.
                fileinfo.flag = chatinfo.duration != 0;

                pmsg.body = fileinfo;
            }
            break;
            case 2: { // audio
                PubAudioInfo audioinfo = new PubAudioInfo();
                // content is the local file path for audio; decodePayload leaves it empty for
                // incoming audio.
                audioinfo.filePath = chatinfo.content;
                audioinfo.duration = (short) chatinfo.duration;
                audioinfo.codec = (short) chatinfo.subType;
                audioinfo.token = chatinfo.meta;
                audioinfo.url = chatinfo.title;

                pmsg.body = audioinfo;
            }
            break;
            case 3: { // video
                PubVideoInfo videoInfo = new PubVideoInfo();
                videoInfo.videoUrl = chatinfo.content;
                videoInfo.screenshotUrl = chatinfo.title;
                videoInfo.timestamp = chatinfo.subType;
                videoInfo.duration = chatinfo.duration;
                // Short casts wrap values above 32767; a width of 40000 would become -25536.
                videoInfo.width = (short) chatinfo.width;
                videoInfo.height = (short) chatinfo.height;
                videoInfo.size = (int) chatinfo.size;
                // Video local paths come from url and description, which decodePayload does not
                // set for video, so they hold whatever the record already had.
                videoInfo.videoPath = chatinfo.url;
                videoInfo.screenshotPath = chatinfo.description;
                videoInfo.token = chatinfo.meta;

                pmsg.body = videoInfo;
            }
            break;
            case 4: { // image
                ImageBody imageinfo = new ImageBody();
                // Image uses its own layout here: height comes from duration, the thumbnail path
                // from icon, the local path from content, and height serves as a gif marker where
                // 1 means gif.
                imageinfo.height = chatinfo.duration;
                imageinfo.width = chatinfo.width;
                imageinfo.thumbnailPath = chatinfo.icon;
                imageinfo.thumbnail = chatinfo.title;
                imageinfo.normal = chatinfo.url;
                imageinfo.original = chatinfo.description;
                imageinfo.localPath = chatinfo.content;
                // The subType code stored by decodePayload is turned back into a file extension.
                imageinfo.existingName = PubImageUtils.getImageExtension(chatinfo.subType);
                imageinfo.token = chatinfo.meta;
                imageinfo.gif = chatinfo.height == 1;

                pmsg.body = imageinfo;
                break;
            }
            case 5: { // calender
                PubCalendarInfo calInfo = new PubCalendarInfo();
                calInfo.dtstart = chatinfo.size;
                calInfo.dtend = chatinfo.endTime;
                calInfo.calendarId = chatinfo.repeatMode;
                calInfo.summary = chatinfo.title;
                calInfo.location = chatinfo.url;
                calInfo.trigger = chatinfo.description;
                calInfo.participant = chatinfo.extra;
                calInfo.remark = chatinfo.note;

                pmsg.body = calInfo;
                break;
            }
            case 6: { // link
                PubLinkBody linkInfo = new PubLinkBody();
                linkInfo.title = chatinfo.title;
                linkInfo.icon = chatinfo.url;
                linkInfo.text = chatinfo.description;
                linkInfo.url = chatinfo.content;

                pmsg.body = linkInfo;
                break;
            }
            case 7: { // multi-link
                CodeText linkInfo = new CodeText();
                // The link count is narrowed to short for CodeText.code.
                linkInfo.code = (short) chatinfo.subType;
                linkInfo.text = chatinfo.content;

                pmsg.body = linkInfo;
                break;
            }
            case 8: { // file
                FileMsgArgs fileinfo = new FileMsgArgs();
                fileinfo.path = chatinfo.content;
                fileinfo.name = chatinfo.title;
                fileinfo.url = chatinfo.url;
                fileinfo.size = (int) chatinfo.size;
                fileinfo.token = chatinfo.meta;
                fileinfo.format = chatinfo.extra;

                pmsg.body = fileinfo;
            }
            break;
            case 9: { // gps
                CoordBody gpsInfo = new CoordBody();
                // Integer coordinates are scaled down by 1,000,000, cast to double first to avoid
                // integer division: 31230416 becomes 31.230416 instead of 31.
                gpsInfo.latitude = (double) (chatinfo.duration) / (1000000);
                gpsInfo.longitude = (double) (chatinfo.subType) / (1000000);
                gpsInfo.name = chatinfo.title;

                pmsg.body = gpsInfo;
                break;
            }
            case 10: { // vcard
                PubVCardBody vcardInfo = new PubVCardBody();
                // vCard uid comes back from size; type and subtype are narrowed to short.
                vcardInfo.uid = chatinfo.size;
                vcardInfo.name = chatinfo.title;
                vcardInfo.account = chatinfo.url;
                vcardInfo.type = (short) chatinfo.subType;
                vcardInfo.subtype = (short) chatinfo.duration;

                pmsg.body = vcardInfo;
                break;
            }
            case 11: { // emotion;
                EmotionMsgArgs emotionInfo = new EmotionMsgArgs();
                emotionInfo.category = chatinfo.content;
                emotionInfo.name = chatinfo.title;
                emotionInfo.type = chatinfo.url;

                pmsg.body = emotionInfo;
                break;
            }
            case 12: { // event;
                EventMsgArgs eventInfo = new EventMsgArgs();
                eventInfo.text = chatinfo.content;
                eventInfo.type = chatinfo.title;

                pmsg.body = eventInfo;
                break;
            }
            case 13: { // custom;
                CustomMsgArgs customInfo = new CustomMsgArgs();
                customInfo.content = chatinfo.content;
                customInfo.contentTitle = chatinfo.title;
                customInfo.link = chatinfo.url;
                customInfo.linkName = chatinfo.description;
                customInfo.templateName = chatinfo.extra;

                pmsg.body = customInfo;
                break;
            }
        }
    }

    /**
     * Copies a record field by field into a chat-list row, with flag reset to 0; dir, qos and icon
     * are not copied.
     */
    public static PubChatListInfo toChatListInfo(PubMsgInfo chatinfo)
    {
        PubChatListInfo chat = new PubChatListInfo();
        chat.sessionType = chatinfo.sessionType;
        chat.flag = 0;
        chat.msgType = chatinfo.msgType;
        chat.msgId = chatinfo.msgId;
        chat.pubUid = chatinfo.pubUid;
        chat.toUid = chatinfo.toUid;
        chat.peerUid = chatinfo.peerUid;
        chat.fromUid = chatinfo.sender;
        chat.cts = chatinfo.sstamp;
        chat.status = chatinfo.msgStatus;
        chat.fromName = chatinfo.fromName;
        chat.msgUuid = chatinfo.msgUuid;
        chat.content = chatinfo.content;
        chat.title = chatinfo.title;
        chat.url = chatinfo.url;
        chat.description = chatinfo.description;
        chat.extra = chatinfo.extra;
        chat.note = chatinfo.note;
        chat.meta = chatinfo.meta;

        chat.subType = chatinfo.subType;
        chat.duration = chatinfo.duration;
        chat.width = chatinfo.width;
        chat.height = chatinfo.height;

        chat.size = chatinfo.size;
        chat.endTime = chatinfo.endTime;
        chat.repeatMode = chatinfo.repeatMode;
        chat.extension = chatinfo.extension;

        return chat;
    }

    /**
     * Builds an inbound change event from a chat-list row, carrying unread along with the header
     * fields. The body switch follows fillPayload's field mapping but sets fewer fields: audio
     * gets no token or url, video no token, an image only its extension, and a file no token or
     * format. Any other msgType leaves body unset.
     */
    public static ChatChange toInMessage(PubChatListInfo chat)
    {
        ChatChange chatinfo = new ChatChange();
        chatinfo.sessionType = chat.sessionType;
        chatinfo.pubUid = chat.pubUid;
        chatinfo.peerUid = chat.peerUid;
        chatinfo.unread = chat.unread;
        chatinfo.toUid = chat.toUid;
        chatinfo.fromUid = chat.fromUid;
        chatinfo.cts = chat.cts;
        chatinfo.msgId = chat.msgId;
        chatinfo.msgType = chat.msgType;
        chatinfo.status = chat.status;
        chatinfo.flag = chat.flag;
        chatinfo.msgUuid = chat.msgUuid;
        chatinfo.fromName = chat.fromName;
        chatinfo.extension = chat.extension;

        switch (chat.msgType)
        {
            case 1:
            {
                PubTextBody fileinfo = new PubTextBody();
                fileinfo.text = chat.content;
                fileinfo.title = chat.title;
                fileinfo.subType = chat.subType;
                fileinfo.flag = chat.duration != 0;
                chatinfo.body = fileinfo;
            }
            break;
            case 2:
            {
                PubAudioInfo audioinfo = new PubAudioInfo();
                audioinfo.filePath = chat.content;
                audioinfo.duration = (short)chat.duration;
                audioinfo.codec = (short)chat.subType;
                chatinfo.body = audioinfo;
            }
            break;
            case 3:
            {
                PubVideoInfo videoInfo = new PubVideoInfo();
                videoInfo.videoUrl = chat.content;
                videoInfo.screenshotUrl = chat.title;
                videoInfo.timestamp = chat.subType;
                videoInfo.duration = chat.duration;
                videoInfo.width = (short)chat.width;
                videoInfo.height = (short)chat.height;
                videoInfo.size = (int) chat.size;
                videoInfo.videoPath = chat.url;
                videoInfo.screenshotPath = chat.description;
                chatinfo.body = videoInfo;
            }
            break;
            case 4:
            {
                ImageBody imageinfo = new ImageBody();
                // Only the extension is restored; the image urls, paths and sizes stay unset.
                imageinfo.existingName = PubImageUtils.getImageExtension(chat.subType);
                chatinfo.body = imageinfo;
            }
            break;
            case 5:
            {
                PubCalendarInfo calInfo = new PubCalendarInfo();
                calInfo.dtstart = chat.size;
                calInfo.dtend = chat.endTime;
                calInfo.calendarId = chat.repeatMode;
                calInfo.summary = chat.title;
                calInfo.location = chat.url;
                calInfo.trigger = chat.description;
                calInfo.participant = chat.extra;
                calInfo.remark = chat.note;
                chatinfo.body = calInfo;
            }
            break;
            case 6:
            {
                PubLinkBody linkInfo = new PubLinkBody();
                linkInfo.title = chat.title;
                linkInfo.icon = chat.url;
                linkInfo.text = chat.description;
                linkInfo.url = chat.content;
                chatinfo.body = linkInfo;
            }
            break;
            case 7:
            {
                CodeText linkInfo = new CodeText();
                linkInfo.code = (short)chat.subType;
                linkInfo.text = chat.content;
                chatinfo.body = linkInfo;
            }
            break;
            case 8:
            {
                FileMsgArgs fileinfo = new FileMsgArgs();
                fileinfo.path = chat.content;
                fileinfo.name = chat.title;
                fileinfo.url = chat.url;
                fileinfo.size = (int)chat.size;
                chatinfo.body = fileinfo;
            }
            break;
            case 9:
            {
                CoordBody gpsInfo = new CoordBody();
                // Same scaling by 1,000,000 as fillPayload, with latitude from duration and
                // longitude from subType.
                gpsInfo.latitude = (double) (chat.duration) / (1000000);
                gpsInfo.longitude = (double) (chat.subType) / (1000000);
                gpsInfo.name = chat.title;
                chatinfo.body = gpsInfo;
            }
            break;
            case 10:
            {
                PubVCardBody vcardInfo = new PubVCardBody();
                vcardInfo.uid = chat.size;
                vcardInfo.name = chat.title;
                vcardInfo.account = chat.url;
                vcardInfo.type = (short)chat.subType;
                vcardInfo.subtype = (short)chat.duration;
                chatinfo.body = vcardInfo;
            }
            break;
            case 11: // emotion;
            {
                EmotionMsgArgs emotionInfo = new EmotionMsgArgs();
                emotionInfo.category = chat.content;
                emotionInfo.name = chat.title;
                emotionInfo.type = chat.url;
                chatinfo.body = emotionInfo;
            }
            break;
            case 12: // event;
            {
                EventMsgArgs eventInfo = new EventMsgArgs();
                eventInfo.text = chat.content;
                eventInfo.type = chat.title;
                chatinfo.body = eventInfo;
            }
            break;
            case 13: // custom;
            {
                CustomMsgArgs customInfo = new CustomMsgArgs();
                customInfo.content = chat.content;
                customInfo.contentTitle = chat.title;
                customInfo.link = chat.url;
                customInfo.linkName = chat.description;
                customInfo.templateName = chat.extra;
                chatinfo.body = customInfo;
            }
            break;
        }

        return chatinfo;
    }

    /**
     * Builds a record for session type 3. Every broadcast is treated as received, even when the
     * sender is myid, and pubUid is the sender; fromName and toUid are not read from the packet.
     */
    public static PubMsgInfo readPubBroadcastMessage(PPubBoardcastMsgReq packet, short appid, long myid) {
        PubMsgInfo msg = new PubMsgInfo();
        msg.sessionType = 3;
        msg.msgType = packet.getType();
        msg.msgId = packet.getMsgId();
        msg.sender = packet.getFromUid();
        msg.sstamp = packet.getCts();
        msg.dir = 1;
        msg.msgStatus = 7;
        msg.pubUid = msg.sender;
        msg.qos = 0;
        msg.msgUuid = packet.getMsgUuid();

        msg.extension = packet.getExtension();
        // Decoded last, as in the other read methods, because the unknown-payload branch reads
        // msgType.
        decodePayload(msg, packet.getMessage());

        return msg;
    }

    /**
     * Copies header fields from the record into an outgoing message, then lets fillPayload attach
     * the typed body; for msgType 100 or any type without a case, body stays unset.
     */
    public static PubMessage toOutMessage(PubMsgInfo chatinfo) {
        PubMessage chat = new PubMessage();
        chat.sessionType = chatinfo.sessionType;
        chat.pubUid = chatinfo.pubUid;
        chat.toUid = chatinfo.toUid;
        chat.fromUid = chatinfo.sender;
        chat.cts = chatinfo.sstamp;
        chat.msgId = chatinfo.msgId;
        chat.msgStatus = chatinfo.msgStatus;
        chat.qos = chatinfo.qos;
        chat.msgType = chatinfo.msgType;
        chat.msgId = chatinfo.msgId;
        chat.msgUuid = chatinfo.msgUuid;
        chat.fromName = chatinfo.fromName;
        chat.extension = chatinfo.extension;

        fillPayload(chat, chatinfo);

        return chat;
    }

    /**
     * Copies header fields only; no payload, direction or status is carried.
     */
    public static PubInfo toStatusSummary(PubMsgInfo chatinfo) {
        PubInfo stauts = new PubInfo();
        stauts.sessionType = chatinfo.sessionType;
        stauts.msgUuid = chatinfo.msgUuid;
        stauts.pubUid = chatinfo.pubUid;
        stauts.toUid = chatinfo.toUid;
        stauts.msgType = chatinfo.msgType;
        stauts.cts = chatinfo.sstamp;
        stauts.extension = chatinfo.extension;
        stauts.fromName = chatinfo.fromName;
        return stauts;
    }

    public static String randomUuid() {
        // Random version 4 UUID in its 36-character hyphenated string form.
        return UUID.randomUUID().toString();
    }

    /**
     * Builds the packet kind that readPubKFMessage reads. The app id comes from LoginSession's
     * port and fromUid from the logged-in uid, not from chatinfo.sender, so the packet names the
     * current user as sender. Version and op type are fixed at 1 and reserved at 0.
     */
    public static PPubKFMsg buildPubKFPacket(PubMsgInfo chatinfo) {
        PPubKFMsg packet = new PPubKFMsg();
        packet.setAppId(LoginSession.getInstance().getPort());
        packet.setVersion((byte) 1);
        packet.setMsgUuid(chatinfo.msgUuid);
        packet.setFromUid(LoginSession.getInstance().getUid());
        packet.setFromName(chatinfo.fromName);
        packet.setPubUid(chatinfo.pubUid);
        packet.setToUid(chatinfo.toUid);
        packet.setType(chatinfo.msgType);
        packet.setCts(chatinfo.sstamp);
        packet.setOpType((byte) 1);
        packet.setExtension(chatinfo.extension);

        packet.setReserved(0L);
        // marshallPayload returns null for a msgType without a case, and that null is passed to
        // setMessage as is.
        packet.setMessage(MessageCodec.marshallPayload(chatinfo));

        return packet;
    }

    /**
     * Works like buildPubKFPacket, but no toUid is set.
     */
    public static PPubMsg buildPubPacket(PubMsgInfo chatinfo) {
        PPubMsg packet = new PPubMsg();
        packet.setAppId(LoginSession.getInstance().getPort());
        packet.setVersion((byte) 1);
        packet.setMsgUuid(chatinfo.msgUuid);
        packet.setFromUid(LoginSession.getInstance().getUid());
        packet.setPubUid(chatinfo.pubUid);
        packet.setFromName(chatinfo.fromName);

        packet.setType(chatinfo.msgType);
        packet.setCts(chatinfo.sstamp);
        packet.setReserved(0L);
        packet.setOpType((byte) 1);
        packet.setExtension(chatinfo.extension);

        packet.setMessage(marshallPayload(chatinfo));

        return packet;
    }

    /**
     * Packs the generic fields back into the wire payload class for chatinfo.msgType, the reverse
     * of decodePayload's mapping, stamping payloads with LoginSession's port as app id. Returns
     * null when msgType has no case, such as 100 for an unknown payload.
     */
    public static byte[] marshallPayload(PubMsgInfo chatinfo) {
        byte[] body = null;
        switch (chatinfo.msgType) {
            case 1: // text
            {
                PPubTextInfo textinfo = new PPubTextInfo();
                textinfo.text = chatinfo.content;
                textinfo.fontName = chatinfo.title;
                textinfo.fontSize = chatinfo.subType;
                // The bold flag is restored from duration, where any nonzero value counts as bold.
                textinfo.bold = chatinfo.duration != 0;
                textinfo.setAppId(LoginSession.getInstance().getPort());
                body = textinfo.marshall();
                break;
            }
            case 2: { // audio
                PPubAudioInfo audioinfo = new PPubAudioInfo();
                audioinfo.setAppId(LoginSession.getInstance().getPort());
                audioinfo.url = chatinfo.title;
                audioinfo.duration = (short) chatinfo.duration;
                audioinfo.codec = (short) chatinfo.subType;
                // The audio stamp reuses the message timestamp sstamp.
                audioinfo.stamp = chatinfo.sstamp;
                audioinfo.token = chatinfo.meta;
                body = audioinfo.marshall();
            }
            break;
            case 3: { // video
                PPubVideoInfo videoInfo = new PPubVideoInfo();
                videoInfo.setAppId(LoginSession.getInstance().getPort());
                videoInfo.videoUrl = chatinfo.content;
                videoInfo.screenshotUrl = chatinfo.title;
                // The timestamp comes back out of subType, where decodePayload stored it.
                videoInfo.timestamp = chatinfo.subType;
                videoInfo.duration = chatinfo.duration;
                videoInfo.width = (short) chatinfo.width;
                videoInfo.height = (short) chatinfo.height;
                videoInfo.size = (int) chatinfo.size;
                videoInfo.token = chatinfo.meta;

                body = videoInfo.marshall();
            }
            break;
            case 4: { // image
                PPubImageInfo imageinfo = new PPubImageInfo();
                imageinfo.setAppId(LoginSession.getInstance().getPort());
                imageinfo.thumbnail = chatinfo.title;
                imageinfo.normal = chatinfo.url;
                imageinfo.original = chatinfo.description;
                imageinfo.token = chatinfo.meta;
                // The MIME type is rebuilt from the stored code: if getImageExtension returns
                // "png", the type becomes "image/png".
                imageinfo.type = "image/" + PubImageUtils.getImageExtension(chatinfo.subType);
                body = imageinfo.marshall();
                break;
            }
            case 5: { // calender
                PPubCalendarInfo calInfo = new PPubCalendarInfo();
                calInfo.setAppId(LoginSession.getInstance().getPort());
                calInfo.dtstart = chatinfo.size;
                calInfo.dtend = chatinfo.endTime;
                calInfo.calendarId = chatinfo.repeatMode;
                calInfo.summary = chatinfo.title;
                calInfo.location = chatinfo.url;
                calInfo.trigger = chatinfo.description;
                calInfo.participant = chatinfo.extra;
                calInfo.remark = chatinfo.note;

                body = calInfo.marshall();
                break;
            }
            case 6: { // link
                PPubLinkInfo linkInfo = new PPubLinkInfo();
                linkInfo.setAppId(LoginSession.getInstance().getPort());
                linkInfo.title = chatinfo.title;
                linkInfo.image = chatinfo.url;
                linkInfo.content = chatinfo.description;
                linkInfo.link = chatinfo.content;
                body = linkInfo.marshall();
                break;
            }
            case 7: { // multi-link
                PPubMultiLinkInfo multiLinkInfo = new PPubMultiLinkInfo();
                multiLinkInfo.setAppId(LoginSession.getInstance().getPort());
                // The link count is narrowed to short.
                multiLinkInfo.num = (short) chatinfo.subType;
                multiLinkInfo.links = chatinfo.content;
                body = multiLinkInfo.marshall();
                break;
            }
            case 8: { // file
                PPubFileInfo fileInfo = new PPubFileInfo();
                fileInfo.setAppId(LoginSession.getInstance().getPort());
                fileInfo.id = chatinfo.description;
                fileInfo.format = chatinfo.extra;
                fileInfo.name = chatinfo.title;
                fileInfo.url = chatinfo.url;
                fileInfo.size = (int) chatinfo.size;
                fileInfo.token = chatinfo.meta;
                body = fileInfo.marshall();
            }
            break;
            case 9: { // gps
                PPubGPSInfo gpsInfo = new PPubGPSInfo();
                gpsInfo.setAppId(LoginSession.getInstance().getPort());
                // Coordinates go out as the raw integers held in subType and duration, unscaled,
                // the same form decodePayload reads in.
                gpsInfo.longitude = chatinfo.subType;
                gpsInfo.latitude = chatinfo.duration;
                gpsInfo.name = chatinfo.title;
                body = gpsInfo.marshall();
                break;
            }
            case 10: { // vcard
                VCardInfo vcardInfo = new VCardInfo();
                // vCard uid is read back from size; type and subtype are narrowed to short.
                vcardInfo.uid = chatinfo.size;
                vcardInfo.name = chatinfo.title;
                vcardInfo.account = chatinfo.url;
                vcardInfo.type = (short) chatinfo.subType;
                vcardInfo.subtype = (short) chatinfo.duration;

                body = vcardInfo.marshall();
                break;
            }
            case 11: { // emotion;
                PPubEmotionInfo emotionInfo = new PPubEmotionInfo();
                emotionInfo.setAppId(LoginSession.getInstance().getPort());
                emotionInfo.name = chatinfo.title;
                emotionInfo.type = chatinfo.url;
                emotionInfo.category = chatinfo.content;
                body = emotionInfo.marshall();
                break;
            }
            case 12: { // event;
                PPubEventInfo eventInfo = new PPubEventInfo();
                eventInfo.setAppId(LoginSession.getInstance().getPort());
                eventInfo.type = chatinfo.title;
                eventInfo.text = chatinfo.content;
                body = eventInfo.marshall();
                break;
            }
            case 13: { // custom;
                PPubCustomInfo customInfo = new PPubCustomInfo();
                customInfo.setAppId(LoginSession.getInstance().getPort());
                customInfo.contentTitle = chatinfo.title;
                customInfo.link = chatinfo.url;
                customInfo.linkName = chatinfo.description;
                customInfo.content = chatinfo.content;
                customInfo.templateName = chatinfo.extra;
                body = customInfo.marshall();
                break;
            }
        }
        // Still null when no case matched.
        return body;
    }
}
