/*
 * Handles image/url saves. fillBody copies the non-empty fields of an ImageMessageBody into a
 * nested object stored under body. toValues reads those same keys back into the text1 to text7
 * columns, so the key names in the two methods must stay in step. Both methods swallow errors.
 */
package unnamed;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONObject;

public class ImageCollectHandler implements CollectTypeHandler {

    @Override
    public void fillBody(Object object, JSONObject json) {
        try {
            // A null or non-image extra throws here and is swallowed, leaving json without a body
            // key while the request is still sent.
            ImageMessageBody body = (ImageMessageBody) object;
            JSONObject imagesBody = new JSONObject();
            if (!TextUtils.isEmpty(body.normalUrl)) {
                imagesBody.put("normal", body.normalUrl);
            }
            if (!TextUtils.isEmpty(body.originUrl)) {
                imagesBody.put("originUrl", body.originUrl);
            }
            if (!TextUtils.isEmpty(body.thumbnailUrl)) {
                imagesBody.put("thumbnailUrl", body.thumbnailUrl);
            }
            if (!TextUtils.isEmpty(body.imgPath)) {
                imagesBody.put("imgPath", body.imgPath);
            }
            if (!TextUtils.isEmpty(body.originPath)) {
                imagesBody.put("originPath", body.originPath);
            }
            if (!TextUtils.isEmpty(body.bigImgPath)) {
                imagesBody.put("bigImgPath", body.bigImgPath);
            }
            if (!TextUtils.isEmpty(body.type)) {
                imagesBody.put("type", body.type);
            }
            json.put("body", imagesBody);
        } catch (Exception e) {
            // do nothing
        }
    }

    @Override
    public String getType() {
        return "image/url";
    }

    @Override
    public ContentValues toValues(JSONObject json) {
        try {

            JSONObject body = json.getJSONObject("body");

            if (body == null) {
                return null;
            }

            ContentValues values = new ContentValues();
            // Column order: thumbnailUrl, normal, originUrl, imgPath, originPath, bigImgPath and
            // type map to text1 through text7. Absent keys leave their columns out.
            if (body.has("thumbnailUrl")) {
                values.put("text1", body.getString("thumbnailUrl"));
            }
            if (body.has("normal")) {
                values.put("text2", body.getString("normal"));
            }
            if (body.has("originUrl")) {
                values.put("text3", body.getString("originUrl"));
            }
            if (body.has("imgPath")) {
                values.put("text4", body.getString("imgPath"));
            }
            if (body.has("originPath")) {
                values.put("text5", body.getString("originPath"));
            }
            if (body.has("bigImgPath")) {
                values.put("text6", body.getString("bigImgPath"));
            }
            if (body.has("type")) {
                values.put("text7", body.getString("type"));
            }

            return values;
        } catch (Exception e) {
            // A null return lets the caller insert the row with its common columns only.
            return null;
        }
    }

}
