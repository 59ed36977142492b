package unnamed;

import java.io.File;

/**
 * Converts message bodies to and from two families of wire objects, V1 and V2, using the same
 * numeric types 1 to 13. Each type picks one body class and one wire class per family. All four
 * methods must agree on that table, and the member codes in case 10 must decode and encode the
 * same way in both directions.
 */
public class MessageConverter2 {

    /**
     * Builds the body for message types 1 to 13 from a V1 wire object. x must be the wire class
     * that the type selects, or the cast throws ClassCastException. Every case copies fields one
     * to one, and toProto holds the reverse mapping, so a field added here needs its counterpart
     * there.
     */
    public static MessageBody2 fromProto(Object x, int type) {
        MessageBody2 y = null;
        switch (type) {
            case 1:
                // A null source with a known type returns null, not EmptyBody. Only an
                // unrecognised type produces EmptyBody, so callers must handle both results.
                if (x != null) {
                    y = new TextSpan();
                    ((TextSpan) y).bold = ((TextInfo) x).d;
                    ((TextSpan) y).fontName = ((TextInfo) x).b;
                    ((TextSpan) y).fontSize = ((TextInfo) x).c;
                    ((TextSpan) y).text = ((TextInfo) x).a;
                    break;
                } else {
                    break;
                }
            case 2:
                if (x != null) {
                    y = new AudioBody();
                    ((AudioBody) y).codec = ((ImContactItem) x).b;
                    ((AudioBody) y).duration = ((ImContactItem) x).c;
                    ((AudioBody) y).filepath = ((ImContactItem) x).a;
                    ((AudioBody) y).url = ((ImContactItem) x).e;
                    break;
                } else {
                    break;
                }
            case 3:
                if (x != null) {
                    // This V1 path never sets timestamp, although toProto writes it. Only
                    // fromProtoV2 reads a timestamp back.
                    y = new VideoBody();
                    ((VideoBody) y).size = ((VideoInfo) x).d;
                    ((VideoBody) y).height = ((VideoInfo) x).f;
                    ((VideoBody) y).width = ((VideoInfo) x).e;
                    ((VideoBody) y).duration = ((VideoInfo) x).c;
                    ((VideoBody) y).screenshotPath = ((VideoInfo) x).h;
                    ((VideoBody) y).screenshotUrl = ((VideoInfo) x).b;
                    ((VideoBody) y).videoPath = ((VideoInfo) x).g;
                    ((VideoBody) y).videoUrl = ((VideoInfo) x).a;
                    break;
                } else {
                    break;
                }
            case 4:
                if (x != null) {
                    // localPath is assigned twice from the same source field, first directly and
                    // then through setLocalPath. The setter runs last, so its result is what
                    // remains. The three URLs are set only through their setters.
                    y = new ImageBody2();
                    ((ImageBody2) y).thumbnailPath = ((ImageSendParams) x).d;
                    ((ImageBody2) y).localPath = ((ImageSendParams) x).h;
                    ((ImageBody2) y).setOriginUrl(((ImageSendParams) x).g);
                    ((ImageBody2) y).setNormalUrl(((ImageSendParams) x).f);
                    ((ImageBody2) y).setThumbnailUrl(((ImageSendParams) x).e);
                    ((ImageBody2) y).setLocalPath(((ImageSendParams) x).h);
                    ((ImageBody2) y).isSendOriginImage = ((ImageSendParams) x).k;
                    ((ImageBody2) y).type = ((ImageSendParams) x).i;
                    ((ImageBody2) y).originSize = ((ImageSendParams) x).c;
                    break;
                } else {
                    break;
                }
            case 5:
                if (x != null) {
                    y = new CalendarBody();
                    ((CalendarBody) y).dtstart = ((CalendarSendParams) x).a;
                    ((CalendarBody) y).dtend = ((CalendarSendParams) x).b;
                    ((CalendarBody) y).location = ((CalendarSendParams) x).d;
                    ((CalendarBody) y).summary = ((CalendarSendParams) x).c;
                    ((CalendarBody) y).trigger = ((CalendarSendParams) x).e;
                    ((CalendarBody) y).calendarId = ((CalendarSendParams) x).h;
                    ((CalendarBody) y).participant = ((CalendarSendParams) x).f;
                    ((CalendarBody) y).remark = ((CalendarSendParams) x).g;
                    break;
                } else {
                    break;
                }
            case 6:
                if (x != null) {
                    y = new LinkBody();
                    ((LinkBody) y).content = ((ImQuadItem) x).c;
                    ((LinkBody) y).image = ((ImQuadItem) x).b;
                    ((LinkBody) y).link = ((ImQuadItem) x).d;
                    ((LinkBody) y).title = ((ImQuadItem) x).a;
                    break;
                } else {
                    break;
                }
            case 7:
                if (x != null) {
                    y = new NumberedBody();
                    ((NumberedBody) y).content = ((ErrorInfo) x).b;
                    ((NumberedBody) y).num = ((ErrorInfo) x).a;
                    break;
                } else {
                    break;
                }
            case 8:
                if (x != null) {
                    y = new FileBody();
                    ((FileBody) y).format = ((ImAttachmentItem) x).c;
                    ((FileBody) y).path = ((ImAttachmentItem) x).a;
                    ((FileBody) y).name = ((ImAttachmentItem) x).b;
                    ((FileBody) y).size = ((ImAttachmentItem) x).d;
                    ((FileBody) y).url = ((ImAttachmentItem) x).f;
                    break;
                } else {
                    break;
                }
            case 9:
                if (x != null) {
                    y = new LocationBody();
                    ((LocationBody) y).latitude = ((ImLocationItem) x).a;
                    ((LocationBody) y).longitude = ((ImLocationItem) x).b;
                    ((LocationBody) y).name = ((ImLocationItem) x).c;
                    ((LocationBody) y).imgUrl = ((ImLocationItem) x).d;
                    break;
                } else {
                    break;
                }
            case 10:
                if (x != null) {
                    y = new MemberInfo();
                    ((MemberInfo) y).account = ((FileInfo2) x).c;
                    ((MemberInfo) y).name = ((FileInfo2) x).b;
                    ((MemberInfo) y).uid = ((FileInfo2) x).a;
                    // Decoding table: d 1 gives IM and d 2 gives PUB. Any other d leaves both type
                    // and subtype unset, while uid, name and account are still copied. This must
                    // stay the inverse of the table in toProto case 10.
                    if (((FileInfo2) x).d == 1) {
                        ((MemberInfo) y).type = MemberType.IM;
                        // Under IM only e 1 means USER. Every other e, such as 0 or 2, becomes
                        // GROUP, so an unexpected e is never rejected here.
                        if (((FileInfo2) x).e == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.USER;
                            break;
                        } else {
                            ((MemberInfo) y).subtype = MemberSubtype.GROUP;
                            break;
                        }
                    } else if (((FileInfo2) x).d == 2) {
                        ((MemberInfo) y).type = MemberType.PUB;
                        // The PUB codes differ from the IM ones: e 2 is SYSTEM, 1 is SUB and 3 is
                        // CUSTOM. For example, d 2 with e 1 gives a PUB SUB member, while d 1 with
                        // e 1 gives IM USER.
                        if (((FileInfo2) x).e == 2) {
                            ((MemberInfo) y).subtype = MemberSubtype.SYSTEM;
                            break;
                        } else if (((FileInfo2) x).e == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.SUB;
                            break;
                        } else if (((FileInfo2) x).e == 3) {
                            ((MemberInfo) y).subtype = MemberSubtype.CUSTOM;
                            break;
                        } else {
                            break;
                        }
                    } else {
                        // An unknown d returns the member with identity fields filled but no type
                        // or subtype.
                        break;
                    }
                } else {
                    break;
                }
            case 11:
                if (x != null) {
                    y = new CardBody2();
                    ((CardBody2) y).category = ((ImTripleItem) x).a;
                    ((CardBody2) y).name = ((ImTripleItem) x).c;
                    ((CardBody2) y).type = ((ImTripleItem) x).b;
                    break;
                } else {
                    break;
                }
            case 12:
                if (x != null) {
                    y = new TextBody();
                    ((TextBody) y).text = ((ImPairItem) x).b;
                    ((TextBody) y).type = ((ImPairItem) x).a;
                    break;
                } else {
                    break;
                }
            case 13:
                if (x != null) {
                    y = new ArticleMessageBody();
                    ((ArticleMessageBody) y).tag = ((ImFileItem) x).a;
                    ((ArticleMessageBody) y).title = ((ImFileItem) x).b;
                    ((ArticleMessageBody) y).content = ((ImFileItem) x).c;
                    ((ArticleMessageBody) y).linkDescription = ((ImFileItem) x).d;
                    ((ArticleMessageBody) y).link = ((ImFileItem) x).e;
                    break;
                } else {
                    break;
                }
            // Unrecognised types, including 0 and negative values, give an EmptyBody whatever x
            // is. This method never throws for an unknown type.
            default:
                y = new EmptyBody();
                break;
        }
        return y;
    }

