package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Turns the JSON of the common request params into one plain-ASCII value: Base64 of its UTF-8
 * bytes, on one line. Callers URL-encode the result when they put it in a query.
 */
public class ParamEncoder {

    public static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
        }
    }
}
