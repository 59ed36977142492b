package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

public class SessionCache {
    private static MultiProcessPreferences cache = null;
    private static String tokenPath;

    public static void init(Context context) {
        if (cache == null) {
            synchronized (SessionCache.class) {
                if (cache == null) {
                    cache = new MultiProcessPreferences(context, "mtmp", 4);
                }
            }
        }
        if (TextUtils.isEmpty(tokenPath)) {
            tokenPath = getTokenFilePath();
        }
    }
    
    public static String getRegistInfo() {
        return getString("regist_info", "");
    }
    public static void setRegistInfo(String info) {
        putString("regist_info", info);
    }
    public static String getToken() {
        String t = readTokenFile();
        if (!TextUtils.isEmpty(t)) {
            setToken(t);
        } else {
            t = loadStoredToken();
            if (!TextUtils.isEmpty(t)) {
                saveTokenToFile(t);
            }
        }
        return t;
    }

    final static String loadStoredToken() {
        String t = getString("token", "").trim();
        if (!isValidToken(t)) {
            return "";
        } else {
            return t;
        }
    }

    final static String getTokenFilePath() {
        String tokenPath = Environment.getExternalStorageDirectory().getPath();
        if (!tokenPath.endsWith(File.separator)) {
            tokenPath += File.separator;
        }
        tokenPath += "Android/.mttoken";
        return tokenPath;
    }

    public final static void setToken(String token) {
        putString("token", token);
    }

    public final static void saveTokenToFile(String token) {
        if (FileUtils.isAvailable()) {
            FileUtils.prepareFile(tokenPath);
            FileUtils.writeFile(tokenPath, token, false);
        }
    }

    public final static String readTokenFile() {
        String token = "";
        if (FileUtils.isAvailable()) {
            token = FileUtils.readFile(tokenPath);
            if (token == null) {
                token = "";
            } else {
                token = token.trim();
                if (!isValidToken(token)) {
                    token = "";
                }
            }
        }
        return token;
    }

    private static boolean isValidToken(String token) {
        return token.length() <= 128;
    }

    public static void clearRegistInfo() {
        if (cache != null) {
            cache.remove("regist_info");
            cache.commit();
        }
    }

    public static void setStatus(String status) {
        putString("status", status);
    }

    public static int getReconnectCount() {
         return cache != null ? cache.getInt("reconnect_count", 0) : 0;
    }

    public static void setReconnectCount(int count) {
        if (cache != null) {
            cache.putInt("reconnect_count", count);
            cache.commit();
        }
    }

    public static int getInt(String key, int def) {
        return cache != null ? cache.getInt(key, def) : def;
    }

    public static void putInt(String key, int value) {
        if (cache != null) {
            cache.putInt(key, value);
            cache.commit();
        }
    }

    public static long getLong(String key, long def) {
        return cache != null ? cache.getLong(key, def) : def;
    }

    public static void putLong(String key, long value) {
        if (cache != null) {
            cache.putLong(key, value);
            cache.commit();
        }
    }

    public static String getString(String key, String def) {
        return cache != null ? cache.getString(key, def) : def;
    }

    public static void putString(String key, String value) {
        if (cache != null) {
            cache.putString(key, value);
            cache.commit();
        }
    }
}
