/*
 * Maps integer request types to URL paths and joins each path to a base URL chosen from the
 * current environment. buildUrl asks EnvFactory for either the file service base or the general
 * API base, depending on isFileApi, and stores it in the static baseUrl. It then appends the path
 * that pathMap holds for the type.
 */
package unnamed;

import java.util.HashMap;

public class ApiUrls {

    private static String baseUrl = "https://im.example";

    /**
     * Keys fall into blocks: 1 and 11 to 13 are file upload paths, 2 to 10 and 21 are chat paths,
     * 101 to 115 are group paths, and 201 and 202 are read-state paths. A key that is not here
     * makes get return null.
     */
    private static final HashMap<Integer, String> pathMap = new HashMap<Integer, String>() {
        {   // 图片
            put(1, "/xs/file/v1/");
            put(11, "/xs/image/v1/");
            put(12, "/xs/audio/v1/");
            put(13, "/xs/minivideo/v1/");
            {   // 会话相关
                put(2, "/msg/api/chat/v1/chatlist");
                put(3, "/msg/api/chat/v1/offline/1v1");
                put(4, "/msg/api/chat/v1/history/bytime");
                put(5, "/msg/api/chat/v1/history/byid");
                put(6, "/msg/api/chat/v1/sync/1v1");
                put(7, "/msg/api/chat/v1/offline/group");
                put(8, "/msg/api/chat/v1/sync/group");
                put(9, "/msg/api/chat/v1/remove/message");
                put(10, "/msg/api/chat/v1/history/initial");
                put(21, "/msg/api/chat/v1/remove/chatlist");
            }

            {   // IM群相关
                put(101, "/ginfo/api/v1/reg");
                put(102, "/ginfo/api/v1/set");
                put(103, "/ginfo/api/v1/get");
                put(104, "/ginfo/api/v1/del");
                put(111, "/ginfo/api/v1/occupant/exit");
                put(112, "/ginfo/api/v1/setperm");
                put(113, "/ginfo/api/v1/getperm");
                put(114, "/ginfo/api/v1/occupant/setowner");
                put(105, "/ginfo/api/v1/occupant/members");
                put(106, "/ginfo/api/v1/occupant/remove");
                put(107, "/ginfo/api/v1/occupant/add");
                put(108, "/ginfo/api/v1/occupant/rooms");
                put(109, "/ginfo/api/v1/occupant/addroom");
                put(110, "/ginfo/api/v1/occupant/removeroom");
                put(115, "/ginfo/api/v1/occupant/jointime");
            }

            {   // 已读未读
                put(201, "/read/api/v1/sync");
                put(202, "/read/api/v1/chats");
            }

        }
    };

    /**
     * The env argument is not read; the base comes from EnvFactory.getEnv(). For an unmapped type,
     * string concatenation appends the text "null". Example: type 21 gives the non-file base plus
     * "/msg/api/chat/v1/remove/chatlist".
     */
    public static String buildUrl(EnvType env, int type) {
        // Every call overwrites the static baseUrl, so after the call it holds the base of the
        // latest call made by any caller.
        baseUrl = EnvFactory.getEnv().getApiUrl(isFileApi(type));
        return baseUrl + pathMap.get(type);
    }

    /**
     * Returns true for exactly the four file types 1, 11, 12 and 13, which are the first block of
     * pathMap.
     */
    private static boolean isFileApi(int type) {
        switch (type) {
            case 1:
            case 11:
            case 12:
            case 13:
                return true;
            default:
                return false;
        }
    }
}
