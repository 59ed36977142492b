/*
 * Handles vcard lookups, requests and profile edits for the signed-in user. Reads go through
 * findContact, while requests are posted as VcardId events and dispatched in onPostVcard. Answers
 * come back through the VcardListener callbacks, which publish events on mainBus and fill
 * vcardCache. Authentication clears the cache and starts a database load of public accounts and a
 * fetch of the user's info.
 */
package unnamed;

import com.google.inject.Inject;

import com.google.inject.Singleton;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Keeps a cache of vcards and sends each lookup or request to one of two sources: PUTYPE ids go to
 * vcardSyncer, all other types go to sdkManager.
 */
@Singleton
public class VcardManager extends ApiParamsController implements VcardListener {
    Handler handler = new Handler();
    private PublicAccountManager vcardSyncer;

    private final ClearableLruCache<VcardId, VcardBase> vcardCache;

    private final MobileSettingsManager contactStore;


    @Inject
    public VcardManager(Context context, MainThreadEventBus eventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager, MobileSettingsManager contactStore) {
        super(context, eventBus, asyncEventBus, sdkManager);

        // Makes this object sdkManager's contact listener, so the VcardListener callbacks below
        // receive sdk results.
        sdkManager.setContactListener(this);
        this.contactStore = contactStore;

        vcardSyncer = new PublicAccountManager(context, this, super.requestQueue);

        // The capacity argument is 300 * 1024 = 307200; how entries count against it is up to
        // ClearableLruCache.
        vcardCache = new ClearableLruCache<VcardId, VcardBase>(300 * 1024);
    }

    //请求信息
    @Override
    public void onAuthenticateSuccess() {
        // Evicting here drops every entry cached before this authentication. The two events then
        // start onLocalPuVcard and fetchLeaderUIdAndFeedbackUId.
        super.onAuthenticateSuccess();
        vcardCache.evictAll();

        eventBus.post(new LocalVcardEvent());
        eventBus.post(new VcardFetchEvent());
    }

    @Subscribe
    public void onLocalPuVcard(LocalVcardEvent event) {
        vcardSyncer.loadFromDatabase();
    }

    /**
     * 根据id获取名称
     */
    public String getDisplayName(VcardId id) {
        // A miss only posts an asynchronous request, so this call still returns the fallback. An
        // empty name falls back to the group label for GTYPE or to the numeric id otherwise; for
        // example, a UTYPE id 42 with no name yields "42".
        VcardBase vcard = getContact(id);
        String name = null;
        if (vcard != null) {
            name = vcard.getName();
        } else {
            requestVcard(id);
        }
        if (TextUtils.isEmpty(name)) {
            if (id.getVcardType() == VcardType.GTYPE) {
                name = "群组";
            } else {
                name = String.valueOf(id.getId());
            }
        }
        return name;
    }

    /**
     * Same fallback as getDisplayName but sends no request, and a null vcard returns null instead
     * of a fallback.
     */
    public String getDisplayNameOf(VcardBase vcard) {
        String name = null;
        if (vcard != null) {
            name = vcard.getName();
            if (TextUtils.isEmpty(name)) {
                if (vcard.getVcardId().getVcardType() == VcardType.GTYPE) {
                    name = "群组";
                } else {
                    name = String.valueOf(vcard.getVcardId().getId());
                }
            }
        }
        return name;
    }

    // 根据会话类型判断联系人类型
    public static VcardType toContactType(ChatType chatType, int digitalPu) {
        // chat maps to UTYPE and groupchat to GTYPE. Any other non-null type becomes PUTYPE only
        // when digitalPu is exactly 1, and PSTYPE for any other value such as 0 or 2.
        if (chatType == null) {
            return null;
        } else if (chatType == ChatType.chat) {
            return VcardType.UTYPE;
        } else if (chatType == ChatType.groupchat) {
            return VcardType.GTYPE;
        } else {
            if (digitalPu == 1) {
                return VcardType.PUTYPE;
            } else {
                return VcardType.PSTYPE;
            }
        }
    }

    public VcardBase getCachedContact(VcardId vcardId) {
        return vcardCache.get(vcardId);
    }

