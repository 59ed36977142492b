/*
 * Keeps a local content-provider copy of each room's shared-file listing in step with a server,
 * and deletes single shared files on request. Both handlers are event-bus subscribers that build a
 * JSON body keyed by the room id and queue a Volley request. A fetch sends the version last stored
 * for the room. On a success code it stores the returned version in preferences and replaces all
 * of that room's stored rows with the returned file list. A delete removes the matching local row
 * only on success, and reports success, no permission or error by posting an AuthResponse on the
 * main bus.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.sankuai.xmpp.db.GroupSpaceColumns;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class GroupSpaceController extends ApiParamsController implements Response.ErrorListener {

    /**
     * Keeps the per-room listing version string between fetches.
     */
    PreferenceHelper preferences3;

    private final String guidKey = "guid";
    private final String versionKey = "ver";
    /**
     * Joined with the room id to form the preference key, e.g. room 42 gives
     * group_space_version_42.
     */
    private final String versionPrefix = "group_space_version_";
    /**
     * Server rescode values are compared as strings; "20" is read as no permission in
     * deleteGroupSpaceItem.
     */
    private final String successCode = "0";
    private final String noAuthCode = "20";

    @Inject
    public GroupSpaceController(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, eventBus, asyncEventBus, sdkManager);
        preferences3 = PreferenceHelper.getInstance(context);
    }

    @Subscribe
    public void onFetchRoomSpaceList(final UidHolder holder) {
        try {
            JSONObject params = new JSONObject();
            params.put(guidKey, holder.id);
            // When no version is stored yet, the ver field is left out of the request.
            String versionLabel = versionPrefix + holder.id;
            String version = preferences3.getString(versionLabel, "");
            if (!TextUtils.isEmpty(version)) {
                params.put(versionKey, version);
            }
            final ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomSpaceUrl(), params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                DxLog.logForObject(GroupSpaceController.this, jsonObject.toString());
                                String rescode = jsonObject.getString("rescode");
                                // Any other code is ignored, so the stored rows and version stay
                                // as they were.
                                if (TextUtils.equals(successCode, rescode)) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    if (data != null) {
                                        // A missing ver throws JSONException, which the empty
                                        // catch below swallows, so nothing is saved.
                                        String version = data.getString(versionKey);

                                        String versionLabel = versionPrefix + holder.id;
                                        // apply() writes the preference asynchronously, without
                                        // blocking this callback.
                                        preferences3.edit().putString(versionLabel, version).apply();

                                        saveGroupSpaceFiles(data, holder.id);
                                    }

                                }

                            } catch (Exception ex) {
                            }
                        }
                    }, this
            );
            // Network errors on this request go to this class's own onErrorResponse.
            requestQueue.add(request);
        } catch (Exception ex) {

        }
    }

    /**
     * Builds one ContentValues row per JSON file entry, then deletes every row for the room and
     * bulk-inserts the new set. Any malformed entry throws inside the loop, before the delete, so
     * the old rows survive.
     */
    final void saveGroupSpaceFiles(JSONObject data, long roomId) throws JSONException {

        // With no files key the room's rows are left untouched, while an empty array deletes them
        // all and inserts nothing.
        if (!data.has("files")) {
            return;
        }
        JSONArray files = data.getJSONArray("files");
        if (files == null) {
            return;
        }
        ContentValues[] contentValues = new ContentValues[files.length()];
        for (int i = 0; i < files.length(); i++) {

            JSONObject file = (JSONObject) files.get(i);
            ContentValues values = new ContentValues();
            String fileType = file.getString("type");
            String fileName = file.getString("fileName");
            // A MIME type found from the file name replaces the server-sent type when getMimeType
            // returns non-null.
            if (!TextUtils.isEmpty(fileName)) {
                String mimeType = FileUtils.getMimeType(fileName);
                if (mimeType != null) {
                    fileType = mimeType;
                }
            }
            String fileSize = file.getString("size");
            // ownerUid and time arrive as strings; non-numeric text throws NumberFormatException.
            long owner = Long.valueOf(file.getString("ownerUid"));
            String url = file.getString("url");
            long uploadTime = Long.valueOf(file.getString("time"));

            values.put("file_name", fileName);
            values.put("room_jid", roomId);
            values.put("file_type", fileType);
            values.put("file_size", fileSize);
            values.put("owner", owner);
            values.put("time", uploadTime);
            values.put("url", url);

            // Only files that are not PNG or JPEG get a local path, e.g. room 42 with report.pdf
            // gives <receive dir>/42_report.pdf.
            if (!TextUtils.equals(fileType, "image/png") && !TextUtils.equals(fileType, "image/jpeg")) {
                String filePath = StoragePaths.getReceiveDir() + File.separator + String.valueOf(roomId) + "_" + fileName;
                values.put("file_path", filePath);
            }

            contentValues[i] = values;
        }

        // Delete then insert, as two separate resolver calls, so the table holds exactly the
        // latest list for the room.
        context.getContentResolver().delete(GroupSpaceColumns.CONTENT_URI, "room_jid=?", new String[] { String.valueOf(roomId) });
        context.getContentResolver().bulkInsert(GroupSpaceColumns.CONTENT_URI, contentValues);
    }

    /**
     * Error callback for fetch requests; it does nothing, so a failed fetch leaves local data
     * unchanged.
     */
    @Override
    public void onErrorResponse(VolleyError requestError) {

    }

    /**
     * item.id is the room id and item.name the file url, used both in the request and in the local
     * delete.
     */
    @Subscribe
    public void deleteGroupSpaceItem(final IdName item) {
        try {
            JSONObject params = new JSONObject();
            params.put(guidKey, item.id);
            params.put("url", item.name);
            final ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomSpaceDeleteUrl(), params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {

                            try {
                                AuthResponse auth = new AuthResponse();
                                // timestamp is set to the room id on every outcome path.
                                auth.timestamp = item.id;
                                String rescode = jsonObject.getString("rescode");
                                if (TextUtils.equals(successCode, rescode)) {
                                    // The local row is removed only on success, matched by both
                                    // room and url.
                                    context.getContentResolver().delete(GroupSpaceColumns.CONTENT_URI, "room_jid=? and url=?",
                                            new String[] { String.valueOf(item.id), item.name });
                                    auth.authStatus = AuthStatus.SUCCESS;
                                }
                                else if (TextUtils.equals(noAuthCode, rescode)) {
                                    auth.authStatus = AuthStatus.NO_AUTH;
                                }
                                else {
                                    auth.authStatus = AuthStatus.ERROR;
                                }

                                mainBus.post(auth);

                            } catch (Exception ex) {
                                // Parse failures, such as a missing rescode, are reported as
                                // ERROR.
                                AuthResponse auth = new AuthResponse();
                                auth.authStatus = AuthStatus.ERROR;
                                auth.timestamp = item.id;
                                mainBus.post(auth);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError requestError) {
                    // Network and HTTP failures are reported as ERROR too.
                    AuthResponse auth = new AuthResponse();
                    auth.authStatus = AuthStatus.ERROR;
                    auth.timestamp = item.id;
                    mainBus.post(auth);
                }
            }
            );

            requestQueue.add(request);
        }
        catch (Exception ex) {
            // If building the request fails, ERROR is posted and nothing is queued.
            AuthResponse auth = new AuthResponse();
            auth.authStatus = AuthStatus.ERROR;
            auth.timestamp = item.id;
            mainBus.post(auth);
        }

    }
}