    /**
     * Same types and target bodies as fromProto, but read from the V2 wire classes. A V1 object
     * passed here fails the cast. Null and unknown-type handling match fromProto.
     */
    public static MessageBody2 fromProtoV2(Object x, int type) {
        MessageBody2 y = null;
        switch (type) {
            case 1:
                // A null source with a known type returns null, as in fromProto.
                if (x != null) {
                    y = new TextSpan();
                    ((TextSpan) y).bold = ((PubStyledText) x).d;
                    ((TextSpan) y).fontName = ((PubStyledText) x).b;
                    ((TextSpan) y).fontSize = ((PubStyledText) x).c;
                    ((TextSpan) y).text = ((PubStyledText) x).a;
                    break;
                } else {
                    break;
                }
            case 2:
                if (x != null) {
                    y = new AudioBody();
                    ((AudioBody) y).codec = ((ShortPairBody) x).b;
                    ((AudioBody) y).duration = ((ShortPairBody) x).c;
                    ((AudioBody) y).filepath = ((ShortPairBody) x).a;
                    ((AudioBody) y).url = ((ShortPairBody) x).e;
                    break;
                } else {
                    break;
                }
            case 3:
                if (x != null) {
                    // This V2 case copies timestamp, which the V1 reader does not.
                    y = new VideoBody();
                    ((VideoBody) y).duration = ((PubVideoInfo) x).c;
                    ((VideoBody) y).screenshotUrl = ((PubVideoInfo) x).b;
                    ((VideoBody) y).screenshotPath = ((PubVideoInfo) x).h;
                    ((VideoBody) y).timestamp = ((PubVideoInfo) x).i;
                    ((VideoBody) y).width = ((PubVideoInfo) x).e;
                    ((VideoBody) y).height = ((PubVideoInfo) x).f;
                    ((VideoBody) y).videoPath = ((PubVideoInfo) x).g;
                    ((VideoBody) y).videoUrl = ((PubVideoInfo) x).a;
                    ((VideoBody) y).size = ((PubVideoInfo) x).d;
                    break;
                } else {
                    break;
                }
            case 4:
                if (x != null) {
                    // Unlike fromProto, this case sets no originSize, and toProtoV2 writes no size
                    // back. The image size travels only on the V1 path.
                    y = new ImageBody2();
                    ((ImageBody2) y).thumbnailPath = ((ImageBody) x).d;
                    ((ImageBody2) y).localPath = ((ImageBody) x).h;
                    ((ImageBody2) y).setOriginUrl(((ImageBody) x).g);
                    ((ImageBody2) y).setNormalUrl(((ImageBody) x).f);
                    ((ImageBody2) y).setThumbnailUrl(((ImageBody) x).e);
                    ((ImageBody2) y).setLocalPath(((ImageBody) x).h);
                    ((ImageBody2) y).isSendOriginImage = ((ImageBody) x).k;
                    ((ImageBody2) y).type = ((ImageBody) x).i;
                    break;
                } else {
                    break;
                }
            case 5:
                if (x != null) {
                    y = new CalendarBody();
                    ((CalendarBody) y).dtstart = ((CardBody) x).a;
                    ((CalendarBody) y).dtend = ((CardBody) x).b;
                    ((CalendarBody) y).location = ((CardBody) x).d;
                    ((CalendarBody) y).summary = ((CardBody) x).c;
                    ((CalendarBody) y).trigger = ((CardBody) x).e;
                    ((CalendarBody) y).remark = ((CardBody) x).g;
                    ((CalendarBody) y).participant = ((CardBody) x).f;
                    ((CalendarBody) y).calendarId = ((CardBody) x).h;
                    break;
                } else {
                    break;
                }
            case 6:
                if (x != null) {
                    y = new LinkBody();
                    ((LinkBody) y).content = ((PubTextInfo) x).c;
                    ((LinkBody) y).image = ((PubTextInfo) x).b;
                    ((LinkBody) y).link = ((PubTextInfo) x).d;
                    ((LinkBody) y).title = ((PubTextInfo) x).a;
                    break;
                } else {
                    break;
                }
            case 7:
                if (x != null) {
                    y = new NumberedBody();
                    ((NumberedBody) y).content = ((CodeText) x).b;
                    ((NumberedBody) y).num = ((CodeText) x).a;
                    break;
                } else {
                    break;
                }
            case 8:
                if (x != null) {
                    y = new FileBody();
                    ((FileBody) y).format = ((PubFileInfo) x).c;
                    ((FileBody) y).path = ((PubFileInfo) x).a;
                    ((FileBody) y).name = ((PubFileInfo) x).b;
                    ((FileBody) y).size = ((PubFileInfo) x).d;
                    ((FileBody) y).url = ((PubFileInfo) x).f;
                    break;
                } else {
                    break;
                }
            case 9:
                if (x != null) {
                    y = new LocationBody();
                    ((LocationBody) y).latitude = ((CoordBody) x).a;
                    ((LocationBody) y).longitude = ((CoordBody) x).b;
                    ((LocationBody) y).name = ((CoordBody) x).c;
                    ((LocationBody) y).imgUrl = ((CoordBody) x).d;
                    break;
                } else {
                    break;
                }
            case 10:
                if (x != null) {
                    y = new MemberInfo();
                    ((MemberInfo) y).account = ((PubMediaInfo) x).c;
                    ((MemberInfo) y).name = ((PubMediaInfo) x).b;
                    ((MemberInfo) y).uid = ((PubMediaInfo) x).a;
                    // Same member decoding as fromProto case 10, so a change to the codes must be
                    // made in both places.
                    if (((PubMediaInfo) x).d == 1) {
                        ((MemberInfo) y).type = MemberType.IM;
                        if (((PubMediaInfo) x).e == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.USER;
                            break;
                        } else {
                            ((MemberInfo) y).subtype = MemberSubtype.GROUP;
                            break;
                        }
                    } else if (((PubMediaInfo) x).d == 2) {
                        ((MemberInfo) y).type = MemberType.PUB;
                        if (((PubMediaInfo) x).e == 2) {
                            ((MemberInfo) y).subtype = MemberSubtype.SYSTEM;
                            break;
                        } else if (((PubMediaInfo) x).e == 1) {
                            ((MemberInfo) y).subtype = MemberSubtype.SUB;
                            break;
                        } else if (((PubMediaInfo) x).e == 3) {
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
                    y = new CardBody2();
                    ((CardBody2) y).category = ((EmotionMsgArgs) x).a;
                    ((CardBody2) y).name = ((EmotionMsgArgs) x).c;
                    ((CardBody2) y).type = ((EmotionMsgArgs) x).b;
                    break;
                } else {
                    break;
                }
            case 12:
                if (x != null) {
                    y = new TextBody();
                    ((TextBody) y).text = ((EventMsgArgs) x).b;
                    ((TextBody) y).type = ((EventMsgArgs) x).a;
                    break;
                } else {
                    break;
                }
            case 13:
                if (x != null) {
                    y = new ArticleMessageBody();
                    ((ArticleMessageBody) y).tag = ((CustomMsgArgs) x).a;
                    ((ArticleMessageBody) y).linkDescription = ((CustomMsgArgs) x).d;
                    ((ArticleMessageBody) y).title = ((CustomMsgArgs) x).b;
                    ((ArticleMessageBody) y).link = ((CustomMsgArgs) x).e;
                    ((ArticleMessageBody) y).content = ((CustomMsgArgs) x).c;
                    break;
                } else {
                    break;
                }
            // Unknown types give EmptyBody here too, whatever x is.
            default:
                y = new EmptyBody();
                break;
        }
        return y;
    }

    /**
     * Reverse of fromProto: builds a new V1 wire object from the body. For types 1 to 13, y must
     * be non-null and of the body class the type selects, or the access throws
     * NullPointerException or ClassCastException. Type 6000 throws. Any other unlisted type
     * returns null without touching y.
     */
    public static Object toProto(MessageBody2 y, int type) {
        Object x = null;
        switch (type) {
            case 1:
                x = new TextInfo();
                ((TextInfo) x).d = ((TextSpan) y).bold;
                ((TextInfo) x).b = ((TextSpan) y).fontName;
                ((TextInfo) x).c = ((TextSpan) y).fontSize;
                ((TextInfo) x).a = ((TextSpan) y).text;
                break;
            case 2:
                x = new ImContactItem();
                ((ImContactItem) x).b = ((AudioBody) y).codec;
                ((ImContactItem) x).c = ((AudioBody) y).duration;
                ((ImContactItem) x).a = ((AudioBody) y).filepath;
                ((ImContactItem) x).e = ((AudioBody) y).url;
                break;
            case 3:
                x = new VideoInfo();
                ((VideoInfo) x).c = ((VideoBody) y).duration;
                ((VideoInfo) x).e = ((VideoBody) y).width;
                ((VideoInfo) x).f = ((VideoBody) y).height;
                ((VideoInfo) x).i = ((VideoBody) y).timestamp;
                ((VideoInfo) x).g = ((VideoBody) y).videoPath;
                ((VideoInfo) x).a = ((VideoBody) y).videoUrl;
                ((VideoInfo) x).h = ((VideoBody) y).screenshotPath;
                ((VideoInfo) x).b = ((VideoBody) y).screenshotUrl;
                ((VideoInfo) x).d = ((VideoBody) y).size;
                break;
            case 4:
                x = new ImageSendParams();
                ((ImageSendParams) x).d = ((ImageBody2) y).thumbnailPath;
                ((ImageSendParams) x).f = ((ImageBody2) y).normalUrl;
                ((ImageSendParams) x).g = ((ImageBody2) y).originUrl;
                ((ImageSendParams) x).e = ((ImageBody2) y).thumbnailUrl;
                ((ImageSendParams) x).h = ((ImageBody2) y).localPath;
                ((ImageSendParams) x).k = ((ImageBody2) y).isSendOriginImage;
                ((ImageSendParams) x).i = ((ImageBody2) y).type;
                // Only an original-image send records a size. The value is the local file's byte
                // length narrowed to int, so 1,048,576 bytes is stored as 1048576. A length above
                // Integer.MAX_VALUE wraps when narrowed. A path naming no file gives 0, because
                // File.length returns 0 then. A null localPath makes the File constructor throw
                // NullPointerException. When the flag is false, the size field is not assigned.
                if (((ImageBody2) y).isSendOriginImage) {
                    ((ImageSendParams) x).c = (int) new File(((ImageBody2) y).localPath).length();
                    break;
                }
                break;
            case 5:
                x = new CalendarSendParams();
                ((CalendarSendParams) x).a = ((CalendarBody) y).dtstart;
                ((CalendarSendParams) x).b = ((CalendarBody) y).dtend;
                ((CalendarSendParams) x).d = ((CalendarBody) y).location;
                ((CalendarSendParams) x).c = ((CalendarBody) y).summary;
                ((CalendarSendParams) x).e = ((CalendarBody) y).trigger;
                ((CalendarSendParams) x).g = ((CalendarBody) y).remark;
                ((CalendarSendParams) x).f = ((CalendarBody) y).participant;
                ((CalendarSendParams) x).h = ((CalendarBody) y).calendarId;
                break;
            case 6:
                x = new ImQuadItem();
                ((ImQuadItem) x).c = ((LinkBody) y).content;
                ((ImQuadItem) x).b = ((LinkBody) y).image;
                ((ImQuadItem) x).d = ((LinkBody) y).link;
                ((ImQuadItem) x).a = ((LinkBody) y).title;
                break;
            case 7:
                x = new ErrorInfo();
                ((ErrorInfo) x).b = ((NumberedBody) y).content;
                ((ErrorInfo) x).a = ((NumberedBody) y).num;
                break;
            case 8:
                x = new ImAttachmentItem();
                ((ImAttachmentItem) x).c = ((FileBody) y).format;
                ((ImAttachmentItem) x).a = ((FileBody) y).path;
                ((ImAttachmentItem) x).b = ((FileBody) y).name;
                ((ImAttachmentItem) x).d = ((FileBody) y).size;
                ((ImAttachmentItem) x).f = ((FileBody) y).url;
                break;
            case 9:
                x = new ImLocationItem();
                ((ImLocationItem) x).a = ((LocationBody) y).latitude;
                ((ImLocationItem) x).b = ((LocationBody) y).longitude;
                ((ImLocationItem) x).c = ((LocationBody) y).name;
                ((ImLocationItem) x).d = ((LocationBody) y).imgUrl;
                break;
            case 10:
                x = new FileInfo2();
                ((FileInfo2) x).c = ((MemberInfo) y).account;
                ((FileInfo2) x).b = ((MemberInfo) y).name;
                ((FileInfo2) x).a = ((MemberInfo) y).uid;
                // Encoding mirrors fromProto: IM writes d 1 and PUB writes d 2. Any other type,
                // including null, writes neither d nor e.
                if (((MemberInfo) y).type == MemberType.IM) {
                    ((FileInfo2) x).d = 1;
                    // Any IM subtype other than USER is written as e 2, which reads back as GROUP.
                    // This includes null and a PUB value such as SYSTEM.
                    if (((MemberInfo) y).subtype == MemberSubtype.USER) {
                        ((FileInfo2) x).e = 1;
                        break;
                    } else {
                        ((FileInfo2) x).e = 2;
                        break;
                    }
                } else if (((MemberInfo) y).type == MemberType.PUB) {
                    ((FileInfo2) x).d = 2;
                    // Only SYSTEM, SUB and CUSTOM get an e under PUB. A PUB member with subtype
                    // USER, GROUP or null gets d 2 and no e.
                    if (((MemberInfo) y).subtype == MemberSubtype.SYSTEM) {
                        ((FileInfo2) x).e = 2;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.SUB) {
                        ((FileInfo2) x).e = 1;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.CUSTOM) {
                        ((FileInfo2) x).e = 3;
                        break;
                    } else {
                        // Subtypes outside the three PUB values leave e unassigned.
                        break;
                    }
                } else {
                    // A member with no recognised type still gets uid, name and account, but d and
                    // e are not assigned.
                    break;
                }
            case 11:
                x = new ImTripleItem();
                ((ImTripleItem) x).a = ((CardBody2) y).category;
                ((ImTripleItem) x).c = ((CardBody2) y).name;
                ((ImTripleItem) x).b = ((CardBody2) y).type;
                break;
            case 12:
                x = new ImPairItem();
                ((ImPairItem) x).b = ((TextBody) y).text;
                ((ImPairItem) x).a = ((TextBody) y).type;
                break;
            case 13:
                x = new ImFileItem();
                ((ImFileItem) x).c = ((ArticleMessageBody) y).content;
                ((ImFileItem) x).a = ((ArticleMessageBody) y).tag;
                ((ImFileItem) x).b = ((ArticleMessageBody) y).title;
                ((ImFileItem) x).d = ((ArticleMessageBody) y).linkDescription;
                ((ImFileItem) x).e = ((ArticleMessageBody) y).link;
                break;
            // 6000 is the one unlisted type that throws. Every other unlisted type falls out of
            // the switch and returns null. Keep this in step with toProtoV2.
            case 6000:
                throw new IllegalArgumentException("unkonwn message");
        }
        return x;
    }

    /**
     * Same as toProto but builds V2 wire classes, with the same null, cast and 6000 behaviour. The
     * same body type maps to a different wire class here than in toProto, for example CalendarBody
     * to CardBody instead of CalendarSendParams.
     */
    public static Object toProtoV2(MessageBody2 y, int type) {
        Object x = null;
        switch (type) {
            // Types 1 to 13 must stay aligned with fromProtoV2, which decodes the same wire
            // classes.
            case 1:
                x = new PubStyledText();
                ((PubStyledText) x).d = ((TextSpan) y).bold;
                ((PubStyledText) x).b = ((TextSpan) y).fontName;
                ((PubStyledText) x).c = ((TextSpan) y).fontSize;
                ((PubStyledText) x).a = ((TextSpan) y).text;
                break;
            case 2:
                x = new ShortPairBody();
                ((ShortPairBody) x).b = ((AudioBody) y).codec;
                ((ShortPairBody) x).c = ((AudioBody) y).duration;
                ((ShortPairBody) x).a = ((AudioBody) y).filepath;
                ((ShortPairBody) x).e = ((AudioBody) y).url;
                break;
            case 3:
                x = new PubVideoInfo();
                ((PubVideoInfo) x).c = ((VideoBody) y).duration;
                ((PubVideoInfo) x).e = ((VideoBody) y).width;
                ((PubVideoInfo) x).f = ((VideoBody) y).height;
                ((PubVideoInfo) x).i = ((VideoBody) y).timestamp;
                ((PubVideoInfo) x).g = ((VideoBody) y).videoPath;
                ((PubVideoInfo) x).a = ((VideoBody) y).videoUrl;
                ((PubVideoInfo) x).h = ((VideoBody) y).screenshotPath;
                ((PubVideoInfo) x).b = ((VideoBody) y).screenshotUrl;
                ((PubVideoInfo) x).d = ((VideoBody) y).size;
                break;
            case 4:
                // Unlike toProto, this image case neither reads the file nor sets a size, so it
                // does no disk access and needs no valid localPath.
                x = new ImageBody();
                ((ImageBody) x).d = ((ImageBody2) y).thumbnailPath;
                ((ImageBody) x).f = ((ImageBody2) y).normalUrl;
                ((ImageBody) x).g = ((ImageBody2) y).originUrl;
                ((ImageBody) x).e = ((ImageBody2) y).thumbnailUrl;
                ((ImageBody) x).h = ((ImageBody2) y).localPath;
                ((ImageBody) x).k = ((ImageBody2) y).isSendOriginImage;
                ((ImageBody) x).i = ((ImageBody2) y).type;
                break;
            case 5:
                x = new CardBody();
                ((CardBody) x).a = ((CalendarBody) y).dtstart;
                ((CardBody) x).b = ((CalendarBody) y).dtend;
                ((CardBody) x).d = ((CalendarBody) y).location;
                ((CardBody) x).c = ((CalendarBody) y).summary;
                ((CardBody) x).e = ((CalendarBody) y).trigger;
                ((CardBody) x).g = ((CalendarBody) y).remark;
                ((CardBody) x).f = ((CalendarBody) y).participant;
                ((CardBody) x).h = ((CalendarBody) y).calendarId;
                break;
            case 6:
                x = new PubTextInfo();
                ((PubTextInfo) x).c = ((LinkBody) y).content;
                ((PubTextInfo) x).b = ((LinkBody) y).image;
                ((PubTextInfo) x).d = ((LinkBody) y).link;
                ((PubTextInfo) x).a = ((LinkBody) y).title;
                break;
            case 7:
                x = new CodeText();
                ((CodeText) x).b = ((NumberedBody) y).content;
                ((CodeText) x).a = ((NumberedBody) y).num;
                break;
            case 8:
                x = new PubFileInfo();
                ((PubFileInfo) x).c = ((FileBody) y).format;
                ((PubFileInfo) x).a = ((FileBody) y).path;
                ((PubFileInfo) x).b = ((FileBody) y).name;
                ((PubFileInfo) x).d = ((FileBody) y).size;
                ((PubFileInfo) x).f = ((FileBody) y).url;
                break;
            case 9:
                x = new CoordBody();
                ((CoordBody) x).a = ((LocationBody) y).latitude;
                ((CoordBody) x).b = ((LocationBody) y).longitude;
                ((CoordBody) x).c = ((LocationBody) y).name;
                ((CoordBody) x).d = ((LocationBody) y).imgUrl;
                break;
            case 10:
                x = new PubMediaInfo();
                ((PubMediaInfo) x).c = ((MemberInfo) y).account;
                ((PubMediaInfo) x).b = ((MemberInfo) y).name;
                ((PubMediaInfo) x).a = ((MemberInfo) y).uid;
                // Same table as toProto case 10: IM writes d 1, PUB writes d 2, and the subtype
                // codes follow the PUB and IM rules there.
                if (((MemberInfo) y).type == MemberType.IM) {
                    ((PubMediaInfo) x).d = 1;
                    // Every IM subtype except USER becomes e 2, including null.
                    if (((MemberInfo) y).subtype == MemberSubtype.USER) {
                        ((PubMediaInfo) x).e = 1;
                        break;
                    } else {
                        ((PubMediaInfo) x).e = 2;
                        break;
                    }
                } else if (((MemberInfo) y).type == MemberType.PUB) {
                    ((PubMediaInfo) x).d = 2;
                    // Under PUB, SYSTEM is 2, SUB is 1 and CUSTOM is 3. Other subtypes leave e
                    // unassigned.
                    if (((MemberInfo) y).subtype == MemberSubtype.SYSTEM) {
                        ((PubMediaInfo) x).e = 2;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.SUB) {
                        ((PubMediaInfo) x).e = 1;
                        break;
                    } else if (((MemberInfo) y).subtype == MemberSubtype.CUSTOM) {
                        ((PubMediaInfo) x).e = 3;
                        break;
                    } else {
                        break;
                    }
                } else {
                    // An unrecognised type leaves d and e unassigned, as in toProto.
                    break;
                }
            case 11:
                x = new EmotionMsgArgs();
                ((EmotionMsgArgs) x).a = ((CardBody2) y).category;
                ((EmotionMsgArgs) x).c = ((CardBody2) y).name;
                ((EmotionMsgArgs) x).b = ((CardBody2) y).type;
                break;
            case 12:
                x = new EventMsgArgs();
                ((EventMsgArgs) x).b = ((TextBody) y).text;
                ((EventMsgArgs) x).a = ((TextBody) y).type;
                break;
            case 13:
                x = new CustomMsgArgs();
                ((CustomMsgArgs) x).c = ((ArticleMessageBody) y).content;
                ((CustomMsgArgs) x).a = ((ArticleMessageBody) y).tag;
                ((CustomMsgArgs) x).b = ((ArticleMessageBody) y).title;
                ((CustomMsgArgs) x).e = ((ArticleMessageBody) y).link;
                ((CustomMsgArgs) x).d = ((ArticleMessageBody) y).linkDescription;
                break;
            // The one unlisted type that throws. Other unknown types return null.
            case 6000:
                throw new IllegalArgumentException("unkonwn message");
        }
        return x;
    }
}
