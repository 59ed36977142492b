/*
 * Maps integer request keys to REST paths and appends a path to the API base URL of the current
 * environment. buildUrl reloads the static baseUrl on every call from
 * EnvFactory.getEnv().getApiUrl(false), so the field's initial value is overwritten before this
 * class uses it. Because the KEY_ constants are private, callers outside this class must pass the
 * matching integer, from 1 to 17.
 */
package unnamed;

import java.util.HashMap;

/**
 * A helper to build URL of each RESTful request.
 */
public class UInfoApiUrls {

    //=====================================================
    // Constants

    /** 操作联系人 */
    private static final int KEY_ROSTER_GET     = 1;
    private static final int KEY_ROSTER_SET     = 2;
    private static final int KEY_ROSTER_DEL     = 3;

    /** 查询用户信息 */
    private static final int KEY_USER_GET       = 4;
    private static final int KEY_USER_SET       = 5;
    private static final int KEY_USER_SEARCH    = 6;

    /** 操作个人配置项 */
    private static final int KEY_CONFIG_SET     = 7;
    private static final int KEY_CONFIG_DEL     = 8;
    private static final int KEY_CONFIG_GET     = 9;

    /** 设置或更新联系人备注名 */
    private static final int KEY_ROSTER_NICK    = 10;
    /** 设置星标联系人 */
    private static final int KEY_ROSTER_STAR    = 11;

    /** 设置我的头像 */
    private static final int KEY_FACE_SET       = 12;

    /** 设置我的扩展信息 */
    private static final int KEY_EXT_SET        = 13;
    private static final int KEY_EXT_REMOVE     = 14;

    /** 操作黑名单 */
    private static final int KEY_ROSTER_SET_BL  = 15;
    private static final int KEY_ROSTER_REMOVE_BL= 16;

    /** 批量设置配置项 */
    private static final int KEY_CONFIGS_SET    = 17;

    /**
     * Static and rewritten on each buildUrl call, so all callers share the most recent value.
     */
    private static String baseUrl = "https://service.example";
    /**
     * Each key from 1 to 17 maps to exactly one path, filled once in an anonymous HashMap
     * subclass's initializer block.
     */
    private static final HashMap<Integer, String> apiPaths = new HashMap<Integer, String>() {{

        put(KEY_ROSTER_GET,         "/uinfo/api/v1/roster/get");
        put(KEY_ROSTER_SET,         "/uinfo/api/v1/roster/set");
        put(KEY_ROSTER_DEL,         "/uinfo/api/v1/roster/del");

        put(KEY_USER_GET,           "/uinfo/api/v1/user/get");
        put(KEY_USER_SET,           "/uinfo/api/v1/user/set");
        put(KEY_USER_SEARCH,        "/uinfo/api/v1/user/search");

        put(KEY_CONFIG_SET,         "/uinfo/api/v1/conf/set");
        put(KEY_CONFIG_DEL,         "/uinfo/api/v1/conf/del");
        put(KEY_CONFIG_GET,         "/uinfo/api/v1/conf/get");

        put(KEY_ROSTER_NICK,        "/uinfo/api/v1/roster/nick");
        put(KEY_ROSTER_STAR,        "/uinfo/api/v1/roster/star");

        put(KEY_FACE_SET,           "/uinfo/api/v1/user/avatar/set");

        put(KEY_EXT_SET,            "/uinfo/api/v1/user/extend/set");
        put(KEY_EXT_REMOVE,         "/uinfo/api/v1/user/extend/remove");

        put(KEY_ROSTER_SET_BL,      "/uinfo/api/v1/roster/setblack");
        put(KEY_ROSTER_REMOVE_BL,   "/uinfo/api/v1/roster/removeblack");

        put(KEY_CONFIGS_SET,        "/uinfo/api/v1/conf/sets");
    }};


    // ====================================================
    // Exposed API

    /**
     * Returns a API URL.
     *
     * @param key   the API key, such as KEY_ROSTER_GET.
     */
    public static String buildUrl(EnvType configName, int key) {
        // Reading the environment on every call keeps the base URL in step with whichever
        // environment is active.
        baseUrl = EnvFactory.getEnv().getApiUrl(false);
        // A key with no entry gives null here, and the concatenation then ends in the text "null".
        String path = apiPaths.get(key);
        return  baseUrl + path;
    }

}
