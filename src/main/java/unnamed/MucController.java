/*
 * Connects group-chat requests to the chat SDK. Request objects arrive at @Subscribe methods,
 * which either call sdkManager directly or, for remote member adds and QR codes, send JSON
 * requests through requestQueue and post a result from the response listener. The constructor
 * registers this object as the SDK's group and member listener, so SDK callbacks land in the
 * overridden on* methods, which turn each code into a result object posted on mainBus.
 * getParticipantList and onMemberList also write per-group member counts into memberCounts, which
 * getMemberCount reads.
 */
package unnamed;

import com.sankuai.xmpp.R;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;

import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns group request events into SDK calls, and turns SDK callbacks into result objects posted on
 * mainBus.
 */
@Singleton
public class MucController extends ApiParamsController
        implements GroupMemberListener, GroupEventListener {

    /**
     * Filled by getParticipantList and onMemberList; a group never seen reads as 0 in getMemberCount.
     */
    private Map<Long, Integer> memberCounts = new ConcurrentHashMap<>();

    @Inject
    public MucController(final Context context,
                         final MainThreadEventBus mainThreadEventBus,
                         AsyncEventBus asyncEventBus,
                         SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        // Registering this instance is what routes the SDK group callbacks below to this
        // controller; without it only the HTTP paths and getParticipantList would post anything.
        sdkManager.setGroupEventListener(this);
        sdkManager.setGroupMemberListener(this);
    }

    /**
     * Only starts the SDK fetch; this method posts nothing itself.
     */
    @Subscribe
    public void fetchParticipantList(FetchParticipantListRequest req) {
        sdkManager.fetchGroupMembers(req.groupId);
    }

    /**
     * Reads the SDK's current list synchronously and posts exactly one ParticipantListResult per
     * call.
     */
    @Subscribe
    public void getParticipantList(GetParticipantListRequest req) {
        List<ChatMember> memberList = sdkManager.getGroupMembers(req.groupId);
        final long myUid = DxContext.getInstance().getUid();

        // the list is only handed out while the current user is one of its members
        boolean isInList = false;
        // Looks for a member whose joinTs equals myUid; a null list leaves isInList false, so the
        // posted members are null.
        if (memberList != null) {
            for (ChatMember m: memberList) {
                if (m.joinTs == myUid) {
                    isInList = true;
                    break;
                }
            }
        }

        if (isInList) {
            ParticipantListResult result = new ParticipantListResult();
            result.groupId = req.groupId;
            result.members = memberList;
            mainBus.post(result);
        } else {
            ParticipantListResult result = new ParticipantListResult();
            result.groupId = req.groupId;
            result.members = null;
            mainBus.post(result);
        }
        // The count is cached whether or not a match was found; for example, 5 listed members
        // caches 5 even when members was posted as null, and a null list caches 0.
        memberCounts.put(req.groupId, memberList != null ? memberList.size() : 0);
    }

    /**
     * Reads only the cache and never asks the SDK, so the count is as old as the last list seen.
     */
    public int getMemberCount(long groupId){
        return memberCounts.containsKey(groupId)? memberCounts.get(groupId):0;
    }

    @Subscribe
    public void createRoom(CreateRoomRequest req) {
        sdkManager.createGroup(req.memberIds);
    }

    /**
     * useRemote sends the HTTP join request built from groupId and clientTimestamp; otherwise
     * memberIds go straight to the SDK.
     */
    @Subscribe
    public void addParticipant(ParticipantAddRequest req) {
        if (req.useRemote) {
            sendAddParticipant(req);
        } else {
            sdkManager.addGroupMembers(req.groupId, req.memberIds);
        }
    }

    /**
     * Posts one AddParticipantResult for every response the listener receives. A null or
     * unparsable body, a non-zero rescode and a data.status other than 1 all give ERROR. A
     * transport failure reaches only the error listener, which logs and posts nothing.
     */
    private void sendAddParticipant(final ParticipantAddRequest req) {
        // The raw map becomes the JSON body: guid is the group id as decimal text and cts is the
        // request's clientTimestamp string.
        Map map = new HashMap();
        map.put("guid", String.valueOf(req.groupId));
        map.put("cts", req.clientTimestamp);
        ConfigRequest addParticipantRequest = new ConfigRequest(AppApiUrls.getQrCodeRoomJoinUrl(),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The null case posts and returns before the try, so the finally block
                        // below only runs for non-null responses.
                        if (response == null) {
                            AddParticipantResult result = new AddParticipantResult();
                            result.status = ResultStatus.ERROR;
                            result.groupId = req.groupId;
                            mainBus.post(result);
                            return;
                        }
                        boolean success = false;
                        try {
                            DxLog.logForObject(MucController.this, response.toString(4));
                            // This return still passes through finally, so a non-zero rescode
                            // posts ERROR with success still false.
                            if (response.getInt("rescode") != 0) {
                                return;
                            }
                            JSONObject data = response.getJSONObject("data");
                            int result = data.getInt("status");
                            // Only status 1 counts as success; for example, rescode 0 with
                            // data.status 2 posts ERROR.
                            success = result == 1;
                        } catch (JSONException e) {
                            success = false;
                            e.printStackTrace();
                        } catch (Exception e) {
                            success = false;
                            e.printStackTrace();
                        } finally {
                            // Runs on every exit from the try, including the early return and both
                            // catches, so each non-null response yields exactly one result.
                            AddParticipantResult result = new AddParticipantResult();
                            result.status = success ? ResultStatus.SUCCESS : ResultStatus.ERROR;
                            result.groupId = req.groupId;
                            mainBus.post(result);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null)
                    DxLog.logForObject(MucController.this, error.getMessage());
            }
        });
        requestQueue.add(addParticipantRequest);

    }

    /**
     * Asks the server for a group QR code and posts one QrCodeResult per response; SUCCESS needs
     * rescode 0 and a data object holding url.
     */
    @Subscribe
    public void createQRcode(QrCodeRequest req) {
        Map map = new HashMap();
        map.put("guid", String.valueOf(req.groupId));

        ConfigRequest qrCodeRequest = new ConfigRequest(AppApiUrls.getQrCodeRoomCreateUrl(),
                new JSONObject(map),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean success = false;
                        if (response == null) {

                            QrCodeResult result = new QrCodeResult();
                            // success is still false here, so this branch always posts ERROR.
                            result.status = success? ResultStatus.SUCCESS: ResultStatus.ERROR;
                            result.qrCodeUrl = null;
                            result.groupId = req.groupId;
                            mainBus.post(result);
                            return;
                        }

                        String url = null;
                        try {
                            DxLog.logForObject(MucController.this, response.toString(4));
                            if (response.getInt("rescode") != 0) {
                                // As in sendAddParticipant, this return passes through finally,
                                // which posts ERROR because url is still null.
                                return;
                            }
                            JSONObject data = response.getJSONObject("data");
                            if (data.has("url")) {
                                url = data.getString("url");
                            } else {
                                url = null;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            QrCodeResult result = new QrCodeResult();
                            // Status depends only on url: rescode 0 with data lacking url, or a
                            // failing getString, leaves url null and gives ERROR.
                            result.status = url == null? ResultStatus.ERROR: ResultStatus.SUCCESS;
                            result.qrCodeUrl = url;
                            result.groupId = req.groupId;
                            mainBus.post(result);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; no QrCodeResult is posted for them.
                if (error != null) {
                    DxLog.logForObject(MucController.this, error.getMessage());
                }
            }
        });
        requestQueue.add(qrCodeRequest);
    }

    /**
     * From here through queryRoomLimits, each subscriber only forwards the request fields to
     * sdkManager and posts nothing itself.
     */
    @Subscribe
    public void deleteParticipant(DeleteParticipantRequest req) {
        sdkManager.removeGroupMembers(req.groupId, req.memberIds);
    }

    @Subscribe
    public void destroyRoom(DestroyRoomRequest req) {
        sdkManager.destroyGroup(req.groupId);
    }


    @Subscribe
    public void leaveRoom(LeaveRoomRequest req) {
        sdkManager.exitGroup(req.groupId);
    }

    @Subscribe
    public void hideRoom(HideRoomRequest req) {
        sdkManager.removeGroupFromList(req.groupId);
    }

    @Subscribe
    public void saveRoom(SaveRoomRequest req) {
        sdkManager.addGroupToList(req.groupId);
    }

    @Subscribe
    public void modifyRoomName(ModifyRoomNameRequest req) {
        sdkManager.setGroupName(req.groupId, req.name);
    }

    @Subscribe
    public void modifyRoomDescription(ModifyRoomDescriptionRequest req) {
        // The description text is sent as the group bulletin.
        sdkManager.setGroupBulletin(req.groupId, req.description);
    }

    @Subscribe
    public void modifyRoomLimits(ModifyRoomLimitsRequest req) {
        // limitKey names the setting and enabled is its new value.
        sdkManager.setGroupSetting(req.groupId, req.limitKey, req.enabled);
    }

    @Subscribe
    public void transferManager(TransferManagerRequest req) {
        sdkManager.setRoomOwner(req.groupId, req.newManagerId);
    }

    @Subscribe
    public void queryRoomLimits(QueryRoomLimitsRequest req) {
        sdkManager.fetchGroupPermits(req.groupId);
    }

    /**
     * Maps the SDK code to a status: 0 to SUCESS, 4 to GROUP_DISSOLVE, 10 to REMOVED and any other
     * code to ERROR. Every case posts except code 0 with a null or empty list, which only logs.
     */
    @Override
    public void onMemberList(final int code, final long groupId,
                          final ArrayList<ChatMember> members) {
        MucMemberQueryResult result = new MucMemberQueryResult();
        result.members = members;
        result.groupId = groupId;

        if (code == 0) {
            result.status = MucMemberQueryStatus.SUCESS;
            if (members != null && members.size() > 0) {
                mainBus.post(result);
            } else {
                DxLog.logForObject("mucController", "queryMucMember is  null");
            }
        } else if (code == 4) {
            result.status = MucMemberQueryStatus.GROUP_DISSOLVE;
            mainBus.post(result);
        } else if (code == 10) {
            result.status = MucMemberQueryStatus.REMOVED;
            mainBus.post(result);
        } else {
            result.status = MucMemberQueryStatus.ERROR;
            mainBus.post(result);
        }

        // Every code except 1 overwrites the cached count; for example, code 4 with null members
        // caches 0, while code 1 keeps the old count even though ERROR was posted.
        if(code != 1){
            memberCounts.put(groupId, members != null ? members.size() : 0);
        }
    }

    /**
     * Posts a DestroyRoomResult; any code except 1, for example 4, is reported as SUCCESS.
     */
    @Override
    public void onGroupCreated(int code, long gid) {
        DestroyRoomResult result = new DestroyRoomResult();
        result.groupId = gid;
        if (code == 1) {
            result.status = ResultStatus.ERROR;
        } else {
            result.status = ResultStatus.SUCCESS;
        }
        mainBus.post(result);
    }

    @Override
    public void onMembersAdded(int code, long gid) {
        AddParticipantResult result = new AddParticipantResult();
        result.groupId = gid;
        // Same rule as onGroupCreated: only code 1 gives ERROR.
        if (code == 1) {
            result.status = ResultStatus.ERROR;
        } else {
            result.status = ResultStatus.SUCCESS;
        }
        mainBus.post(result);
    }

    @Override
    public void onMembersRemoved(int code, long gid) {
        DeleteParticipantResult result = new DeleteParticipantResult();
        result.groupId = gid;
        // Same rule as onGroupCreated: only code 1 gives ERROR.
        if (code == 1) {
            result.status = ResultStatus.ERROR;
        } else {
            result.status = ResultStatus.SUCCESS;
        }
        mainBus.post(result);
    }

    /**
     * From here on, the status callbacks use the stricter rule: only code 0 gives SUCCESS and
     * every other code gives ERROR.
     */
    @Override
    public void onGroupRemovedFromList(int code, long gid) {
        HideRoomResult result = new HideRoomResult();
        result.groupId = gid;
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        mainBus.post(result);
    }

    /**
     * This callback is the one that posts ModifyRoomNameResult.
     */
    @Override
    public void onMemberAdded(int code, long gid) {
        ModifyRoomNameResult result = new ModifyRoomNameResult();
        result.groupId = gid;
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        mainBus.post(result);
    }

    @Override
    public void onGroupAddedToList(int code, long gid) {
        SaveRoomResult result = new SaveRoomResult();
        result.groupId = gid;
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        mainBus.post(result);
    }

    @Override
    public void onGroupExited(int code, long gid) {
        LeaveRoomResult result = new LeaveRoomResult();
        result.groupId = gid;
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        mainBus.post(result);
    }

    @Override
    public void onGroupNameChanged(int code, long gid) {
        // Both branches build the same SaveRoomNameResult; only the status differs.
        if (code == 0) {
            SaveRoomNameResult result = new SaveRoomNameResult();
            result.status = ResultStatus.SUCCESS;
            result.groupId = gid;
            mainBus.post(result);
        } else {
            SaveRoomNameResult result = new SaveRoomNameResult();
            result.status = ResultStatus.ERROR;
            result.groupId = gid;
            mainBus.post(result);
        }
    }

    @Override
    public void onGroupDescriptionChanged(int code, long gid) {
        if (code == 0) {
            ModifyRoomDescriptionResult result = new ModifyRoomDescriptionResult();
            result.status = ResultStatus.SUCCESS;
            result.groupId = gid;
            mainBus.post(result);
        } else {
            ModifyRoomDescriptionResult result = new ModifyRoomDescriptionResult();
            result.status = ResultStatus.ERROR;
            result.groupId = gid;
            mainBus.post(result);
        }
    }

    /**
     * The manager transfer: the IM client reports it with the new manager's uid, which the relay
     * drops.
     */
    @Override
    public void onManagerTransferred(int code, long gid) {
        TransferManagerResult result = new TransferManagerResult();
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        result.groupId = gid;
        mainBus.post(result);

    }

    @Override
    public void onSettingsLoaded(int code, long gid,
                                  HashMap<String, Boolean> settings) {
        // A non-zero code, a null map or an empty map posts nothing, so no RoomLimitsResult
        // reaches listeners for those cases.
        if (code == 0 && settings != null
                && settings.size() > 0) {
            RoomLimitsResult result = new RoomLimitsResult();
            result.groupId = gid;
            result.limits = settings;
            mainBus.post(result);
        }
    }

    @Override
    public void onSettingChanged(int code, long gid, String k, Boolean v) {
        // k is copied into value and v into enabled; because v is unboxed into a boolean field, a
        // null v throws NullPointerException and nothing is posted.
        ModifyRoomLimitsResult result = new ModifyRoomLimitsResult();
        result.value = k;
        result.enabled = v;
        result.groupId = gid;
        if (code == 0) {
            result.status = ResultStatus.SUCCESS;
        } else {
            result.status = ResultStatus.ERROR;
        }
        mainBus.post(result);
    }

    @Override
    public void onKicked(long gid) {
        // This goes to eventBus, not mainBus like the results above.
        eventBus.post(new VcardId(gid, VcardType.GTYPE, true));
    }

    /**
     * Synchronous read from sdkManager that posts nothing, unlike queryRoomLimits, which only
     * starts a fetch.
     */
    public HashMap<String, Boolean> getRoomLimits(long groupId) { // 群设置
        return sdkManager.getGroupSettings(groupId);
    }

    /**
     * Clears the chat controller's group list when a CorpUnbindEvent arrives; memberCounts is left
     * unchanged.
     */
    @Subscribe
    public void onCropUnBind(CorpUnbindEvent event) {
        sdkManager.getChatController().clearGroupList();
    }
}
