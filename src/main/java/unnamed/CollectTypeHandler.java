/*
 * One implementation per content type: builds a save body and maps bodies to table columns.
 */
package unnamed;

import android.content.ContentValues;

import org.json.JSONObject;

public interface CollectTypeHandler {

    public void fillBody(Object object, JSONObject json);

    public ContentValues toValues(JSONObject json);

    public String getType();

}
