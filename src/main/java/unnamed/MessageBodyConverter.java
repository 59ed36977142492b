/*
 * Converts message payloads between MessageBody2 subclasses and two sets of wire classes, choosing
 * the pair from an int type code from 1 to 13 (1 TextSpan, 4 ImageBody2, 10 MemberInfo, 13
 * RichTextBody and so on). fromProto and toProto pair the bodies with one set of wire classes, and
 * fromProtoV2 and toProtoV2 with the other. Each pair copies the same body fields, often between
 * fields with different names. Every method is static, shares no state and builds new target
 * objects rather than changing its input. The caller must pass a code that matches the argument's
 * runtime class, or a cast throws ClassCastException.
 */
package unnamed;

import java.io.File;

/**
 * Holds only static methods and no fields, so calls need no instance and have no required order.
 */
public class MessageBodyConverter {

    /**
     * Builds a body from a wire object of the first set. For codes 1 to 13 a null x yields null.
     * Any other code, including 6000, yields a new EmptyBody and never looks at x. For example
     * fromProto(null, 4) returns null, but fromProto(null, 99) returns an EmptyBody.
     */
    public static MessageBody2 fromProto(Object x, int type) {
        // Stays null unless a case assigns it, which is how the null-input branches produce their
        // null result.
        MessageBody2 y = null;
        // Every path of every case ends in break, including the nested ifs of case 10. A missing
        // break would fall into the next case and cast x to that case's wire class, throwing
        // ClassCastException.
        switch (type) {
            case 1:
                // The null test only protects the casts. A non-null x of the wrong class still
                // fails on the first field read.
                if (x != null) {
                    // TextInfo and TextSpan share all four field names, so a TextSpan that goes
                    // through toProto and back keeps them.
                    y = new TextSpan();
                    ((TextSpan) y).bold = ((TextInfo) x).bold;
                    ((TextSpan) y).fontName = ((TextInfo) x).fontName;
                    ((TextSpan) y).fontSize = ((TextInfo) x).fontSize;
                    ((TextSpan) y).text = ((TextInfo) x).text;
                    break;
                } else {
                    break;
                }
            case 2:
                if (x != null) {
                    // ImAudioInfo and AudioBody share field names, so this copy and the one in
                    // toProto mirror each other exactly.
                    y = new AudioBody();
                    ((AudioBody) y).codec = ((ImAudioInfo) x).codec;
                    ((AudioBody) y).duration = ((ImAudioInfo) x).duration;
                    ((AudioBody) y).filepath = ((ImAudioInfo) x).filepath;
                    ((AudioBody) y).url = ((ImAudioInfo) x).url;
                    break;
                } else {
                    break;
                }
            case 3:
                if (x != null) {
                    // Copies eight video fields by matching names.
                    y = new VideoBody();
                    ((VideoBody) y).size = ((VideoInfo) x).size;
                    ((VideoBody) y).height = ((VideoInfo) x).height;
                    ((VideoBody) y).width = ((VideoInfo) x).width;
                    ((VideoBody) y).duration = ((VideoInfo) x).duration;
                    ((VideoBody) y).screenshotPath = ((VideoInfo) x).screenshotPath;
                    ((VideoBody) y).screenshotUrl = ((VideoInfo) x).screenshotUrl;
                    ((VideoBody) y).videoPath = ((VideoInfo) x).videoPath;
                    ((VideoBody) y).videoUrl = ((VideoInfo) x).videoUrl;
                    break;
                } else {
                    break;
                }
            case 4:
                if (x != null) {
                    // The pairs are thumbPath to thumbnailPath, originalKey to the origin URL,
                    // remoteUrl to the normal URL, remoteKey to the thumbnail URL, skipCompress to
                    // isSendOriginImage, format to type and flag to originSize. toProto writes the
                    // same pairs back. localPath is stored twice, first directly and then through
                    // setLocalPath. The setter runs last, so its effect is what remains.
                    y = new ImageBody2();
                    ((ImageBody2) y).thumbnailPath = ((ImageSendParams) x).thumbPath;
                    ((ImageBody2) y).localPath = ((ImageSendParams) x).localPath;
                    ((ImageBody2) y).setOriginUrl(((ImageSendParams) x).originalKey);
                    ((ImageBody2) y).setNormalUrl(((ImageSendParams) x).remoteUrl);
                    ((ImageBody2) y).setThumbnailUrl(((ImageSendParams) x).remoteKey);
                    ((ImageBody2) y).setLocalPath(((ImageSendParams) x).localPath);
                    ((ImageBody2) y).isSendOriginImage = ((ImageSendParams) x).skipCompress;
                    ((ImageBody2) y).type = ((ImageSendParams) x).format;
                    ((ImageBody2) y).originSize = ((ImageSendParams) x).flag;
                    break;
                } else {
                    break;
                }
            case 5:
                if (x != null) {
                    // The camel-case dtStart and dtEnd feed dtstart and dtend. The other six
                    // calendar fields share names.
                    y = new CalendarBody();
                    ((CalendarBody) y).dtstart = ((CalendarSendParams) x).dtStart;
                    ((CalendarBody) y).dtend = ((CalendarSendParams) x).dtEnd;
                    ((CalendarBody) y).location = ((CalendarSendParams) x).location;
                    ((CalendarBody) y).summary = ((CalendarSendParams) x).summary;
                    ((CalendarBody) y).trigger = ((CalendarSendParams) x).trigger;
                    ((CalendarBody) y).calendarId = ((CalendarSendParams) x).calendarId;
                    ((CalendarBody) y).participant = ((CalendarSendParams) x).participant;
                    ((CalendarBody) y).remark = ((CalendarSendParams) x).remark;
                    break;
                } else {
                    break;
                }
            case 6:
                if (x != null) {
                    // ImLinkInfo fields are positional: first is the title, second the content,
                    // third the image and fourth the link. toProto writes the same positions, so a
                    // LinkBody survives a round trip.
                    y = new LinkBody();
                    ((LinkBody) y).content = ((ImLinkInfo) x).second;
                    ((LinkBody) y).image = ((ImLinkInfo) x).third;
                    ((LinkBody) y).link = ((ImLinkInfo) x).fourth;
                    ((LinkBody) y).title = ((ImLinkInfo) x).first;
                    break;
                } else {
                    break;
                }
            case 7:
                if (x != null) {
                    // The wire count becomes num, and content copies by name.
                    y = new NumberedBody();
                    ((NumberedBody) y).content = ((ImMultiLinkInfo) x).content;
                    ((NumberedBody) y).num = ((ImMultiLinkInfo) x).count;
                    break;
                } else {
                    break;
                }
            case 8:
                if (x != null) {
                    // ImFileInfo fields are read under other names: type feeds format, url feeds
                    // path, duration feeds size and thumbUrl feeds url.
                    y = new FileBody();
                    ((FileBody) y).format = ((ImFileInfo) x).type;
                    ((FileBody) y).path = ((ImFileInfo) x).url;
                    ((FileBody) y).name = ((ImFileInfo) x).name;
                    ((FileBody) y).size = ((ImFileInfo) x).duration;
                    ((FileBody) y).url = ((ImFileInfo) x).thumbUrl;
                    break;
                } else {
                    break;
                }
            case 9:
                if (x != null) {
                    // The wire address is stored in imgUrl, and toProto writes imgUrl back to
                    // address.
                    y = new LocationBody();
                    ((LocationBody) y).latitude = ((ImLocationItem) x).latitude;
                    ((LocationBody) y).longitude = ((ImLocationItem) x).longitude;
                    ((LocationBody) y).name = ((ImLocationItem) x).name;
                    ((LocationBody) y).imgUrl = ((ImLocationItem) x).address;
                    break;
                } else {
                    break;
                }
            case 10:
                if (x != null) {
                    // account, name and uid copy first, so they are set even when the type
                    // decoding below matches nothing.
                    y = new MemberInfo();
                    ((MemberInfo) y).account = ((VCardBody) x).account;
                    ((MemberInfo) y).name = ((VCardBody) x).name;
                    ((MemberInfo) y).uid = ((VCardBody) x).uid;
                    // Wire type 1 decodes to IM.
                    if (((VCardBody) x).type == 1) {
                        ((MemberInfo) y).type = MemberType.IM;
                        // Under IM, any subtype other than 1 becomes GROUP, so subtypes 2, 0 and 7
                        // all give GROUP.
                        if (((VCardBody) x).subtype == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.USER;
                            break;
                        } else {
                            ((MemberInfo) y).subtype = MemberSubtype.GROUP;
                            break;
                        }
                    } else if (((VCardBody) x).type == 2) {
                        ((MemberInfo) y).type = MemberType.PUB;
                        // Under PUB, subtypes 2, 1 and 3 map to SYSTEM, SUB and CUSTOM. Any other
                        // value leaves subtype at whatever MemberInfo starts with. For example,
                        // type 2 with subtype 3 gives PUB and CUSTOM, which toProto encodes back
                        // as 2 and 3.
                        if (((VCardBody) x).subtype == 2) {
                            ((MemberInfo) y).subtype = MemberSubtype.SYSTEM;
                            break;
                        } else if (((VCardBody) x).subtype == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.SUB;
                            break;
                        } else if (((VCardBody) x).subtype == 3) {
                            ((MemberInfo) y).subtype = MemberSubtype.CUSTOM;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // A wire type that is neither 1 nor 2 leaves both type and subtype unset
                        // on the new MemberInfo.
                        break;
                    }
                } else {
                    break;
                }
            case 11:
                if (x != null) {
                    // ImEmotionInfo is positional too: first holds the name, second the category
                    // and third the type, matching what toProto writes.
                    y = new EmotionBody();
                    ((EmotionBody) y).category = ((ImEmotionInfo) x).second;
                    ((EmotionBody) y).name = ((ImEmotionInfo) x).first;
                    ((EmotionBody) y).type = ((ImEmotionInfo) x).third;
                    break;
                } else {
                    break;
                }
            case 12:
                if (x != null) {
                    // Event payloads become a TextBody, with value as the text and key as the
                    // type.
                    y = new TextBody();
                    ((TextBody) y).text = ((ImEventInfo) x).value;
                    ((TextBody) y).type = ((ImEventInfo) x).key;
                    break;
                } else {
                    break;
                }
            case 13:
                if (x != null) {
                    // ImCustomInfo carries the rich-text parts under unrelated names: md5 holds
                    // the tag, size the title, name the content, mime the link description and url
                    // the link. toProto uses the same pairs, so a round trip keeps every field.
                    y = new RichTextBody();
                    ((RichTextBody) y).tag = ((ImCustomInfo) x).md5;
                    ((RichTextBody) y).title = ((ImCustomInfo) x).size;
                    ((RichTextBody) y).content = ((ImCustomInfo) x).name;
                    ((RichTextBody) y).linkDescription = ((ImCustomInfo) x).mime;
                    ((RichTextBody) y).link = ((ImCustomInfo) x).url;
                    break;
                } else {
                    break;
                }
            default:
                // The only branch that returns a body without casting x, so an unknown code never
                // causes a ClassCastException here.
                y = new EmptyBody();
                break;
        }
        // A known code with null input returns null, which callers must tell apart from the
        // EmptyBody returned for an unknown code.
        return y;
    }

    /**
     * Same contract as fromProto, null for codes 1 to 13 with null x and EmptyBody for any other
     * code, but it reads the second set of wire classes.
     */
    public static MessageBody2 fromProtoV2(Object x, int type) {
        MessageBody2 y = null;
        switch (type) {
            case 1:
                if (x != null) {
                    // PubTextBody carries styling in general-purpose fields: flag holds bold,
                    // title the font name and subType the font size. toProtoV2 writes them back to
                    // the same fields.
                    y = new TextSpan();
                    ((TextSpan) y).bold = ((PubTextBody) x).flag;
                    ((TextSpan) y).fontName = ((PubTextBody) x).title;
                    ((TextSpan) y).fontSize = ((PubTextBody) x).subType;
                    ((TextSpan) y).text = ((PubTextBody) x).text;
                    break;
                } else {
                    break;
                }
            case 2:
                if (x != null) {
                    // PubAudioInfo spells filePath with a capital P, its only name difference from
                    // AudioBody.
                    y = new AudioBody();
                    ((AudioBody) y).codec = ((PubAudioInfo) x).codec;
                    ((AudioBody) y).duration = ((PubAudioInfo) x).duration;
                    ((AudioBody) y).filepath = ((PubAudioInfo) x).filePath;
                    ((AudioBody) y).url = ((PubAudioInfo) x).url;
                    break;
                } else {
                    break;
                }
            case 3:
                if (x != null) {
                    // Copies all nine video fields, timestamp included, by matching names.
                    y = new VideoBody();
                    ((VideoBody) y).duration = ((PubVideoInfo) x).duration;
                    ((VideoBody) y).screenshotUrl = ((PubVideoInfo) x).screenshotUrl;
                    ((VideoBody) y).screenshotPath = ((PubVideoInfo) x).screenshotPath;
                    ((VideoBody) y).timestamp = ((PubVideoInfo) x).timestamp;
                    ((VideoBody) y).width = ((PubVideoInfo) x).width;
                    ((VideoBody) y).height = ((PubVideoInfo) x).height;
                    ((VideoBody) y).videoPath = ((PubVideoInfo) x).videoPath;
                    ((VideoBody) y).videoUrl = ((PubVideoInfo) x).videoUrl;
                    ((VideoBody) y).size = ((PubVideoInfo) x).size;
                    break;
                } else {
                    break;
                }
            case 4:
                if (x != null) {
                    // ImageBody feeds original, normal and thumbnail to the three URL setters, gif
                    // to isSendOriginImage and existingName to type. originSize is not set in this
                    // branch. As in fromProto, localPath is written directly and then through
                    // setLocalPath, and the setter runs last.
                    y = new ImageBody2();
                    ((ImageBody2) y).thumbnailPath = ((ImageBody) x).thumbnailPath;
                    ((ImageBody2) y).localPath = ((ImageBody) x).localPath;
                    ((ImageBody2) y).setOriginUrl(((ImageBody) x).original);
                    ((ImageBody2) y).setNormalUrl(((ImageBody) x).normal);
                    ((ImageBody2) y).setThumbnailUrl(((ImageBody) x).thumbnail);
                    ((ImageBody2) y).setLocalPath(((ImageBody) x).localPath);
                    ((ImageBody2) y).isSendOriginImage = ((ImageBody) x).gif;
                    ((ImageBody2) y).type = ((ImageBody) x).existingName;
                    break;
                } else {
                    break;
                }
            case 5:
                if (x != null) {
                    // Calendar fields share names on both sides, so every field copies by name.
                    y = new CalendarBody();
                    ((CalendarBody) y).dtstart = ((PubCalendarInfo) x).dtstart;
                    ((CalendarBody) y).dtend = ((PubCalendarInfo) x).dtend;
                    ((CalendarBody) y).location = ((PubCalendarInfo) x).location;
                    ((CalendarBody) y).summary = ((PubCalendarInfo) x).summary;
                    ((CalendarBody) y).trigger = ((PubCalendarInfo) x).trigger;
                    ((CalendarBody) y).remark = ((PubCalendarInfo) x).remark;
                    ((CalendarBody) y).participant = ((PubCalendarInfo) x).participant;
                    ((CalendarBody) y).calendarId = ((PubCalendarInfo) x).calendarId;
                    break;
                } else {
                    break;
                }
            case 6:
                if (x != null) {
                    // PubLinkBody pairs its fields directly: text is the content, icon the image,
                    // url the link and title the title.
                    y = new LinkBody();
                    ((LinkBody) y).content = ((PubLinkBody) x).text;
                    ((LinkBody) y).image = ((PubLinkBody) x).icon;
                    ((LinkBody) y).link = ((PubLinkBody) x).url;
                    ((LinkBody) y).title = ((PubLinkBody) x).title;
                    break;
                } else {
                    break;
                }
            case 7:
                if (x != null) {
                    // CodeText keeps the number in code and the content in text.
                    y = new NumberedBody();
                    ((NumberedBody) y).content = ((CodeText) x).text;
                    ((NumberedBody) y).num = ((CodeText) x).code;
                    break;
                } else {
                    break;
                }
            case 8:
                if (x != null) {
                    // FileMsgArgs fields share names with FileBody, so format, path, name, size
                    // and url copy straight across.
                    y = new FileBody();
                    ((FileBody) y).format = ((FileMsgArgs) x).format;
                    ((FileBody) y).path = ((FileMsgArgs) x).path;
                    ((FileBody) y).name = ((FileMsgArgs) x).name;
                    ((FileBody) y).size = ((FileMsgArgs) x).size;
                    ((FileBody) y).url = ((FileMsgArgs) x).url;
                    break;
                } else {
                    break;
                }
            case 9:
                if (x != null) {
                    // CoordBody also uses imgUrl, so all four location fields copy by name.
                    y = new LocationBody();
                    ((LocationBody) y).latitude = ((CoordBody) x).latitude;
                    ((LocationBody) y).longitude = ((CoordBody) x).longitude;
                    ((LocationBody) y).name = ((CoordBody) x).name;
                    ((LocationBody) y).imgUrl = ((CoordBody) x).imgUrl;
                    break;
                } else {
                    break;
                }
            case 10:
                if (x != null) {
                    // Decodes the card type exactly as fromProto does, with the same defaults.
                    // Under IM, any subtype other than 1 is GROUP. An unknown PUB subtype, or a
                    // type other than 1 or 2, leaves the matching fields unset.
                    y = new MemberInfo();
                    ((MemberInfo) y).account = ((PubVCardBody) x).account;
                    ((MemberInfo) y).name = ((PubVCardBody) x).name;
                    ((MemberInfo) y).uid = ((PubVCardBody) x).uid;
                    if (((PubVCardBody) x).type == 1) {
                        ((MemberInfo) y).type = MemberType.IM;
                        if (((PubVCardBody) x).subtype == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.USER;
                            break;
                        } else {
                            ((MemberInfo) y).subtype = MemberSubtype.GROUP;
                            break;
                        }
                    } else if (((PubVCardBody) x).type == 2) {
                        ((MemberInfo) y).type = MemberType.PUB;
                        if (((PubVCardBody) x).subtype == 2) {
                            ((MemberInfo) y).subtype = MemberSubtype.SYSTEM;
                            break;
                        } else if (((PubVCardBody) x).subtype == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.SUB;
                            break;
                        } else if (((PubVCardBody) x).subtype == 3) {
                            ((MemberInfo) y).subtype = MemberSubtype.CUSTOM;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 11:
                if (x != null) {
                    // EmotionMsgArgs uses the body's own names, so category, name and type copy
                    // directly.
                    y = new EmotionBody();
                    ((EmotionBody) y).category = ((EmotionMsgArgs) x).category;
                    ((EmotionBody) y).name = ((EmotionMsgArgs) x).name;
                    ((EmotionBody) y).type = ((EmotionMsgArgs) x).type;
                    break;
                } else {
                    break;
                }
            case 12:
                if (x != null) {
                    // EventMsgArgs text and type copy straight into TextBody.
                    y = new TextBody();
                    ((TextBody) y).text = ((EventMsgArgs) x).text;
                    ((TextBody) y).type = ((EventMsgArgs) x).type;
                    break;
                } else {
                    break;
                }
            case 13:
                if (x != null) {
                    // templateName feeds tag, linkName feeds linkDescription and contentTitle
                    // feeds title, while link and content keep their names.
                    y = new RichTextBody();
                    ((RichTextBody) y).tag = ((CustomMsgArgs) x).templateName;
                    ((RichTextBody) y).linkDescription = ((CustomMsgArgs) x).linkName;
                    ((RichTextBody) y).title = ((CustomMsgArgs) x).contentTitle;
                    ((RichTextBody) y).link = ((CustomMsgArgs) x).link;
                    ((RichTextBody) y).content = ((CustomMsgArgs) x).content;
                    break;
                } else {
                    break;
                }
            default:
                // As in fromProto, an unknown code gives EmptyBody whatever x holds.
                y = new EmptyBody();
                break;
        }
        return y;
    }

    /**
     * Builds a wire object of the first set from a body. y is not null-checked, so for codes 1 to
     * 13 a null body throws NullPointerException on the first field read, and a body of another
     * subclass throws ClassCastException. Code 6000 throws IllegalArgumentException. Any other
     * unlisted code returns null without touching y.
     */
    public static Object toProto(MessageBody2 y, int type) {
        Object x = null;
        switch (type) {
            case 1:
                // Same four names on both sides, mirroring case 1 of fromProto.
                x = new TextInfo();
                ((TextInfo) x).bold = ((TextSpan) y).bold;
                ((TextInfo) x).fontName = ((TextSpan) y).fontName;
                ((TextInfo) x).fontSize = ((TextSpan) y).fontSize;
                ((TextInfo) x).text = ((TextSpan) y).text;
                break;
            case 2:
                x = new ImAudioInfo();
                ((ImAudioInfo) x).codec = ((AudioBody) y).codec;
                ((ImAudioInfo) x).duration = ((AudioBody) y).duration;
                ((ImAudioInfo) x).filepath = ((AudioBody) y).filepath;
                ((ImAudioInfo) x).url = ((AudioBody) y).url;
                break;
            case 3:
                // Copies all nine video fields by name, timestamp included.
                x = new VideoInfo();
                ((VideoInfo) x).duration = ((VideoBody) y).duration;
                ((VideoInfo) x).width = ((VideoBody) y).width;
                ((VideoInfo) x).height = ((VideoBody) y).height;
                ((VideoInfo) x).timestamp = ((VideoBody) y).timestamp;
                ((VideoInfo) x).videoPath = ((VideoBody) y).videoPath;
                ((VideoInfo) x).videoUrl = ((VideoBody) y).videoUrl;
                ((VideoInfo) x).screenshotPath = ((VideoBody) y).screenshotPath;
                ((VideoInfo) x).screenshotUrl = ((VideoBody) y).screenshotUrl;
                ((VideoInfo) x).size = ((VideoBody) y).size;
                break;
            case 4:
                // Reads the stored URL fields directly and writes them back to the same wire
                // fields fromProto reads from: normalUrl to remoteUrl, originUrl to originalKey
                // and thumbnailUrl to remoteKey.
                x = new ImageSendParams();
                ((ImageSendParams) x).thumbPath = ((ImageBody2) y).thumbnailPath;
                ((ImageSendParams) x).remoteUrl = ((ImageBody2) y).normalUrl;
                ((ImageSendParams) x).originalKey = ((ImageBody2) y).originUrl;
                ((ImageSendParams) x).remoteKey = ((ImageBody2) y).thumbnailUrl;
                ((ImageSendParams) x).localPath = ((ImageBody2) y).localPath;
                ((ImageSendParams) x).skipCompress = ((ImageBody2) y).isSendOriginImage;
                ((ImageSendParams) x).format = ((ImageBody2) y).type;
                // flag is filled only for original-quality sends. Otherwise it keeps the
                // ImageSendParams default. File.length returns 0 for a path that does not exist,
                // and new File throws NullPointerException if localPath is null. The int cast
                // keeps only the low 32 bits, so a 3,000,000,000-byte file gives a flag of
                // -1,294,967,296.
                if (((ImageBody2) y).isSendOriginImage) {
                    ((ImageSendParams) x).flag = (int) new File(((ImageBody2) y).localPath).length();
                    break;
                }
                break;
            case 5:
                // dtstart and dtend go to the camel-case dtStart and dtEnd, and the other six
                // names match.
                x = new CalendarSendParams();
                ((CalendarSendParams) x).dtStart = ((CalendarBody) y).dtstart;
                ((CalendarSendParams) x).dtEnd = ((CalendarBody) y).dtend;
                ((CalendarSendParams) x).location = ((CalendarBody) y).location;
                ((CalendarSendParams) x).summary = ((CalendarBody) y).summary;
                ((CalendarSendParams) x).trigger = ((CalendarBody) y).trigger;
                ((CalendarSendParams) x).remark = ((CalendarBody) y).remark;
                ((CalendarSendParams) x).participant = ((CalendarBody) y).participant;
                ((CalendarSendParams) x).calendarId = ((CalendarBody) y).calendarId;
                break;
            case 6:
                // Writes the positional first to fourth fields in the same order fromProto reads
                // them.
                x = new ImLinkInfo();
                ((ImLinkInfo) x).second = ((LinkBody) y).content;
                ((ImLinkInfo) x).third = ((LinkBody) y).image;
                ((ImLinkInfo) x).fourth = ((LinkBody) y).link;
                ((ImLinkInfo) x).first = ((LinkBody) y).title;
                break;
            case 7:
                // num goes back into count.
                x = new ImMultiLinkInfo();
                ((ImMultiLinkInfo) x).content = ((NumberedBody) y).content;
                ((ImMultiLinkInfo) x).count = ((NumberedBody) y).num;
                break;
            case 8:
                // FileBody fields land in differently named ImFileInfo fields, and extra receives
                // the token.
                x = new ImFileInfo();
                ((ImFileInfo) x).thumbUrl = ((FileBody) y).format;
                ((ImFileInfo) x).url = ((FileBody) y).path;
                ((ImFileInfo) x).name = ((FileBody) y).name;
                ((ImFileInfo) x).duration = ((FileBody) y).size;
                ((ImFileInfo) x).type = ((FileBody) y).url;
                ((ImFileInfo) x).extra = ((FileBody) y).token;
                break;
            case 9:
                // imgUrl goes into address, the inverse of fromProto.
                x = new ImLocationItem();
                ((ImLocationItem) x).latitude = ((LocationBody) y).latitude;
                ((ImLocationItem) x).longitude = ((LocationBody) y).longitude;
                ((ImLocationItem) x).name = ((LocationBody) y).name;
                ((ImLocationItem) x).address = ((LocationBody) y).imgUrl;
                break;
            case 10:
                // Encodes the enums back to ints, the inverse of fromProto's decoding. IM is 1,
                // with USER as 1 and everything else as 2. PUB is 2, with SYSTEM 2, SUB 1 and
                // CUSTOM 3.
                x = new VCardBody();
                ((VCardBody) x).account = ((MemberInfo) y).account;
                ((VCardBody) x).name = ((MemberInfo) y).name;
                ((VCardBody) x).uid = ((MemberInfo) y).uid;
                // Under IM, any non-USER subtype, including null or a PUB value such as SYSTEM,
                // becomes 2, which fromProto reads back as GROUP.
                if (((MemberInfo) y).type == MemberType.IM) {
                    ((VCardBody) x).type = 1;
                    if (((MemberInfo) y).subtype == MemberSubtype.USER) {
                        ((VCardBody) x).subtype = 1;
                        break;
                    } else {
                        ((VCardBody) x).subtype = 2;
                        break;
                    }
                } else if (((MemberInfo) y).type == MemberType.PUB) {
                    ((VCardBody) x).type = 2;
                    if (((MemberInfo) y).subtype == MemberSubtype.SYSTEM) {
                        ((VCardBody) x).subtype = 2;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.SUB) {
                        ((VCardBody) x).subtype = 1;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.CUSTOM) {
                        ((VCardBody) x).subtype = 3;
                        break;
                    } else {
                        // A PUB card with another subtype keeps the VCardBody default subtype.
                        // Every branch here breaks, so control never reaches case 11.
                        break;
                    }
                } else {
                    // A type that is neither IM nor PUB leaves both ints at their VCardBody
                    // defaults.
                    break;
                }
            case 11:
                // Positional fields again: name to first, category to second and type to third.
                x = new ImEmotionInfo();
                ((ImEmotionInfo) x).second = ((EmotionBody) y).category;
                ((ImEmotionInfo) x).first = ((EmotionBody) y).name;
                ((ImEmotionInfo) x).third = ((EmotionBody) y).type;
                break;
            case 12:
                // text becomes value and type becomes key, the inverse of fromProto's event case.
                x = new ImEventInfo();
                ((ImEventInfo) x).value = ((TextBody) y).text;
                ((ImEventInfo) x).key = ((TextBody) y).type;
                break;
            case 13:
                // Writes the same five pairs fromProto reads, so a RichTextBody round trip keeps
                // every field.
                x = new ImCustomInfo();
                ((ImCustomInfo) x).name = ((RichTextBody) y).content;
                ((ImCustomInfo) x).md5 = ((RichTextBody) y).tag;
                ((ImCustomInfo) x).size = ((RichTextBody) y).title;
                ((ImCustomInfo) x).mime = ((RichTextBody) y).linkDescription;
                ((ImCustomInfo) x).url = ((RichTextBody) y).link;
                break;
            // 6000 is the only code that throws. Other unlisted codes leave the switch and return
            // null.
            case 6000:
                throw new IllegalArgumentException("unkonwn message");
        }
        // Null here means the code matched no case.
        return x;
    }

    /**
     * Same as toProto but builds V2 wire classes, with the same null, cast and 6000 behaviour. The
     * same body type maps to a different wire class here than in toProto, for example CalendarBody
     * to PubCalendarInfo instead of CalendarSendParams.
     */
    public static Object toProtoV2(MessageBody2 y, int type) {
        Object x = null;
        switch (type) {
            case 1:
                // flag, title and subType carry bold, font name and font size, mirroring
                // fromProtoV2.
                x = new PubTextBody();
                ((PubTextBody) x).flag = ((TextSpan) y).bold;
                ((PubTextBody) x).title = ((TextSpan) y).fontName;
                ((PubTextBody) x).subType = ((TextSpan) y).fontSize;
                ((PubTextBody) x).text = ((TextSpan) y).text;
                break;
            case 2:
                // Only filepath changes its spelling, becoming filePath.
                x = new PubAudioInfo();
                ((PubAudioInfo) x).codec = ((AudioBody) y).codec;
                ((PubAudioInfo) x).duration = ((AudioBody) y).duration;
                ((PubAudioInfo) x).filePath = ((AudioBody) y).filepath;
                ((PubAudioInfo) x).url = ((AudioBody) y).url;
                break;
            case 3:
                // Copies all nine video fields, timestamp included, into PubVideoInfo by matching
                // names.
                x = new PubVideoInfo();
                ((PubVideoInfo) x).duration = ((VideoBody) y).duration;
                ((PubVideoInfo) x).width = ((VideoBody) y).width;
                ((PubVideoInfo) x).height = ((VideoBody) y).height;
                ((PubVideoInfo) x).timestamp = ((VideoBody) y).timestamp;
                ((PubVideoInfo) x).videoPath = ((VideoBody) y).videoPath;
                ((PubVideoInfo) x).videoUrl = ((VideoBody) y).videoUrl;
                ((PubVideoInfo) x).screenshotPath = ((VideoBody) y).screenshotPath;
                ((PubVideoInfo) x).screenshotUrl = ((VideoBody) y).screenshotUrl;
                ((PubVideoInfo) x).size = ((VideoBody) y).size;
                break;
            case 4:
                // gif carries isSendOriginImage and existingName carries type. No file length is
                // read here, so the local file is never opened.
                x = new ImageBody();
                ((ImageBody) x).thumbnailPath = ((ImageBody2) y).thumbnailPath;
                ((ImageBody) x).normal = ((ImageBody2) y).normalUrl;
                ((ImageBody) x).original = ((ImageBody2) y).originUrl;
                ((ImageBody) x).thumbnail = ((ImageBody2) y).thumbnailUrl;
                ((ImageBody) x).localPath = ((ImageBody2) y).localPath;
                ((ImageBody) x).gif = ((ImageBody2) y).isSendOriginImage;
                ((ImageBody) x).existingName = ((ImageBody2) y).type;
                break;
            case 5:
                // Calendar fields share names with PubCalendarInfo, so all eight copy directly.
                x = new PubCalendarInfo();
                ((PubCalendarInfo) x).dtstart = ((CalendarBody) y).dtstart;
                ((PubCalendarInfo) x).dtend = ((CalendarBody) y).dtend;
                ((PubCalendarInfo) x).location = ((CalendarBody) y).location;
                ((PubCalendarInfo) x).summary = ((CalendarBody) y).summary;
                ((PubCalendarInfo) x).trigger = ((CalendarBody) y).trigger;
                ((PubCalendarInfo) x).remark = ((CalendarBody) y).remark;
                ((PubCalendarInfo) x).participant = ((CalendarBody) y).participant;
                ((PubCalendarInfo) x).calendarId = ((CalendarBody) y).calendarId;
                break;
            case 6:
                x = new PubLinkBody();
                ((PubLinkBody) x).text = ((LinkBody) y).content;
                ((PubLinkBody) x).icon = ((LinkBody) y).image;
                ((PubLinkBody) x).url = ((LinkBody) y).link;
                ((PubLinkBody) x).title = ((LinkBody) y).title;
                break;
            case 7:
                // num goes into code, the inverse of fromProtoV2.
                x = new CodeText();
                ((CodeText) x).text = ((NumberedBody) y).content;
                ((CodeText) x).code = ((NumberedBody) y).num;
                break;
            case 8:
                x = new FileMsgArgs();
                ((FileMsgArgs) x).format = ((FileBody) y).format;
                ((FileMsgArgs) x).path = ((FileBody) y).path;
                ((FileMsgArgs) x).name = ((FileBody) y).name;
                ((FileMsgArgs) x).size = ((FileBody) y).size;
                ((FileMsgArgs) x).url = ((FileBody) y).url;
                break;
            case 9:
                x = new CoordBody();
                ((CoordBody) x).latitude = ((LocationBody) y).latitude;
                ((CoordBody) x).longitude = ((LocationBody) y).longitude;
                ((CoordBody) x).name = ((LocationBody) y).name;
                ((CoordBody) x).imgUrl = ((LocationBody) y).imgUrl;
                break;
            case 10:
                // Uses the same integer encoding as toProto: IM as 1, with USER as 1 and
                // everything else as 2, and PUB as 2, with SYSTEM 2, SUB 1 and CUSTOM 3. Other
                // cases leave type or subtype unset.
                x = new PubVCardBody();
                ((PubVCardBody) x).account = ((MemberInfo) y).account;
                ((PubVCardBody) x).name = ((MemberInfo) y).name;
                ((PubVCardBody) x).uid = ((MemberInfo) y).uid;
                if (((MemberInfo) y).type == MemberType.IM) {
                    ((PubVCardBody) x).type = 1;
                    if (((MemberInfo) y).subtype == MemberSubtype.USER) {
                        ((PubVCardBody) x).subtype = 1;
                        break;
                    } else {
                        ((PubVCardBody) x).subtype = 2;
                        break;
                    }
                } else if (((MemberInfo) y).type == MemberType.PUB) {
                    ((PubVCardBody) x).type = 2;
                    if (((MemberInfo) y).subtype == MemberSubtype.SYSTEM) {
                        ((PubVCardBody) x).subtype = 2;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.SUB) {
                        ((PubVCardBody) x).subtype = 1;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.CUSTOM) {
                        ((PubVCardBody) x).subtype = 3;
                        break;
                    } else {
                        break;
                    }
                } else {
                    break;
                }
            case 11:
                x = new EmotionMsgArgs();
                ((EmotionMsgArgs) x).category = ((EmotionBody) y).category;
                ((EmotionMsgArgs) x).name = ((EmotionBody) y).name;
                ((EmotionMsgArgs) x).type = ((EmotionBody) y).type;
                break;
            case 12:
                x = new EventMsgArgs();
                ((EventMsgArgs) x).text = ((TextBody) y).text;
                ((EventMsgArgs) x).type = ((TextBody) y).type;
                break;
            case 13:
                // tag, title and linkDescription go to templateName, contentTitle and linkName,
                // the inverse of fromProtoV2.
                x = new CustomMsgArgs();
                ((CustomMsgArgs) x).content = ((RichTextBody) y).content;
                ((CustomMsgArgs) x).templateName = ((RichTextBody) y).tag;
                ((CustomMsgArgs) x).contentTitle = ((RichTextBody) y).title;
                ((CustomMsgArgs) x).link = ((RichTextBody) y).link;
                ((CustomMsgArgs) x).linkName = ((RichTextBody) y).linkDescription;
                break;
            case 6000:
                throw new IllegalArgumentException("unkonwn message");
        }
        return x;
    }
}
