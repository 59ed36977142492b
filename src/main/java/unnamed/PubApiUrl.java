/*
 * Maps numeric request ids to path suffixes and joins each suffix to the API base URL that the
 * current environment supplies. The file-transfer ids 1, 11, 12 and 13 ask the environment for its
 * media base. Every other id asks for the regular API base.
 */
package unnamed;

import java.util.HashMap;

public class PubApiUrl {
    /**
     * Shared by all callers, and overwritten on each getUrl call before it is read.
     */
    private static String baseUrl = "https://pub.example";

    /**
     * A double-brace initializer: an anonymous HashMap subclass fills itself once when the class
     * loads. Ids are not contiguous; for example, 103 is the menu click path that ClickPubMenuTask
     * uses.
     */
    private static final HashMap<Integer, String> paths = new HashMap<Integer, String>() {
        {
            //file tracks
            put(1, "/xs/file/v1/");
            put(11, "/xs/image/v1/");
            put(12, "/xs/audio/v1/");
            put(13, "/xs/minivideo/v1/");
            //message pull
            put(2, "/msg/api/pub/v1/offline/chat");
            put(3, "/msg/api/pub/v1/history/chat/bytime");
            put(4, "/msg/api/pub/v1/history/broadcast/bytime");
            put(5, "/msg/api/pub/v1/single");
            put(6, "/msg/api/pub/v1/history/chat/kf/bytime");
            put(7, "/msg/api/pub/v1/sync/chat");
            put(8, "/msg/api/pub/v1/history/chat/byid");
            put(9, "/msg/api/pub/v1/history/chat/kf/byid");
            put(10, "/msg/api/pub/v1/history/broadcast/byid");

            //pub info
            put(101, "/pubinfo/info/get");
            put(102, "/pubinfo/menu/get");
            put(103, "/pubinfo/menu/click");
            put(104, "/pubinfo/pub/subscribe");
            put(105, "/pubinfo/pub/unsubscribe");
            put(106, "/pubinfo/pub/sublist");
            put(107, "/pubinfo/pub/storelist");
            put(108, "/pubinfo/pub/store");
            put(109, "/pubinfo/pub/unstore");
            put(112, "/pubread/v1/user/chat/getUnread");
            put(110, "/pubinfo/pub/star");
            put(111, "/pubinfo/pub/unstar");
            put(113, "/pubread/v1/user/chat/getPubList");
            put(21, "/pubread/v1/user/chat/remove");
        }
    };

    /**
     * Example: getUrl(env, 12) gets the media base from EnvFactory.getEnv().getApiUrl(true) and
     * appends /xs/audio/v1/. getUrl(env, 103) gets the non-media base and appends
     * /pubinfo/menu/click.
     */
    public static String getUrl(EnvType env, int url) {
        boolean isMediaServer = isMediaType(url);
        baseUrl = EnvFactory.getEnv().getApiUrl(isMediaServer);
        return baseUrl + paths.get(url);
    }

    private static boolean isMediaType(int url) {
        switch (url) {
            case 1:
            case 11:
            case 12:
            case 13: {
                return true;
            }
            default: {
                return false;
            }
        }
    }
}
