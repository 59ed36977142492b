/*
 * Maps a data request type to a URL: the environment's API base, chosen as media or non-media,
 * followed by the path for that type.
 */
package unnamed;

import java.util.HashMap;

public class DataUrlBuilder {
    private static String baseUrl = "https://data.example";

    private static final HashMap<Integer, String> uriPaths = new HashMap<Integer, String>() {
        {
            put(1, "/xs/file/v1/");
            put(11, "/xs/image/v1/");
            put(12, "/xs/audio/v1/");
            put(13, "/xs/minivideo/v1/");
            put(3, "/msg/api/data/v1/offline/");
        }
    };

    public static String buildUrl(EnvType envType, int type) {
        // The static baseUrl is overwritten on every call. For example, type 12 is a media type,
        // so /xs/audio/v1/ is appended to the media API base, while type 3 uses the non-media base
        // with the offline path.
        baseUrl = EnvFactory.getEnv().getApiUrl(isMediaType(type));
        return baseUrl + uriPaths.get(type);
    }

    private static boolean isMediaType(int type) {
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
