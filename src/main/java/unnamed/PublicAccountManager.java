/*
 * Keeps public-account vcards in a ClearableLruCache of size 200, keyed as owner id, underscore,
 * vcard id. loadFromDatabase fills the cache from the local vcard table, and requestPublicAccount
 * refreshes entries over the network. A refresh first hands any cached vcard to the listener.
 * Then, if the call is forced or the entry is missing or over a day old, it posts a request
 * carrying the cached version. A reply with a different version rebuilds the vcard, replaces the
 * cache entry, inserts a row and notifies the listener again. parseVersion turns the stored
 * "6#ver" form back into the bare version, and parseAccountInfo turns the extension JSON into a
 * detail object chosen by the type flag.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.UserVcardColumns;
import com.sankuai.xmpp.utils.DxLog;

public class PublicAccountManager
{
    /**
     * Uid seen on the previous requestPublicAccount call; when the current uid differs, the
     * throttle map is emptied so one login's requests do not throttle the next.
     */
    private long lastUid;

    /**
     * Time in ms of the last network request per cache key, read by the 30-second throttle; only
     * requestPublicAccount touches it.
     */
    private HashMap<String, Long> lastRequestTimes = new HashMap<>();
    VcardListener dialogListener;
    /**
     * Shared by loads, lookups and network replies; every key uses the owner id, an underscore and
     * the vcard id.
     */
    final ClearableLruCache<String, PuVcard> cache;
    protected Context context;
    protected RequestQueue requestQueue;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public PublicAccountManager(Context context, VcardListener dialogListener, RequestQueue requestQueue)
    {
        this.dialogListener = dialogListener;
        cache = new ClearableLruCache<String, PuVcard>(200);
        this.context = context;
        this.requestQueue = requestQueue;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public VcardBase getPublicAccount(VcardId vcardId)
    {
        // Pure cache lookup: returns null when the vcard was never loaded or fetched, and never
        // starts a request.
        String key = vcardId.getOwnerId() + "_" + vcardId.getId();
        return cache.get(key);
    }

    /**
     * Extracts the bare version from the stored "prefix#version" form. It returns "" unless there
     * are at least two parts and the numeric prefix is 6 or more. Example: "6#12" gives "12",
     * while "5#12" and "12" give "". A non-numeric prefix makes Integer.parseInt throw
     * NumberFormatException to the caller.
     */
    private String parseVersion(String itcpversion)
    {
        String version = "";
        if (!TextUtils.isEmpty(itcpversion))
        {
            String[] split = itcpversion.split("#");
            if (split.length > 1 && 6 <= Integer.parseInt(split[0]))
            {
                version = split[1];
            }
        }
        return version;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void loadFromDatabase()
    {
        // Clearing first means entries no longer in the table do not survive the reload.
        cache.clear();
        Cursor cursor = context.getContentResolver().query(UserVcardColumns.CONTENT_URI, null, null, null, null);
        if (cursor != null)
        {
            // Any exception stops the loop silently; rows read before it stay cached and the
            // cursor is still closed below.
            try
            {
                while (cursor.moveToNext())
                {
                    long uid = cursor.getLong(cursor.getColumnIndex("uid"));
                    long pubUid = cursor.getLong(cursor.getColumnIndex("pub_uid"));

                    PuVcard vcard = new PuVcard(pubUid, uid, VcardType.PUTYPE);
                    vcard.setPubUid(pubUid);
                    vcard.setAvatarPath(cursor.getString(cursor.getColumnIndex("id")));
                    vcard.setName(cursor.getString(cursor.getColumnIndex("name")));
                    vcard.setPhotoUrl(cursor.getString(cursor.getColumnIndex("big_avator")));
                    vcard.setPhotoUrl(cursor.getString(cursor.getColumnIndex("avator")));
                    vcard.setFlag(cursor.getInt(cursor.getColumnIndex("type")));
                    // The detail class depends on the type column, so setFlag must run before this
                    // line reads getFlag back.
                    vcard.setExtensions(parseAccountInfo(vcard.getFlag(), cursor.getString(cursor.getColumnIndex("extends"))));
                    vcard.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                    // requestPublicAccount writes this column as "6#" plus the server version;
                    // parseVersion strips the prefix when the next request is built.
                    vcard.setVersion(cursor.getString(cursor.getColumnIndex("ver")));
                    // This stored fetch time drives the 24-hour staleness check in
                    // requestPublicAccount.
                    vcard.setTimestamp(cursor.getLong(cursor.getColumnIndex("timestamp")));

                    String key = pubUid + "_" + vcard.getVcardId().getId();
                    cache.put(key, vcard);
                }
            } catch (Exception e)
            {
            }

            // Reached after normal completion and after a swallowed exception alike, since the
            // catch does not rethrow.
            cursor.close();
        }
    }

    /**
     * The listener may be called twice: once at once with cached data and again when a reply
     * brings a changed version. On failure it gets a false ref with a null vcard.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void requestPublicAccount(final VcardId vcardId)
    {
        final String key = vcardId.getOwnerId() + "_" + vcardId.getId();
        final PuVcard existVcard = cache.get(key);
        // A uid change clears the throttle history, including the first call after a login.
        if (lastUid != DxContext.getInstance().getUid())
        {
            lastRequestTimes.clear();
        }
        lastUid = DxContext.getInstance().getUid();
        // With uid 0 nothing is delivered or requested, not even the cached vcard.
        if (lastUid != 0)
        {
            if (existVcard != null)
            {
                VcardRef vcardRef = new VcardRef(true, VcardType.PUTYPE, vcardId.getId());
                dialogListener.onVcardSelected(vcardRef, existVcard);
            }

            // Refresh when forced, when missing, or when the stored timestamp is more than
            // 86,400,000 ms (24 hours) old; e.g. a vcard fetched 25 hours ago refreshes and one
            // fetched 23 hours ago does not.
            if (vcardId.forced || existVcard == null || System.currentTimeMillis() - existVcard.getTimestamp() > 24 * 60 * 60 * 1000)
            {
                // Non-forced requests for the same key within 30,000 ms of the previous one are
                // only logged; Math.abs also treats a recorded time ahead of now as recent.
                if (!vcardId.forced && lastRequestTimes.containsKey(key) && Math.abs(lastRequestTimes.get(key) - System.currentTimeMillis()) < 30 * 1000)
                {
                    DxLog.logForObject(this, vcardId.getOwnerId() + "_" + vcardId.getId() + " request is ignore");
                } else
                {
                    // A missing vcard sends an empty version, so any non-empty server version
                    // differs and gets applied.
                    final String oldVersion = existVcard == null ? "" : parseVersion(existVcard.getVersion());

                    Map<String, Object> params = new HashMap<>();
                    params.put("pubId", String.valueOf(vcardId.getOwnerId()));
                    params.put("dt", String.valueOf(0));
                    params.put("ver", oldVersion);
                    params.put("uid", String.valueOf(vcardId.getId()));

                    // Recorded before queueing, so the throttle applies even if this request later
                    // fails.
                    lastRequestTimes.put(key, System.currentTimeMillis());

                    // The callbacks compare the server version with oldVersion captured at send
                    // time, not with whatever is cached when the reply arrives.
                    ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getMultiAccountUrl(), new JSONObject(params), new Response.Listener<JSONObject>()
                    {
                        @Override
                        public void onResponse(JSONObject jsonObject)
                        {
                            if (jsonObject != null)
                            {
                                try
                                {
                                    DxLog.logForObject(PublicAccountManager.this, jsonObject.toString(4));
                                    // A non-zero rescode ends silently: no cache change and no
                                    // listener call.
                                    if (jsonObject.getInt("rescode") == 0)
                                    {
                                        JSONObject object = jsonObject.getJSONObject("data");
                                        // A missing data object or ver field throws JSONException,
                                        // which reaches the failure callback below.
                                        String version = object.getString("ver");
                                        //如果当前版本号相同 则不拉取
                                        if (!TextUtils.equals(version, oldVersion))
                                        {
                                            // A changed version without a uid field is dropped
                                            // silently, with no listener call.
                                            if (!object.has("uid"))
                                                return;
                                            // values collects the row's columns alongside the
                                            // setters on vcard; fields absent from the reply are
                                            // left out of the row.
                                            ContentValues values = new ContentValues();

                                            PuVcard vcard = new PuVcard(vcardId.getOwnerId(), vcardId.getId(), VcardType.PUTYPE);
                                            vcard.setPubUid(vcardId.getOwnerId());

                                            values.put("uid", vcardId.getId());
                                            values.put("pub_uid", vcardId.getOwnerId());

                                            if (object.has("status"))
                                            {
                                                vcard.setStatus(object.getInt("status"));
                                                values.put("status", vcard.getStatus());
                                            }

                                            if (object.has("name"))
                                            {
                                                vcard.setName(object.getString("name"));
                                                values.put("name", vcard.getName());

                                            }

                                            if (object.has("id"))
                                            {
                                                vcard.setAvatarPath(object.getString("id"));
                                                values.put("id", vcard.getAvatarPath());
                                            }

                                            if (object.has("cid"))
                                            {
                                                vcard.setFlags(object.getInt("cid"));
                                                values.put("cid", vcard.getFlags());
                                            }

                                            if (object.has("ver"))
                                            {
                                                String ver = object.getString("ver");
                                                // Stored with the "6#" prefix so parseVersion, whose
                                                // minimum prefix is 6, returns the bare version next
                                                // time; e.g. server ver "12" is saved as "6#12" and
                                                // sent back as ver "12".
                                                vcard.setVersion("6#" + ver);
                                                values.put("ver", "6#" + ver);
                                            }

                                            // type is read unconditionally; if it is missing, the
                                            // JSONException goes to the failure callback before
                                            // anything reaches the cache or table.
                                            vcard.setFlag(object.getInt("type"));
                                            values.put("type", vcard.getFlag());

                                            if (object.has("avatarUrl"))
                                            {
                                                vcard.setPhotoUrl(object.getString("avatarUrl"));
                                                values.put("avator", vcard.getEmail());
                                            }

                                            if (object.has("bigAvatarUrl"))
                                            {
                                                vcard.setPhotoUrl(object.getString("bigAvatarUrl"));
                                                values.put("big_avator", object.getString("bigAvatarUrl"));
                                            }

                                            // Resets the 24-hour staleness clock for this key.
                                            vcard.setTimestamp(System.currentTimeMillis());
                                            values.put("timestamp", System.currentTimeMillis());

                                            // Must follow setFlag, because parseAccountInfo picks
                                            // the detail class from the flag.
                                            if (object.has("extend"))
                                            {
                                                vcard.setExtensions(parseAccountInfo(vcard.getFlag(), object.getString("extend")));
                                                values.put("extends", object.getString("extend"));
                                            }

                                            // Same owner_id key pattern as the request, built from
                                            // the new vcard's id.
                                            String key = vcard.getVcardId().getOwnerId() + "_" + vcard.getVcardId().getId();
                                            cache.put(key, vcard);
                                            // Runs after the cache update, so an exception from
                                            // insert leaves the new vcard cached yet sends the
                                            // failure callback.
                                            context.getContentResolver().insert(UserVcardColumns.CONTENT_URI, values);
                                            dialogListener.onVcardSelected(new VcardRef(true, VcardType.PUTYPE, vcardId.getId()), vcard);

                                        }

                                    }
                                } catch (JSONException e)
                                {
                                    // Parse failures report a false ref with a null vcard, even
                                    // when a cached vcard was already delivered above.
                                    dialogListener.onVcardSelected(new VcardRef(false, VcardType.PUTYPE, vcardId.getId()), (VcardBase) null);
                                    e.printStackTrace();
                                } catch (Exception e)
                                {
                                    dialogListener.onVcardSelected(new VcardRef(false, VcardType.PUTYPE, vcardId.getId()), (VcardBase) null);
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener()
                    {
                        @Override
                        public void onErrorResponse(VolleyError error)
                        {
                            DxLog.logForObject(PublicAccountManager.this, error.getMessage());
                            // Network errors report failure the same way; the throttle time
                            // recorded earlier still blocks non-forced retries for 30 seconds.
                            dialogListener.onVcardSelected(new VcardRef(false, VcardType.PUTYPE, vcardId.getId()), (VcardBase) null);
                        }
                    });

                    // Queued asynchronously; both callbacks run after this method has returned.
                    requestQueue.add(configRequest);
                }
            }
        }
    }

    /**
     * Flag 0 gives a VcardProfile, 1 or 2 an ExtendedVcard, and any other flag null. The outer
     * catch swallows every exception and returns whatever detail was created, with the fields set
     * so far. Callers therefore get a partly filled object rather than an error.
     */
    public AccountDetail parseAccountInfo(int flag,
                                          String extend)
    {
        AccountDetail detail = null;
        try
        {
            if (flag == 0)
            {
                VcardProfile account = new VcardProfile();
                detail = account;
                // Only flag 0 checks for a null extend, returning an empty profile; the flags 1
                // and 2 branch has no such check.
                if (extend == null)
                    return detail;
                JSONObject extendObject = new JSONObject(extend);

                if (extendObject.has("desc"))
                {
                    account.setCompany(extendObject.getString("desc"));
                }

                if (extendObject.has("access"))
                {
                    account.setLevel(extendObject.getInt("access"));
                }

                if (extendObject.has("orgId"))
                {
                    account.setName(extendObject.getString("orgId"));
                }

                if (extendObject.has("mobile"))
                {
                    account.setPhone(extendObject.getString("mobile"));
                }

                // When both mobile and mobile2 are present, the later mobile2 value is the phone
                // kept.
                if (extendObject.has("mobile2"))
                {
                    account.setPhone(extendObject.getString("mobile2"));
                }

                if (extendObject.has("org"))
                {
                    account.setEmail(extendObject.getString("org"));
                }

                if (extendObject.has("position"))
                {
                    account.setUrl(extendObject.getString("position"));
                }

                if (extendObject.has("passport"))
                {
                    account.setTitle(extendObject.getString("passport"));
                }

                if (extendObject.has("extension"))
                {
                    account.setAddress(extendObject.getString("extension"));
                }

                if (extendObject.has("gender"))
                {
                    account.setAge(extendObject.getInt("gender"));
                }

                if (extendObject.has("addr"))
                {
                    account.setRemark(extendObject.getString("addr"));
                }

            } else if (flag == 1 || flag == 2)
            {

                ExtendedVcard account = new ExtendedVcard();
                detail = account;
                JSONObject extendObject = new JSONObject(extend);
                if (extendObject.has("addr"))
                {
                    // This inner catch confines a bad addr array to losing the items, and pois
                    // parsing still runs. An error part-way through the loop skips setItems, so no
                    // items are kept at all.
                    try
                    {
                        JSONArray addrArray = extendObject.getJSONArray("addr");
                        ArrayList<VcardItem> addrList = new ArrayList<VcardItem>();
                        if (addrArray != null)
                        {
                            for (int i = 0; i < addrArray.length(); i++)
                            {
                                JSONObject addrObject = addrArray.getJSONObject(i);
                                VcardItem address = new VcardItem();
                                address.value = addrObject.getString("name");
                                address.key = addrObject.getString("value");
                                // Entries with an empty name or value are dropped.
                                if (!TextUtils.isEmpty(address.value) && !TextUtils.isEmpty(address.key))
                                    addrList.add(address);
                            }
                        }
                        account.setItems(addrList);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

                // Each poi object becomes a field whose attributes are its non-empty key/value
                // pairs, labelled with its name.
                if (extendObject.has("pois"))
                {
                    try
                    {
                        JSONArray addrArray = extendObject.getJSONArray("pois");
                        ArrayList<VcardField> poiList = new ArrayList<VcardField>();
                        for (int i = 0; i < addrArray.length(); i++)
                        {
                            JSONObject poiObject = addrArray.getJSONObject(i);
                            Iterator<String> it = poiObject.keys();
                            VcardField poi = new VcardField();
                            HashMap<String, String> attributes = new HashMap<String, String>();
                            while (it.hasNext())
                            {
                                String key = it.next();
                                String value = poiObject.getString(key);
                                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
                                    attributes.put(key, value);
                            }
                            // Only pois with non-empty name and url survive, since empty values
                            // never entered attributes.
                            if (attributes.containsKey("name") && attributes.containsKey("url"))
                            {
                                poi.attributes = attributes;
                                poi.label = attributes.get("name");
                                poiList.add(poi);
                            }
                        }
                        // As with addr, an error inside the loop skips this call, leaving no
                        // fields.
                        account.setFields(poiList);
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }

            }
        } catch (Exception e)
        {
        }
        return detail;
    }
}