    /**
     * 根据VcardId取名片
     */
    public VcardBase findContact(VcardId vcardId, boolean fromRemote) {
        // The cache is checked first only when fromRemote is true. On a miss, or when fromRemote
        // is false, the lookup goes straight to the source for the type. Nothing is written to the
        // cache here.
        VcardBase vcard = null;
        if (fromRemote) {
            vcard = getCachedContact(vcardId);
        }
        if (vcard == null) {
            if (vcardId.getVcardType() == VcardType.PUTYPE) {
                vcard = vcardSyncer.getPublicAccount(vcardId);
            } else {
                vcard = sdkManager.getContactInfo(vcardId);
            }
        }

        return vcard;
    }

    /**
     * 根据VcardId取名片
     */
    public VcardBase getContact(VcardId vcardId) {
        // Passes false, so this path always skips the cache.
        return findContact(vcardId, false);

    }

    public void requestVcard(VcardId vcardId) {
        // Posting the id lets onPostVcard, which subscribes to VcardId, pick it up instead of
        // fetching in the caller.
        eventBus.post(vcardId);
    }

    //获取信息
    @Subscribe
    public void onPostVcard(VcardId vcardId) {
        if (vcardId.getVcardType() == VcardType.PUTYPE) {
            vcardSyncer.requestPublicAccount(vcardId);
        } else {
            sdkManager.handleContactAction(vcardId);
        }
    }

    //获取信息后返回
    @Override
    public void onVcardSelected(VcardRef ref, VcardBase vcard) {
        // Only forced refs count as success: they broadcast VcardSaved, sync the user's own
        // details, then cache the vcard. Other refs are only logged and never cached.
        if (ref.forced) {
            VcardSaved event = new VcardSaved();
            event.info = vcard;
            mainBus.post(event);

            // Only the user's own vcard with a non-empty name pushes that name to the sdk and
            // stores it as the secondary id.
            if (vcard.getVcardId().getId() == DxContext.getInstance().getUid() && !TextUtils.isEmpty(vcard.getName())) {
                sdkManager.updateName(vcard.getName());
                DxContext.getInstance().setSecondaryId(vcard.getName());
            }

            // A last session id of -1 is filled from the own vcard's create time. The cast
            // requires that vcard to be a UserVcard.
            if (DxContext.getInstance().getLastSessionId() == -1 && vcard.getVcardId().getId() == DxContext.getInstance().getUid()) {
                DxContext.getInstance().setLastSessionId(((UserVcard) vcard).getCreateTime());
            }

            if (DxContext.getInstance().getLoginName() == null && vcard.getVcardId().getId() == DxContext.getInstance().getUid()) {
                DxContext.getInstance().setUserName(vcard.getSubtitle());
            }

            vcardCache.put(vcard.getVcardId(), vcard);
        } else {
            DxLog.logForObject(this, "vcard request fail type=" + ref.vcardType.toString() + "  id=" + ref.id);
        }
    }

    @Override
    public void onMapSelected(VcardRef ref, Map<String, Object> args) {
        // A forced ref re-reads the own UTYPE vcard from its source, posts it as VcardLoaded even
        // if null, caches it when present and reports SUCCESS with no vcard attached. Any other
        // ref posts only ERROR.
        VcardUpdateType vcardUpdateType = resolveUpdateType(args);
        VcardResult result;
        if (ref.forced) {
            VcardBase vcard = this.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
            VcardLoaded vcardLoaded = new VcardLoaded();
            vcardLoaded.info = vcard;
            mainBus.post(vcardLoaded);

            if (null != vcard) {
                vcardCache.put(vcard.getVcardId(), vcard);
            }
            result = new VcardResult(ResultStatus.SUCCESS, vcardUpdateType, null);
        } else {
            result = new VcardResult(ResultStatus.ERROR, vcardUpdateType, null);
        }
        mainBus.post(result);
    }

    @Override
    public void onMapCancelled(VcardRef ref, Map<String, Object> args) {
        // Like onMapSelected, but it posts no VcardLoaded and puts the reloaded own vcard,
        // possibly null, into the SUCCESS result.
        VcardUpdateType vcardUpdateType = resolveUpdateType(args);
        VcardResult result;
        if (ref.forced) {
            VcardBase v = this.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));

