/*
 * Converts chat messages between the received and sent packet objects (MessagePacketV1 with
 * category 1, GroupChatMsgPacket with category 2), the flat MsgInfo row, the ChatListInfo record,
 * and the typed message bodies handed to callers. Incoming packets pass through parseMessageV1 or
 * parseMessageV2, which copy the header fields and then call applyPayload on the raw payload
 * bytes. Outgoing MsgInfo passes through buildPacketV1 or buildPacketV2, which call encodePayload.
 * Every body type is spread over the same generic slots (content, content_reserve1–3,
 * reserve_string1–3, reserve32_1–5, reserve64_1–3), so a type's fields survive a round trip only
 * where applyPayload, toContent, fromRecord and encodePayload use the same slots. The logged-in
 * uid and port from the LoginSession singleton decide direction, chat id and the appId stamped on
 * outgoing payloads.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.ByteBuffer;

/**
 * Has only static methods and no fields, so each result depends only on the arguments and on what
 * LoginSession returns at call time.
 */
public class MessageConverter {

    /**
     * Direction, status, chat id (slId) and peer appId all come from one comparison with myUid,
     * and slId is always the other party. Example: with myUid 100, a packet from 100 to 200 gives
     * dir 0, status 5, slId 200 and the packet's own peer appId. A packet from 200 to 100 gives
     * dir 1, status 7, slId 200 and the appId the caller passed in.
     */
    public static MsgInfo parseMessageV1(MessagePacketV1 tm, short appId, long myUid) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.seqId = tm.getSeqId();
        msgInfo.category = 1;
        msgInfo.msgtype = tm.getMsgType();

        msgInfo.msgId = tm.getMsgId();
        msgInfo.sender = tm.getSender();
        msgInfo.recver = tm.getRecver();
        msgInfo.sstamp = tm.getSendStamp();
        // If myUid does not match the sender of our own echoed message, the else branch files it
        // under slId = sender, which is our own uid, with the caller's appId.
        if (msgInfo.sender == myUid) {//发的
            msgInfo.dir = 0;
            msgInfo.msgStatus = 5;
            msgInfo.slId = msgInfo.recver;
            msgInfo.peerAppid = tm.getPeerAppId();
        } else {
            msgInfo.dir = 1;
            msgInfo.msgStatus = 7;
            msgInfo.slId = msgInfo.sender;
            msgInfo.peerAppid = appId;
        }
        // fileStatus always starts at 0 for parsed messages, whatever the payload type.
        msgInfo.fileStatus = 0;
        msgInfo.fromName = tm.getFromName();
        msgInfo.msgUuid = tm.getMsgUuid();
        msgInfo.extension = tm.getExtension();