            if (null != v) {
                vcardCache.put(v.getVcardId(), v);
            }
            result = new VcardResult(ResultStatus.SUCCESS, vcardUpdateType, v);
        } else {
            result = new VcardResult(ResultStatus.ERROR, vcardUpdateType, null);
        }
        mainBus.post(result);
    }

    private VcardUpdateType resolveUpdateType(Map<String, Object> args) {
        // Keys are checked in a fixed order and the first match wins, so args holding both desc
        // and avatar yield DESCRIPTION. With none of the six keys the type stays null.
        VcardUpdateType vcardUpdateType = null;
        if (args.containsKey("desc")) {
            vcardUpdateType = VcardUpdateType.DESCRIPTION;
        } else if (args.containsKey("extension")) {
            vcardUpdateType = VcardUpdateType.EXTENSION;
        } else if (args.containsKey("mobile2")) {
            vcardUpdateType = VcardUpdateType.PHONE;
        } else if (args.containsKey("access")) {
            vcardUpdateType = VcardUpdateType.MOBILEACCESS;
        } else if (args.containsKey("position")) {
            vcardUpdateType = VcardUpdateType.POSITION;
        } else if (args.containsKey("avatar")) {
            vcardUpdateType = VcardUpdateType.AVATAR;
        }
        return vcardUpdateType;
    }

    // 保存跟新后的信息
    @Subscribe
    public void onVCardSetRequest(VcardUpdate evt) {
        // The cast requires evt.info to be a UserVcard; any other type throws ClassCastException
        // before the switch.
        UserVcard vcard = (UserVcard) evt.info;
        // Five types send a one-key map to updateProfile under the key resolveUpdateType checks;
        // AVATAR calls setSign instead. A null updateType throws NullPointerException here.
        switch (evt.updateType) {
            case AVATAR:
                sdkManager.setSign(vcard.getPhone());
                break;
            case PHONE: {
                Map<String, Object> m = new HashMap<>();
                m.put("mobile2", vcard.getJobTitle());
                sdkManager.updateProfile(m);
                break;
            }
            case DESCRIPTION: {
                Map<String, Object> m = new HashMap<>();
                m.put("desc", vcard.getAddress());
                sdkManager.updateProfile(m);
                break;
            }
            case EXTENSION: {
                Map<String, Object> m = new HashMap<>();
                m.put("extension", vcard.getExtension());
                sdkManager.updateProfile(m);
                break;
            }
            case MOBILEACCESS: {
                Map<String, Object> m = new HashMap<>();
                // The level int is sent as its decimal string, so 3 becomes "3".
                m.put("access", String.valueOf(vcard.getLevel()));
                sdkManager.updateProfile(m);
                break;
            }
            case POSITION: {
                Map<String, Object> m = new HashMap<>();
                m.put("position", vcard.getOrgId());
                sdkManager.updateProfile(m);
                break;
            }
        }
    }

    @Subscribe
    public void fetchLeaderUIdAndFeedbackUId(VcardFetchEvent event) {
        // Asks the my-info URL with no params; only a rescode of 0 leads into the data object.
        ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getMyInfoUrl(), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject obj) {
                // A missing rescode or data object, or a non-numeric id, throws and is only
                // printed, so nothing is written.
                try {
                    if (obj != null && obj.getInt("rescode") == 0) {
                        obj = obj.getJSONObject("data");
                        long leader_uid = -1;
                        // feedbackUid defaults to -1, so a data object without it stores -1.
                        long feedback_uid = -1;
                        if (obj.has("leaderUid")) {
                            leader_uid = obj.getLong("leaderUid");
                        }
                        if (obj.has("feedbackUid")) {
                            feedback_uid = obj.getLong("feedbackUid");
                        }
                        preferences.edit().putLong("feedbackUid", feedback_uid).commit();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // Network errors are ignored, which leaves the stored feedbackUid unchanged.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(configRequest);
    }

    @Subscribe
    public void onCropBind(CorpBindEvent cropBindEvent){
        // Binding and unbinding both re-request the user's own UTYPE vcard, with the extra true
        // flag, through requestVcard.
        requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE, true));
    }

    @Subscribe
    public void onCropUnBind(CorpUnbindEvent cropUnbindEvent){
        requestVcard(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE, true));
    }
}