        // The header must be filled before this call. In the unknown-type case applyPayload moves
        // msgtype into reserve32_1 and replaces it with 100. Its boolean result is dropped here,
        // so callers can recognise that case only by msgtype == 100.
        applyPayload(msgInfo, tm.getPayload());
        return msgInfo;
    }

    /**
     * Group variant. slId is always the receiver, whichever side sent the message, so own and
     * others' messages land in one conversation. peerAppid is not assigned here, unlike
     * parseMessageV1.
     */
    public static MsgInfo parseMessageV2(GroupChatMsgPacket tm, short appId, long myUid) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.seqId = tm.getSeqId();
        msgInfo.category = 2;
        msgInfo.msgtype = tm.getMsgType();

        msgInfo.msgId = tm.getMsgId();
        msgInfo.sender = tm.getSender();
        msgInfo.recver = tm.getRecver();
        msgInfo.sstamp = tm.getSendStamp();
        msgInfo.slId = tm.getRecver();

        // Only dir and msgStatus depend on the sender here; the chat id was fixed above.
        if (msgInfo.sender == myUid) {//发的
            msgInfo.dir = 0;
            msgInfo.msgStatus = 5;
        } else {
            msgInfo.dir = 1;
            msgInfo.msgStatus = 7;
        }
        msgInfo.fileStatus = 0;
        msgInfo.fromName = tm.getFromName();
        // groupName is filled only on this group path. For category 1 messages it keeps MsgInfo's
        // default.
        msgInfo.groupName = tm.getGroupName();
        msgInfo.msgUuid = tm.getMsgUuid();
        msgInfo.extension = tm.getExtension();

        applyPayload(msgInfo, tm.getPayload());
        return msgInfo;
    }


    /**
     * @return 返回tm是否有转换动作，也即是不认识的消息类型
     */
    public static boolean applyPayload(MsgInfo msgInfo, byte[] buf) {
        boolean update = false;
        // The header is read big-endian (the ByteBuffer default): 4-byte length, 4-byte packet
        // type, then 2-byte version. A buffer shorter than 10 bytes throws
        // BufferUnderflowException. The position reached here is not reused, because each
        // unmarshall below parses buf again from its start.
        ByteBuffer bb = ByteBuffer.wrap(buf);
        bb.getInt(); // packet length
        int packetType = bb.getInt();
        bb.getShort(); // version
        // The branch is chosen by the packet type inside the payload, not by msgInfo.msgtype.
        // Known branches leave msgtype as the packet header set it. Slots a branch does not name
        // keep whatever the MsgInfo already held.
        switch (packetType) {
            case 26279945: {//文本消息
                PimTextInfo textInfo = new PimTextInfo();
                textInfo.unmarshall(buf);
                // Text is stored decoded. The cipher type is kept in reserve32_3 so encodePayload
                // can re-encode it. Example: cipherType 2 with text "aGk=" gives content "hi",
                // while cipherType 0 keeps the text unchanged.
                msgInfo.content = decodeText(textInfo.text, textInfo.cipherType);
                msgInfo.content_reserve1 = textInfo.fontName;
                msgInfo.reserve32_1 = textInfo.fontSize;
                // The boolean is flattened to 1 or 0. toContent and fromRecord read it back as
                // reserve32_2 != 0.
                msgInfo.reserve32_2 = textInfo.bold ? 1 : 0;
                msgInfo.reserve32_3 = textInfo.cipherType;
                break;
            }
            case 26279946: {//语音消息
                PimAudioInfo audioInfo = new PimAudioInfo();
                audioInfo.unmarshall(buf);
                // The audio body keeps no text. Content becomes "" and the remote url goes to
                // content_reserve1, where encodePayload reads it back.
                msgInfo.content = "";
                msgInfo.content_reserve1 = audioInfo.url;
                msgInfo.reserve32_1 = audioInfo.codec;
                msgInfo.reserve32_2 = audioInfo.duration;
                msgInfo.reserve_string3 = audioInfo.token;
                break;
            }
            case 26279947: {//视频消息
                PimVideoInfo videoInfo = new PimVideoInfo();
                videoInfo.unmarshall(buf);
                // For video, content holds the screenshot URL and content_reserve1 the video URL.
                // toContent and encodePayload read the same two slots.
                msgInfo.content = videoInfo.screenshotUrl;
                msgInfo.content_reserve1 = videoInfo.videoUrl;
                msgInfo.reserve32_1 = videoInfo.duration;
                msgInfo.reserve32_2 = videoInfo.size;
                msgInfo.reserve32_3 = videoInfo.width;
                msgInfo.reserve32_4 = videoInfo.height;
                // The video timestamp uses the 64-bit slot reserve64_1, and the token uses
                // reserve_string3, as the audio, image and file branches do.
                msgInfo.reserve64_1 = videoInfo.timestamp;
                msgInfo.reserve_string3 = videoInfo.token;
                break;
            }
            case 26279948: {//图片消息
                PimImageInfo imageInfo = new PimImageInfo();
                imageInfo.unmarshall(buf);
                // Image URLs go to content_reserve1–3 in the order normal, thumbnail, original,
                // and content is cleared.
                msgInfo.content = "";
                msgInfo.content_reserve1 = imageInfo.normal;
                msgInfo.content_reserve2 = imageInfo.thumbnail;
                msgInfo.content_reserve3 = imageInfo.original;
                msgInfo.reserve_string3 = imageInfo.token;
                msgInfo.reserve32_5 = imageInfo.originSize;
                // The MIME type is stored as an integer code. encodePayload rebuilds it as
                // "image/" followed by formatToExtension of that code, so the two ImageUtils
                // mappings must be inverses for the type to survive.
                msgInfo.reserve32_1 = ImageUtils.mimeTypeToFormat(imageInfo.type);
                break;
            }
            case 26279949: {//日程消息
                PimCalendarInfo calendarInfo = new PimCalendarInfo();
                calendarInfo.unmarshall(buf);
                // Calendar start, end and id take the three 64-bit slots. The five text fields
                // take content_reserve1–3 and reserve_string1–2, in the order encodePayload reads
                // them.
                msgInfo.reserve64_1 = calendarInfo.dtStart;
                msgInfo.reserve64_2 = calendarInfo.dtEnd;
                msgInfo.reserve64_3 = calendarInfo.calendarId;

                msgInfo.content_reserve1 = calendarInfo.summary;
                msgInfo.content_reserve2 = calendarInfo.location;
                msgInfo.content_reserve3 = calendarInfo.trigger;
                msgInfo.reserve_string1 = calendarInfo.participant;
                msgInfo.reserve_string2 = calendarInfo.remark;
                break;
            }
            case 26279950: {//链接消息
                PimLinkInfo linkInfo = new PimLinkInfo();
                linkInfo.unmarshall(buf);

                // For links, content holds the link itself and the three reserve slots hold title,
                // body text and image. toContent exposes content as the fourth field of
                // ImLinkInfo.
                msgInfo.content = linkInfo.link;
                msgInfo.content_reserve1 = linkInfo.title;
                msgInfo.content_reserve2 = linkInfo.content;
                msgInfo.content_reserve3 = linkInfo.image;
                break;
            }
            case 26279951: {//多图文消息
                PimMultiLinkInfo multiInfo = new PimMultiLinkInfo();
                multiInfo.unmarshall(buf);
                // The multi-link body keeps its links string in content and its count in
                // reserve32_1. The count is narrowed to short on the way out.
                msgInfo.content = multiInfo.links;
                msgInfo.reserve32_1 = multiInfo.num;
                break;
            }
            case 26279952: {//文件消息
                PimFileInfo fileInfo = new PimFileInfo();
                fileInfo.unmarshall(buf);
                msgInfo.content = "";
                // File name, URL and id take content_reserve1–3 and the format takes
                // reserve_string1. The size goes to the 64-bit slot, but encodePayload narrows it
                // back to int.
                msgInfo.content_reserve1 = fileInfo.name;
                msgInfo.content_reserve2 = fileInfo.url;
                msgInfo.content_reserve3 = fileInfo.id;
                msgInfo.reserve_string1 = fileInfo.format;

                msgInfo.reserve64_1 = fileInfo.size;
                msgInfo.reserve_string3 = fileInfo.token;
                break;
            }
            case 26279953: {//位置消息
                PimGpsInfo gpsInfo = new PimGpsInfo();
                gpsInfo.unmarshall(buf);

                msgInfo.content_reserve1 = gpsInfo.name;

                // Coordinates are copied as raw integers. toContent and fromRecord divide by
                // 1,000,000, so 116397128 becomes 116.397128.
                msgInfo.reserve32_1 = gpsInfo.longitude;
                msgInfo.reserve32_2 = gpsInfo.latitude;
                break;
            }
            case 26279954: {//名片消息
                PimVCardInfo vcardInfo = new PimVCardInfo();
                vcardInfo.unmarshall(buf);

                msgInfo.content = "";
                msgInfo.content_reserve1 = vcardInfo.name;
                msgInfo.content_reserve2 = vcardInfo.account;

                // The vCard uid uses reserve64_1. Type and subtype share reserve32_1 and
                // reserve32_2 with other body kinds.
                msgInfo.reserve64_1 = vcardInfo.uid;
                msgInfo.reserve32_1 = vcardInfo.type;
                msgInfo.reserve32_2 = vcardInfo.subtype;
                break;
            }
            case 26279955: {//表情消息
                PimEmotionInfo emotInfo = new PimEmotionInfo();
                emotInfo.unmarshall(buf);

                // For emotion payloads, content holds the category, while name and type go to the
                // first two reserve string slots.
                msgInfo.content = emotInfo.category;
                msgInfo.content_reserve1 = emotInfo.name;
                msgInfo.content_reserve2 = emotInfo.type;
                break;
            }
            case 26279956: {//事件消息
                PimEventInfo eventInfo = new PimEventInfo();
                eventInfo.unmarshall(buf);

                // Event text goes to content and the event type to content_reserve1. The recall
                // builders below reuse msgtype 12 with their own content text.
                msgInfo.content = eventInfo.text;
                msgInfo.content_reserve1 = eventInfo.type;
                break;
            }
            case 26279965: {//自定义消息
                PimCustomInfo customInfo = new PimCustomInfo();
                customInfo.unmarshall(buf);

                // Custom payloads use content plus all three content_reserve slots and
                // reserve_string1. toContent and fromRecord read these five slots into
                // ImCustomInfo.
                msgInfo.content = customInfo.content;
                msgInfo.content_reserve1 = customInfo.templateName;
                msgInfo.content_reserve2 = customInfo.contentTitle;
                msgInfo.content_reserve3 = customInfo.link;
                msgInfo.reserve_string1 = customInfo.linkName;
                break;
            }
            default: {
                // 未识别的消息类型：原类型存入reserve32_1，消息体以base64保存
                msgInfo.reserve32_1 = msgInfo.msgtype;
                msgInfo.msgtype = 100;//100:客户端全局未识别的消息类型
                // The whole buffer, header included, is encoded with NO_WRAP, giving one line with
                // no newlines. Base64-decoding content gives back the exact bytes received.
                msgInfo.content = new String(Base64.encode(buf, Base64.NO_WRAP));
                update = true;
            }

        }

        // Returns true only from the default branch. Every recognised packet type returns false.
        return update;
    }


    /**
     * Flattens a MsgInfo into a chat-list record. fromRecord later reads the body back from the
     * same slots, so only fields copied here survive. slId itself is not stored; fromRecord
     * derives the chat id from sender and recver.
     */
    public static ChatListInfo toRecord(MsgInfo msgInfo) {
        ChatListInfo record = new ChatListInfo();
        // The key has the layout slId-category-peerAppid, the same layout buildKeyWithType
        // produces. Example: slId 200, category 1 and peerAppid 3 give "200-1-3", equal to
        // buildKeyWithType(200, 1, (short) 3).
        record.key = Long.toString(msgInfo.slId)
                + "-"
                + Integer.toString(msgInfo.category)
                + "-"
                + (int) msgInfo.peerAppid;
        record.category = msgInfo.category;
        record.peerAppid = msgInfo.peerAppid;
        // Unread always starts at 0 here. fromRecord exposes this count as statusCode.
        record.unread = 0;

        record.type = msgInfo.msgtype;
        record.msgid = msgInfo.msgId;
        record.sender = msgInfo.sender;
        record.recver = msgInfo.recver;
        record.cts = msgInfo.sstamp;
        record.msgStatus = msgInfo.msgStatus;
        record.fromName = msgInfo.fromName;
        record.groupName = msgInfo.groupName;
        record.msgUuid = msgInfo.msgUuid;
        record.content = msgInfo.content;
        record.content_reserve1 = msgInfo.content_reserve1;
        record.content_reserve2 = msgInfo.content_reserve2;
        record.content_reserve3 = msgInfo.content_reserve3;
        record.reserve_string1 = msgInfo.reserve_string1;
        record.reserve_string2 = msgInfo.reserve_string2;
        record.reserve_string3 = msgInfo.reserve_string3;
        record.reserve32_1 = msgInfo.reserve32_1;
        record.reserve32_2 = msgInfo.reserve32_2;
        record.reserve32_3 = msgInfo.reserve32_3;
        record.reserve32_4 = msgInfo.reserve32_4;
        record.reserve64_1 = msgInfo.reserve64_1;
        record.reserve64_2 = msgInfo.reserve64_2;
        record.reserve64_3 = msgInfo.reserve64_3;
        record.extension = msgInfo.extension;

        return record;
    }

    /**
     * Builds the caller-facing message from a MsgInfo. The body class is chosen by msgtype, and
     * each body field is read from the slot applyPayload or the local sender filled.
     */
    public static IMMessage toContent(MsgInfo msgInfo) {
        IMMessage message = new IMMessage();
        // Only category 2 counts as a group. Category 1 and any other value give a one-to-one
        // message.
        message.isGroup = msgInfo.category == 2;
        message.sender = msgInfo.sender;
        message.chatId = msgInfo.slId;
        message.peerAppId = msgInfo.peerAppid;
        message.stamp = msgInfo.sstamp;
        message.msgStatus = msgInfo.msgStatus;
        message.fileStatus = msgInfo.fileStatus;
        message.msgType = msgInfo.msgtype;
        message.msgId = msgInfo.msgId;
        message.msgUuid = msgInfo.msgUuid;
        message.fromNick = msgInfo.fromName;
        message.groupName = msgInfo.groupName;
        message.extension = msgInfo.extension;
        // Any msgtype outside 1–13 takes the default branch and returns with no body assigned.
        // That includes 100, which applyPayload sets for unknown packets.
        switch (msgInfo.msgtype) {
            case 1: {//文本类型
                TextInfo textInfo = new TextInfo();
                textInfo.text = msgInfo.content;
                textInfo.fontName = msgInfo.content_reserve1;
                textInfo.fontSize = msgInfo.reserve32_1;
                textInfo.bold = msgInfo.reserve32_2 != 0;
                // The cipher type is narrowed to short, matching the short field encodePayload
                // writes.
                textInfo.cipherType = (short) msgInfo.reserve32_3;

                message.body = textInfo;
                break;
            }
            case 2: {
                ImAudioInfo contactItem = new ImAudioInfo();
                // For audio, content is read as a local file path. A parsed audio message has
                // content "", so filepath is empty until something else stores a path there.
                contactItem.filepath = msgInfo.content;
                contactItem.codec = (short) msgInfo.reserve32_1;
                // Narrowing to short wraps values above 32767. For example, a duration of 40000
                // becomes -25536.
                contactItem.duration = (short) msgInfo.reserve32_2;
                contactItem.url = msgInfo.content_reserve1;
                contactItem.nick = msgInfo.reserve_string3;
                message.body = contactItem;
                break;
            }
            case 3: {//视频
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.screenshotUrl = msgInfo.content;
                videoInfo.videoUrl = msgInfo.content_reserve1;
                // The local screenshot and video paths come from content_reserve2 and
                // content_reserve3. The video branch of applyPayload does not fill these, so they
                // hold whatever the MsgInfo carried.
                videoInfo.screenshotPath = msgInfo.content_reserve2;
                videoInfo.videoPath = msgInfo.content_reserve3;
                videoInfo.duration = msgInfo.reserve32_1;
                videoInfo.size = msgInfo.reserve32_2;
                videoInfo.width = (short) msgInfo.reserve32_3;
                videoInfo.height = (short) msgInfo.reserve32_4;
                videoInfo.timestamp = msgInfo.reserve64_1;
                videoInfo.token = msgInfo.reserve_string3;
                message.body = videoInfo;
                break;
            }
            case 4: {//图片
                ImageSendParams imageSendParams = new ImageSendParams();
                // Image width and height are read from reserve32_2 and reserve32_3. skipCompress
                // is true only when reserve32_4 is exactly 1; any other value, including 0, means
                // false.
                imageSendParams.height = msgInfo.reserve32_3;
                imageSendParams.width = msgInfo.reserve32_2;
                imageSendParams.thumbPath = msgInfo.reserve_string1;
                imageSendParams.remoteUrl = msgInfo.content_reserve1;
                imageSendParams.remoteKey = msgInfo.content_reserve2;
                imageSendParams.originalKey = msgInfo.content_reserve3;
                // The local path comes from content, which applyPayload sets to "" for received
                // images. Remote URLs and the original key come from the content_reserve slots.
                imageSendParams.localPath = msgInfo.content;
                imageSendParams.extra = msgInfo.reserve_string3;
                imageSendParams.flag = msgInfo.reserve32_5;
                imageSendParams.skipCompress = msgInfo.reserve32_4 == 1;
                // The format code stored by applyPayload is turned back into an extension string
                // here, the same call encodePayload uses.
                imageSendParams.format = ImageUtils.formatToExtension(msgInfo.reserve32_1);
                message.body = imageSendParams;
                break;
            }
            case 5: {//日程
                CalendarSendParams calendarSendParams = new CalendarSendParams();
                calendarSendParams.dtStart = msgInfo.reserve64_1;
                calendarSendParams.dtEnd = msgInfo.reserve64_2;
                calendarSendParams.calendarId = msgInfo.reserve64_3;
                calendarSendParams.summary = msgInfo.content_reserve1;
                calendarSendParams.location = msgInfo.content_reserve2;
                calendarSendParams.trigger = msgInfo.content_reserve3;
                calendarSendParams.participant = msgInfo.reserve_string1;
                calendarSendParams.remark = msgInfo.reserve_string2;
                message.body = calendarSendParams;
                break;
            }
            case 6: {
                ImLinkInfo quadItem = new ImLinkInfo();
                quadItem.first = msgInfo.content_reserve1;
                quadItem.second = msgInfo.content_reserve2;
                quadItem.third = msgInfo.content_reserve3;
                // The link itself, which applyPayload kept in content, becomes the fourth field,
                // after title, body text and image.
                quadItem.fourth = msgInfo.content;
                message.body = quadItem;
                break;
            }
            case 7: {
                ImMultiLinkInfo errorInfo = new ImMultiLinkInfo();
                // The link count is narrowed to short, as in encodePayload.
                errorInfo.count = (short) msgInfo.reserve32_1;
                errorInfo.content = msgInfo.content;
                message.body = errorInfo;
                break;
            }
            case 8: {
                ImFileInfo attachmentItem = new ImFileInfo();
                attachmentItem.url = msgInfo.content;
                attachmentItem.name = msgInfo.content_reserve1;
                attachmentItem.thumbUrl = msgInfo.content_reserve2;
                // reserve64_1 is narrowed to int, so values beyond the int range wrap.
                attachmentItem.duration = (int) msgInfo.reserve64_1;
                attachmentItem.type = msgInfo.reserve_string1;
                attachmentItem.extra = msgInfo.reserve_string3;
                message.body = attachmentItem;
                break;
            }
            case 9: {//位置
                ImLocationItem locationItem = new ImLocationItem();
                // The stored integers are scaled by one millionth. For example, 39904211 gives
                // latitude 39.904211.
                locationItem.longitude = msgInfo.reserve32_1 / 1000000.0;
                locationItem.latitude = msgInfo.reserve32_2 / 1000000.0;
                locationItem.address = msgInfo.content_reserve1;
                message.body = locationItem;
                break;
            }
            case 10: {//名片
                VCardBody attachmentItem = new VCardBody();
                attachmentItem.uid = msgInfo.reserve64_1;
                attachmentItem.name = msgInfo.content_reserve1;
                attachmentItem.account = msgInfo.content_reserve2;
                attachmentItem.type = (short) msgInfo.reserve32_1;
                attachmentItem.subtype = (short) msgInfo.reserve32_2;
                message.body = attachmentItem;
            }
            // break sits after the block's closing brace. This behaves the same as the cases that
            // break inside their braces.
            break;
            case 11: {//TripleItem
                ImEmotionInfo tripleItem = new ImEmotionInfo();
                tripleItem.first = msgInfo.content;
                tripleItem.second = msgInfo.content_reserve1;
                tripleItem.third = msgInfo.content_reserve2;
                message.body = tripleItem;
            }
            break;
            case 12: {//撤回通知
                ImEventInfo pairItem = new ImEventInfo();
                // The event type slot becomes the key and the content text becomes the value. This
                // includes recall notices built by fromRecallV1 and fromRecallV2.
                pairItem.key = msgInfo.content_reserve1;
                pairItem.value = msgInfo.content;
                message.body = pairItem;
            }
            break;

            case 13: {//自定义
                ImCustomInfo fileItem = new ImCustomInfo();
                // The custom body maps content, content_reserve1–3 and reserve_string1 onto name,
                // md5, size, url and mime in that order.
                fileItem.name = msgInfo.content;
                fileItem.md5 = msgInfo.content_reserve1;
                fileItem.size = msgInfo.content_reserve2;
                fileItem.url = msgInfo.content_reserve3;
                fileItem.mime = msgInfo.reserve_string1;
                message.body = fileItem;
            }
            break;
            default:
                return message;
        }

        return message;
    }

    /**
     * Rebuilds a display message from a stored chat-list record. The record keeps sender and
     * recver but not the conversation id, so chatId is recomputed from the logged-in uid. Bodies
     * are rebuilt from the same slots toRecord copied.
     */
    public static ImMessageInfo fromRecord(ChatListInfo cli) {
        ImMessageInfo messageInfo = new ImMessageInfo();
        messageInfo.isGroup = cli.category == 2;
        messageInfo.peerAppId = cli.peerAppid;
        messageInfo.sender = cli.sender;
        messageInfo.chatId = cli.recver;
        // Example with logged-in uid 100. A one-to-one record from 200 to 100 gives chatId 200,
        // and a record from 100 to 200 keeps recver 200. For groups, chatId is always recver.
        if (!messageInfo.isGroup && messageInfo.sender != LoginSession.getInstance().getUid()) {//单聊，且不是我发给对方的
            messageInfo.chatId = cli.sender;
        }


        messageInfo.stamp = cli.cts;
        messageInfo.msgStatus = cli.msgStatus;
        messageInfo.msgType = cli.type;

        messageInfo.msgUuid = cli.msgUuid;
        messageInfo.fromNick = cli.fromName;
        // The record's unread count travels in statusCode. toRecord always starts it at 0.
        messageInfo.statusCode = cli.unread;
        messageInfo.groupName = cli.groupName;
        messageInfo.extension = cli.extension;

        switch (cli.type) {
            case 1: {
                TextInfo textInfo = new TextInfo();
                textInfo.text = cli.content;
                textInfo.fontName = cli.content_reserve1;
                textInfo.fontSize = cli.reserve32_1;
                textInfo.bold = cli.reserve32_2 != 0;
                textInfo.cipherType = (short) cli.reserve32_3;
                messageInfo.body = textInfo;
            }
            break;
            case 2: {
                ImAudioInfo contactItem = new ImAudioInfo();
                // Only filepath, codec and duration are restored for audio. The url and token
                // slots kept by toRecord are not read here.
                contactItem.filepath = cli.content;
                contactItem.codec = (short) cli.reserve32_1;
                contactItem.duration = (short) cli.reserve32_2;
                messageInfo.body = contactItem;
                break;
            }
            case 3: {
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.screenshotUrl = cli.content;
                videoInfo.videoUrl = cli.content_reserve1;
                videoInfo.screenshotPath = cli.content_reserve2;
                videoInfo.videoPath = cli.content_reserve3;
                videoInfo.duration = cli.reserve32_1;
                videoInfo.size = cli.reserve32_2;
                videoInfo.width = (short) cli.reserve32_3;
                videoInfo.height = (short) cli.reserve32_4;
                videoInfo.timestamp = cli.reserve64_1;
                messageInfo.body = videoInfo;
                break;
            }
            case 4: {
                ImageSendParams imageSendParams = new ImageSendParams();
                // Only the thumbnail path and format are restored for images. Every other
                // ImageSendParams field keeps the value the new object starts with.
                imageSendParams.thumbPath = cli.reserve_string1;
                imageSendParams.format = ImageUtils.formatToExtension(cli.reserve32_1);
                messageInfo.body = imageSendParams;
                break;
            }
            case 5: {
                CalendarSendParams calendarSendParams = new CalendarSendParams();
                calendarSendParams.dtStart = cli.reserve64_1;
                calendarSendParams.dtEnd = cli.reserve64_2;
                calendarSendParams.calendarId = cli.reserve64_3;
                calendarSendParams.summary = cli.content_reserve1;
                calendarSendParams.location = cli.content_reserve2;
                calendarSendParams.trigger = cli.content_reserve3;
                calendarSendParams.participant = cli.reserve_string1;
                calendarSendParams.remark = cli.reserve_string2;
                messageInfo.body = calendarSendParams;
                break;
            }
            case 6: {
                ImLinkInfo quadItem = new ImLinkInfo();
                quadItem.first = cli.content_reserve1;
                quadItem.second = cli.content_reserve2;
                quadItem.third = cli.content_reserve3;
                quadItem.fourth = cli.content;

                messageInfo.body = quadItem;
                break;
            }
            case 7: {
                ImMultiLinkInfo errorInfo = new ImMultiLinkInfo();
                errorInfo.count = (short) cli.reserve32_1;
                errorInfo.content = cli.content;
                messageInfo.body = errorInfo;
                break;
            }
            case 8: {
                ImFileInfo attachmentItem = new ImFileInfo();
                attachmentItem.url = cli.content;
                attachmentItem.name = cli.content_reserve1;
                attachmentItem.thumbUrl = cli.content_reserve2;
                // reserve64_1 is narrowed to int here as in toContent, so values beyond the int
                // range wrap.
                attachmentItem.duration = (int) cli.reserve64_1;
                messageInfo.body = attachmentItem;
                break;
            }
            case 9: {
                ImLocationItem locationItem = new ImLocationItem();
                // Same one-millionth scaling as toContent. For example, a stored 116397128 gives
                // 116.397128.
                locationItem.longitude = cli.reserve32_1 / 1000000.0;
                locationItem.latitude = cli.reserve32_2 / 1000000.0;
                locationItem.address = cli.content_reserve1;
                messageInfo.body = locationItem;
                break;
            }
            case 10: {
                VCardBody attachmentItem = new VCardBody();
                attachmentItem.uid = cli.reserve64_1;
                attachmentItem.name = cli.content_reserve1;
                attachmentItem.account = cli.content_reserve2;
                attachmentItem.type = (short) cli.reserve32_1;
                attachmentItem.subtype = (short) cli.reserve32_2;
                messageInfo.body = attachmentItem;
            }
            break;
            case 11: {//tripleItem
                ImEmotionInfo tripleItem = new ImEmotionInfo();
                tripleItem.first = cli.content;
                tripleItem.second = cli.content_reserve1;
                tripleItem.third = cli.content_reserve2;
                messageInfo.body = tripleItem;
            }
            break;
            case 12: {//撤回通知
                ImEventInfo pairItem = new ImEventInfo();
                pairItem.key = cli.content_reserve1;
                pairItem.value = cli.content;
                messageInfo.body = pairItem;
            }
            break;
            case 13: {//自定义
                ImCustomInfo fileItem = new ImCustomInfo();
                fileItem.name = cli.content;
                fileItem.md5 = cli.content_reserve1;
                fileItem.size = cli.content_reserve2;
                fileItem.url = cli.content_reserve3;
                fileItem.mime = cli.reserve_string1;
                messageInfo.body = fileItem;
            }
            break;
            // Types outside 1–13 return with no body assigned, the same as toContent.
            default:
                return messageInfo;
        }
        return messageInfo;
    }

    /**
     * Builds an outgoing one-to-one packet. msgId is always sent as 0 whatever msgInfo.msgId
     * holds, the version is fixed at 1, and the appId is the logged-in port. The payload comes
     * from encodePayload, which returns null for msgtype outside 1–13, so such a packet carries a
     * null payload.
     */
    public static MessagePacketV1 buildPacketV1(MsgInfo msgInfo) {
        MessagePacketV1 textMessage = new MessagePacketV1();
        textMessage.setMsgUuid(msgInfo.msgUuid);
        textMessage.setAppId(LoginSession.getInstance().getPort());
        textMessage.setVersion((byte) 1);
        textMessage.setMsgType(msgInfo.msgtype);

        textMessage.setFromName(msgInfo.fromName);
        textMessage.setSender(msgInfo.sender);
        textMessage.setRecver(msgInfo.recver);
        textMessage.setSendStamp(msgInfo.sstamp);

        textMessage.setExtension(msgInfo.extension);
        textMessage.setMsgId(0L);
        textMessage.setPeerAppId(msgInfo.peerAppid);

        textMessage.setPayload(encodePayload(msgInfo));
        return textMessage;
    }

    /**
     * Group counterpart of buildPacketV1. It adds groupName and, unlike the one-to-one builder,
     * sets no peer appId. msgId is again forced to 0.
     */
    public static GroupChatMsgPacket buildPacketV2(MsgInfo msgInfo) {
        GroupChatMsgPacket groupMessage = new GroupChatMsgPacket();
        groupMessage.setAppId(LoginSession.getInstance().getPort());
        groupMessage.setMsgUuid(msgInfo.msgUuid);
        groupMessage.setVersion((byte) 1);
        groupMessage.setMsgType(msgInfo.msgtype);

        groupMessage.setFromName(msgInfo.fromName);
        groupMessage.setGroupName(msgInfo.groupName);
        groupMessage.setSender(msgInfo.sender);
        groupMessage.setRecver(msgInfo.recver);
        groupMessage.setSendStamp(msgInfo.sstamp);
        groupMessage.setExtension(msgInfo.extension);
        groupMessage.setMsgId(0L);

        groupMessage.setPayload(encodePayload(msgInfo));
        return groupMessage;
    }

    /**
     * Mirrors applyPayload. Each msgtype picks a Pim*Info class, fills it from the slots
     * applyPayload writes for that type, and marshalls it. Any other msgtype, including 100,
     * returns null.
     */
    public static byte[] encodePayload(MsgInfo msgInfo) {
        byte[] payload = null;
        switch (msgInfo.msgtype) {
            case 1: {//文本类型
                PimTextInfo textInfo = new PimTextInfo();
                // Text is encoded according to the same cipher type that is written alongside it.
                // Example: content "hi" with reserve32_3 of 1 is sent as "aGk=", and applyPayload
                // decodes it back with decodeText.
                textInfo.text = encodeText(msgInfo.content, msgInfo.reserve32_3);
                textInfo.fontName = msgInfo.content_reserve1;
                textInfo.fontSize = msgInfo.reserve32_1;
                textInfo.bold = msgInfo.reserve32_2 != 0;
                textInfo.cipherType = (short) msgInfo.reserve32_3;
                // The appId stamped on each payload is read from LoginSession at call time, so the
                // logged-in port must already be set.
                textInfo.setAppId(LoginSession.getInstance().getPort());
                payload = textInfo.marshall();
                break;
            }
            case 2: {//语音
                PimAudioInfo audioInfo = new PimAudioInfo();
                audioInfo.setAppId(LoginSession.getInstance().getPort());
                audioInfo.url = msgInfo.content_reserve1;
                audioInfo.duration = (short) msgInfo.reserve32_2;
                audioInfo.codec = (short) msgInfo.reserve32_1;
                // Audio gets the message send stamp copied into its own stamp field.
                audioInfo.stamp = msgInfo.sstamp;
                audioInfo.token = msgInfo.reserve_string3;
                payload = audioInfo.marshall();
                break;
            }
            case 3: {//视频消息
                PimVideoInfo videoInfo = new PimVideoInfo();
                videoInfo.setAppId(LoginSession.getInstance().getPort());
                videoInfo.screenshotUrl = msgInfo.content;
                videoInfo.videoUrl = msgInfo.content_reserve1;
                // The video duration is narrowed to short here, so values above 32767 wrap,
                // although toContent keeps it as an int.
                videoInfo.duration = (short) msgInfo.reserve32_1;
                videoInfo.size = msgInfo.reserve32_2;
                videoInfo.width = (short) msgInfo.reserve32_3;
                videoInfo.height = (short) msgInfo.reserve32_4;
                videoInfo.timestamp = msgInfo.reserve64_1;
                videoInfo.token = msgInfo.reserve_string3;
                payload = videoInfo.marshall();
                break;
            }
            case 4: {//图片消息
                PimImageInfo imageInfo = new PimImageInfo();
                imageInfo.setAppId(LoginSession.getInstance().getPort());
                imageInfo.normal = msgInfo.content_reserve1;
                imageInfo.thumbnail = msgInfo.content_reserve2;
                imageInfo.original = msgInfo.content_reserve3;
                imageInfo.token = msgInfo.reserve_string3;
                imageInfo.originSize = msgInfo.reserve32_5;
                // The MIME type is "image/" followed by whatever formatToExtension returns for the
                // stored code, which reverses the mimeTypeToFormat call in applyPayload.
                imageInfo.type = "image/" + ImageUtils.formatToExtension(msgInfo.reserve32_1);
                payload = imageInfo.marshall();
                break;
            }
            case 5: {//日程
                PimCalendarInfo calendarInfo = new PimCalendarInfo();
                calendarInfo.setAppId(LoginSession.getInstance().getPort());

                calendarInfo.dtStart = msgInfo.reserve64_1;
                calendarInfo.dtEnd = msgInfo.reserve64_2;
                calendarInfo.calendarId = msgInfo.reserve64_3;
                calendarInfo.summary = msgInfo.content_reserve1;
                calendarInfo.location = msgInfo.content_reserve2;
                calendarInfo.trigger = msgInfo.content_reserve3;
                calendarInfo.participant = msgInfo.reserve_string1;
                calendarInfo.remark = msgInfo.reserve_string2;
                payload = calendarInfo.marshall();
                break;
            }
            case 6: {//链接
                PimLinkInfo linkInfo = new PimLinkInfo();
                linkInfo.setAppId(LoginSession.getInstance().getPort());

                linkInfo.title = msgInfo.content_reserve1;
                linkInfo.content = msgInfo.content_reserve2;
                linkInfo.image = msgInfo.content_reserve3;
                linkInfo.link = msgInfo.content;
                payload = linkInfo.marshall();
                break;
            }
            case 7: {//多图文
                PimMultiLinkInfo multiLinkInfo = new PimMultiLinkInfo();
                multiLinkInfo.setAppId(LoginSession.getInstance().getPort());
                multiLinkInfo.num = (short) msgInfo.reserve32_1;
                multiLinkInfo.links = msgInfo.content;
                payload = multiLinkInfo.marshall();
                break;
            }
            case 8: {//文件
                PimFileInfo fileInfo = new PimFileInfo();
                fileInfo.setAppId(LoginSession.getInstance().getPort());
                fileInfo.id = msgInfo.content_reserve3;
                fileInfo.format = msgInfo.reserve_string1;
                fileInfo.name = msgInfo.content_reserve1;
                fileInfo.url = msgInfo.content_reserve2;
                // The 64-bit size slot is narrowed to int, so sizes above Integer.MAX_VALUE wrap.
                fileInfo.size = (int) msgInfo.reserve64_1;
                fileInfo.token = msgInfo.reserve_string3;
                payload = fileInfo.marshall();
                break;
            }
            case 9: {//GPS
                PimGpsInfo gpsInfo = new PimGpsInfo();
                gpsInfo.setAppId(LoginSession.getInstance().getPort());
                // The raw integer coordinates go out unscaled, on the same integer scale
                // applyPayload received them in.
                gpsInfo.longitude = msgInfo.reserve32_1;
                gpsInfo.latitude = msgInfo.reserve32_2;
                gpsInfo.name = msgInfo.content_reserve1;
                payload = gpsInfo.marshall();
                break;
            }
            case 10: {//名片
                PimVCardInfo vcardInfo = new PimVCardInfo();
                // The vCard body reads the same slots applyPayload fills for vCards: uid from
                // reserve64_1, name and account from content_reserve1–2, type and subtype from
                // reserve32_1–2.
                vcardInfo.uid = msgInfo.reserve64_1;
                vcardInfo.name = msgInfo.content_reserve1;
                vcardInfo.account = msgInfo.content_reserve2;
                vcardInfo.type = (short) msgInfo.reserve32_1;
                vcardInfo.subtype = (short) msgInfo.reserve32_2;
                payload = vcardInfo.marshall();
                break;
            }
            case 11: {//表情
                PimEmotionInfo emotionInfo = new PimEmotionInfo();
                emotionInfo.setAppId(LoginSession.getInstance().getPort());
                emotionInfo.name = msgInfo.content_reserve1;
                emotionInfo.type = msgInfo.content_reserve2;
                // The emotion category comes from content, and name and type from content_reserve1
                // and content_reserve2, as applyPayload stores them.
                emotionInfo.category = msgInfo.content;
                payload = emotionInfo.marshall();
                break;
            }
            case 12: {//事件
                PimEventInfo eventInfo = new PimEventInfo();
                eventInfo.setAppId(LoginSession.getInstance().getPort());
                eventInfo.type = msgInfo.content_reserve1;
                eventInfo.text = msgInfo.content;
                payload = eventInfo.marshall();
                break;
            }
            case 13: {//自定义
                PimCustomInfo customInfo = new PimCustomInfo();
                customInfo.setAppId(LoginSession.getInstance().getPort());
                customInfo.templateName = msgInfo.content_reserve1;
                customInfo.contentTitle = msgInfo.content_reserve2;
                customInfo.link = msgInfo.content_reserve3;
                customInfo.content = msgInfo.content;
                customInfo.linkName = msgInfo.reserve_string1;
                payload = customInfo.marshall();
                break;
            }
            default:
                return null;
        }

        return payload;
    }


    /**
     * Joins uid, session type and appId with dashes. Example: (200, 2, 3) gives "200-2-3". A
     * negative appId keeps its sign, so -1 gives "200-2--1".
     */
    public static String buildKeyWithType(long uid, int sessionType, short appId) {
        String key = Long.toString(uid)
                + "-"
                + Integer.toString(sessionType);
        return key + "-" + Short.toString(appId);
    }

    /**
     * Like buildKeyWithType but without the session type. (200, 3) gives "200-3", which never
     * equals a toRecord key for the same conversation.
     */
    public static String buildKey(long uid, short appId) {
        return Long.toString(uid)
                + "-"
                + Short.toString(appId);
    }

    /**
     * Maps group to 2 and everything else to 1, the same values parseMessageV2 and parseMessageV1
     * put in category.
     */
    public static int sessionTypeOf(boolean groupMessage) {
        int sessionType = 1;
        if (groupMessage) {
            sessionType = 2;
        }
        return sessionType;
    }


    /**
     * Copies only header fields. No body slots, direction, status or slId are carried into the
     * summary.
     */
    public static MsgSummary toSummary(MsgInfo msgInfo) {
        MsgSummary groupInfo = new MsgSummary();
        groupInfo.msgUuid = msgInfo.msgUuid;
        groupInfo.recver = msgInfo.recver;
        groupInfo.peerAppid = msgInfo.peerAppid;
        groupInfo.sender = msgInfo.sender;
        groupInfo.fromName = msgInfo.fromName;
        groupInfo.groupName = msgInfo.groupName;
        groupInfo.msgtype = msgInfo.msgtype;
        groupInfo.sstamp = msgInfo.sstamp;
        groupInfo.extension = msgInfo.extension;

        return groupInfo;
    }

    /**
     * Turns a one-to-one deletion notice into a local event message (msgtype 12, status 15, flag
     * -1) with display text instead of the original body. Direction and slId are chosen from the
     * logged-in uid, as in parseMessageV1. Example: uid 100 recalling a message sent to 200 gives
     * dir 0 and slId 200.
     */
    public static MsgInfo fromRecallV1(DeletedNotify notify) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgUuid = notify.getMsgUuid();
        msgInfo.msgId = notify.getMsgId();
        msgInfo.sstamp = notify.getSendStamp();
        msgInfo.sender = notify.getSender();
        msgInfo.recver = notify.getRecver();
        msgInfo.peerAppid = notify.getPeerAppId();
        msgInfo.fromName = notify.getFromName();

        msgInfo.category = 1;
        msgInfo.msgtype = 12;//事件
        msgInfo.msgStatus = 15;
        if (msgInfo.sender == LoginSession.getInstance().getUid()) {//自己的撤回消息
            msgInfo.dir = 0;
            msgInfo.slId = msgInfo.recver;
            // The fixed phrase reads "you recalled a message". For others' recalls, the phrase is
            // the sender's fromName followed by "recalled a message".
            msgInfo.content = "你撤回了一条消息";
        } else {//收到别人发的撤回消息
            msgInfo.dir = 1;
            msgInfo.slId = msgInfo.sender;
            msgInfo.content = msgInfo.fromName + "撤回了一条消息";
        }
        msgInfo.fileStatus = 0;
        msgInfo.extension = notify.getExtension();
        msgInfo.flag = -1;
        return msgInfo;
    }

    /**
     * Group counterpart of fromRecallV1. slId is always the receiver, peerAppid is forced to 0 and
     * groupName is kept. Only dir and the text depend on whether the logged-in uid sent the
     * recalled message.
     */
    public static MsgInfo fromRecallV2(RemovedNotify removedNotify) {
        MsgInfo msgInfo = new MsgInfo();
        msgInfo.msgUuid = removedNotify.getMsgUuid();
        msgInfo.msgId = removedNotify.getMsgId();
        msgInfo.sstamp = removedNotify.getSendStamp();
        msgInfo.sender = removedNotify.getSender();
        msgInfo.recver = removedNotify.getRecver();
        msgInfo.slId = removedNotify.getRecver();
        msgInfo.peerAppid = 0;
        msgInfo.fromName = removedNotify.getFromName();

        msgInfo.category = 2;
        msgInfo.msgtype = 12;//事件
        msgInfo.msgStatus = 15;
        if (msgInfo.sender == LoginSession.getInstance().getUid()) {//自己的撤回消息
            msgInfo.dir = 0;
            msgInfo.content = "你撤回了一条消息";
        } else {//收到别人发的撤回消息
            msgInfo.dir = 1;
            msgInfo.content = msgInfo.fromName + "撤回了一条消息";
        }
        msgInfo.fileStatus = 0;
        msgInfo.groupName = removedNotify.getGroupName();
        msgInfo.extension = removedNotify.getExtension();
        msgInfo.flag = -1;
        return msgInfo;
    }

    /**
     * Null or empty text is returned unchanged, since TextUtils.isEmpty is true for both. Cipher
     * types 1 to 4 all Base64-encode the text's bytes with NO_WRAP; any other type passes the text
     * through. Example: ("hi", 1) gives "aGk=". getBytes uses the platform default charset.
     */
    public static String encodeText(String text, int encodeType) {
        if (!TextUtils.isEmpty(text)) {
            switch (encodeType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    text = Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
                    break;
                default:
                    break;

            }
        }
        return text;
    }

    /**
     * Reverse of encodeText with the same type rule. ("aGk=", 3) gives "hi", and type 0 returns
     * the input unchanged. Input that is not valid Base64 makes Base64.decode throw
     * IllegalArgumentException, which this method does not catch.
     */
    public static String decodeText(String text, int encodeType) {
        if (!TextUtils.isEmpty(text)) {
            switch (encodeType) {
                case 1:
                case 2:
                case 3:
                case 4:
                    text = new String(Base64.decode(text, Base64.NO_WRAP));
                    break;
                default:
                    break;
            }
        }
        return text;
    }
}
