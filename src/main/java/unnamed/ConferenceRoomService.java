/*
 * Turns room-booking, room-borrowing and building-list requests arriving as @Subscribe events into
 * JSON POSTs on the inherited requestQueue, and answers each one by posting a typed result event
 * on mainBus. Every handler follows the same path: copy request fields into a parameter map, wrap
 * it in a ConfigRequest with a success listener and an error listener, then queue it. The
 * listeners either deserialize the top-level "data" field with Gson and copy "rescode", or read
 * "data.code", where 200 means success. The building list is the only shared state: it is cached
 * in preferences together with its version and fetch time, so a fresh cache can spare the network
 * call.
 */
package unnamed;

import com.google.inject.Inject;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.inject.Singleton;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@Singleton
public class ConferenceRoomService extends ApiParamsController {
    /**
     * These hold the three preference keys "building_list", "building_version" and
     * "query_building_time", but fetchBuildingList spells out the same literals itself, so
     * changing these fields alone would not move the stored data.
     */
    public final String buildingListKey;
    public final String buildingVersionKey;
    public final String queryBuildingTimeKey;

    /**
     * Guice builds this through constructor injection and hands the two buses and the SDK manager
     * to ApiParamsController, from which mainBus, context and requestQueue are used below.
     */
    @Inject
    public ConferenceRoomService(Context context, final MainThreadEventBus mainThreadEventBus, AsyncEventBus asyncEventBus, SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        this.buildingListKey = "building_list";
        this.buildingVersionKey = "building_version";
        this.queryBuildingTimeKey = "query_building_time";
        Context ctx = this.context;
    }

    /**
     * Sends roomId from holder.id and date from holder.name, then posts a RoomStatusDayResponse
     * built from the response's "data" string plus the top-level "rescode". A null response posts
     * nothing, so a subscriber waiting on this request gets no event in that case.
     */
    @Subscribe
    public void queryRoomStatus(final QueryRoomStatusRequest holder) {
        Map<String,Object> params = new HashMap<>();
        params.put("roomId", holder.id);
        params.put("date", holder.name);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomStatusUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        // optString yields "" when "data" is absent, Gson turns "" into null, and
                        // the next line then throws a NullPointerException that the catch turns
                        // into an empty RoomStatusDayResponse.
                        String dataResult = response.optString("data");
                        RoomStatusDayResponse result = gson.fromJson(dataResult, RoomStatusDayResponse.class);
                        // getInt throws when "rescode" is missing or not numeric, which also lands
                        // in the catch below.
                        result.rescode = response.getInt("rescode");
                        mainBus.post(result);
                    } catch (Exception e) {
                        // The failure event is a bare RoomStatusDayResponse with only its default
                        // field values, so subscribers must tell it from a real result by those
                        // fields and not by its type.
                        mainBus.post(new RoomStatusDayResponse());
                        e.printStackTrace();
                        DxLog.logForObject(this,"解析会议室状态查询数据失败，message=="+e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainBus.post(new RoomStatusDayResponse());
                DxLog.logForObject(this,"请求会议室接口失败");
            }
        });
        // Queuing is the last step: the listeners above run later, once the queue delivers a
        // response or an error, and the method returns at once.
        this.requestQueue.add(request);
    }

    /**
     * Seizes a room with the same parameter set as bookRoom but against the seize URL, and posts a
     * BookEntryResult marked with isSeize true.
     */
    @Subscribe
    public void seizeRoom(final SeizeRoomRequest seizeRequest) {
        Map<String,Object> params = new HashMap<>();
        // split("@")[0] keeps the part before the first '@', so "u123@host" is sent as "u123", and
        // an id with no '@' is sent whole.
        params.put("userId", seizeRequest.userId.split("@")[0]);
        params.put("roomId", seizeRequest.roomId);
        params.put("startTime", seizeRequest.startTime);
        params.put("endTime", seizeRequest.endTime);
        params.put("title", seizeRequest.title);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomSeizeUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        String dataResult = response.optString("data");
                        BookEntryResult result = gson.fromJson(dataResult, BookEntryResult.class);
                        result.rescode = response.getInt("rescode");
                        // bookRoom posts the same BookEntryResult type with isSeize false, and
                        // this flag is the only thing that tells the two outcomes apart on the
                        // bus.
                        result.isSeize = true;
                        mainBus.post(result);
                    } catch (Exception e) {
                        mainBus.post(new BookEntryResult());
                        e.printStackTrace();
                        DxLog.logForObject(this,"解析抢订会议室失败，message=="+e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainBus.post(new BookEntryResult());
                DxLog.logForObject(this,"请求抢订会议室失败");
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Books a room using the book URL. It parses the reply like seizeRoom does, but marks the
     * result with isSeize false.
     */
    @Subscribe
    public void bookRoom(final BookRoomRequest bookRequest) {
        Map<String,Object> params = new HashMap<>();
        params.put("userId", bookRequest.userId.split("@")[0]);
        params.put("roomId", bookRequest.roomId);
        params.put("startTime", bookRequest.startTime);
        params.put("endTime", bookRequest.endTime);
        params.put("title", bookRequest.title);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomBookUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        String dataResult = response.optString("data");
                        BookEntryResult result = gson.fromJson(dataResult, BookEntryResult.class);
                        result.rescode = response.getInt("rescode");
                        result.isSeize = false;
                        mainBus.post(result);
                    } catch (Exception e) {
                        mainBus.post(new BookEntryResult());
                        e.printStackTrace();
                        DxLog.logForObject(this,"解析预定会议室失败，message=="+e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainBus.post(new BookEntryResult());
                DxLog.logForObject(this,"请求预定会议室失败");
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Cancels a borrow record. The request's numeric code is sent as borrowId and the part of
     * message before '@' is sent as userId. Unlike the Gson-based handlers, every path posts a
     * CancelBorrowResult, including a null response, because the null case throws inside the try
     * and reaches the catch.
     */
    @Subscribe
    public void cancelBorrowConferenceRoom(final CancelBorrowRequest borrowInfo) {
        // Do return borrow conference room.
        // Map params
        // - borrowId
        // - userId
        HashMap<String, Object> params = new HashMap<String, Object>();
        // String.valueOf sends the id as text, for example 42 becomes "42".
        params.put("borrowId", String.valueOf(borrowInfo.code));
        params.put("userId", borrowInfo.message.split("@")[0]);
        DxLog.logForObject(this, "cancelBorrowConferenceRoom_" + params);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomBorrowCancelUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                CancelBorrowResult result;
                try {
                    DxLog.logForObject(ConferenceRoomService.this, "cancelBorrowConferenceRoom_" + jsonObject);
                    // getJSONObject and getInt throw when "data" or "code" is missing, so a
                    // malformed body takes the catch path and posts ERROR without a message.
                    final JSONObject data = jsonObject.getJSONObject("data");
                    final int code = data.getInt("code");
                    if (code == 200) {
                        result = new CancelBorrowResult();
                        result.status = ResultStatus.SUCCESS;
                        // On success only borrowId is filled in, read back from the server reply
                        // rather than copied from the request, so a subscriber can match it to the
                        // row it asked to cancel.
                        result.borrowId = data.getInt("borrowId");
                        mainBus.post(result);
                    } else {
                        result = new CancelBorrowResult();
                        result.status = ResultStatus.ERROR;
                        // If "message" is absent, getString throws before the post, and the catch
                        // posts a second-form ERROR result with message unset instead.
                        result.message = data.getString("message");
                        mainBus.post(result);
                    }
                } catch (Exception ex) {
                    result = new CancelBorrowResult();
                    result.status = ResultStatus.ERROR;
                    mainBus.post(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                CancelBorrowResult result = new CancelBorrowResult();
                result.status = ResultStatus.ERROR;
                mainBus.post(result);
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Sends a borrow request built from a ScheduleItem and posts a BorrowRoomResult carrying
     * SUCCESS or ERROR. Here roomId supplies userId, roomName supplies buildingId, timeRange
     * supplies the capacity bounds, userName supplies equip and entryId supplies startTime.
     */
    @Subscribe
    public void borrowConferenceRoom(final ScheduleItem scheduleItem) {
        // Do borrow conference room
        // Map params
        // - userId
        // - date
        // - buildingId
        // - capacityMin
        // - capacityMax
        // - equip
        // - startTime
        if (scheduleItem.roomId == null
                || scheduleItem.roomName == null) {
            // Without roomId or roomName the call returns without posting any event, so a
            // subscriber waiting for BorrowRoomResult receives none.
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the part of roomId before the first '@' is sent, the same stripping the other
        // handlers apply to user ids.
        params.put("userId", scheduleItem.roomId.split("@")[0]);
        // A new SimpleDateFormat is made on each call. A missing date falls back to today, so a
        // null date still sends a value such as "2020-01-31" built from the current clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (scheduleItem.date != null) {
            params.put("date", format.format(scheduleItem.date));
        } else {
            params.put("date", format.format(new Date()));
        }
        params.put("buildingId", scheduleItem.roomName);
        if (scheduleItem.timeRange != null) {
            // Both bounds are sent as strings taken from the pair, so a pair (4, 10) yields
            // capacityMin "4" and capacityMax "10"; a null pair omits both keys.
            params.put("capacityMin", String.valueOf(scheduleItem.timeRange.first));
            params.put("capacityMax", String.valueOf(scheduleItem.timeRange.second));
        }
        if (scheduleItem.userName != null) {
            params.put("equip", scheduleItem.userName);
        }
        // Zero acts as "no start time", so the key is left out rather than sent as "0".
        if (scheduleItem.entryId != 0L) {
            params.put("startTime", String.valueOf(scheduleItem.entryId));
        }
        DxLog.logForObject(this, "borrowConferenceRoom_parm_" + params);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomBorrowUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (jsonObject == null) {
                        mainBus.post(new BorrowRoomResult(ResultStatus.ERROR));
                    } else {
                        DxLog.logForObject(this, "borrowConferenceRoom_" + jsonObject);
                        final JSONObject data = jsonObject.getJSONObject("data");
                        final int code = data.getInt("code");
                        // Any data.code other than 200 is treated as a refusal and carries the
                        // server's message, while 200 posts SUCCESS with no payload.
                        if (code != 200) {
                            BorrowRoomResult orderResult = new BorrowRoomResult(ResultStatus.ERROR);
                            orderResult.message = data.getString("message");
                            mainBus.post(orderResult);
                        } else {
                            mainBus.post(new BorrowRoomResult(ResultStatus.SUCCESS));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mainBus.post(new BorrowRoomResult(ResultStatus.ERROR));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                requestError.printStackTrace();
                mainBus.post(new BorrowRoomResult(ResultStatus.ERROR));
            }
        });
        requestQueue.add(request);
    }

    /**
     * Looks up free rooms and posts one RoomListResult per request. With a borrowId it asks the
     * match URL using only userId and borrowId. Otherwise it asks the find URL with date, building
     * and optional filters. A null userId returns without posting anything.
     */
    @Subscribe
    public void findConferenceRoomList(final FindRoomListRequest orderRequest) {
        // Do borrow conference room list.
        // Map params
        // - userId
        // - date
        // - buildingId
        // - capacityMin
        // - capacityMax
        // - equip
        // - startTime
        // - borrowId
        if (orderRequest.userId == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<String, Object>();
        String url;
        params.put("userId", orderRequest.userId.split("@")[0]);
        // A non-empty borrowId selects the match mode, and every search filter below is then left
        // out of the request.
        if (!IntentUtils.isEmpty(orderRequest.borrowId)) {
            params.put("borrowId", orderRequest.borrowId);
            url = AppApiUrls.getRoomMatchUrl();
        } else {
            // In search mode date must be non-null, because it is formatted directly with no
            // fallback, unlike in borrowConferenceRoom.
            params.put("date", new SimpleDateFormat("yyyy-MM-dd").format(orderRequest.date));
            params.put("buildingId", orderRequest.buildingId);
            if (orderRequest.capacityRange != null) {
                params.put("capacityMin", String.valueOf(orderRequest.capacityRange.first));
                params.put("capacityMax", String.valueOf(orderRequest.capacityRange.second));
            }
            if (orderRequest.equip != null) {
                params.put("equip", orderRequest.equip);
            }
            if (orderRequest.startTime != 0L) {
                params.put("startTime", String.valueOf(orderRequest.startTime));
            }
            url = AppApiUrls.getRoomFindUrl();
        }
        DxLog.logForObject(this, "findConferenceRoomList___request___" + params);
        ConfigRequest request = new ConfigRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                try {
                    if (jsonObject == null) {
                        // Every error and success result copies the request's date back so the
                        // subscriber can tell which day a late reply belongs to; the branch below
                        // is the only one that sets it conditionally.
                        final RoomListResult roomListRequest = new RoomListResult(ResultStatus.ERROR);
                        roomListRequest.date = orderRequest.date;
                        mainBus.post(roomListRequest);
                    } else {
                        DxLog.logForObject(this, "findConferenceRoomList___response___" + jsonObject);
                        final JSONObject data = jsonObject.getJSONObject("data");
                        if (data == null) {
                            final RoomListResult roomListRequest = new RoomListResult(ResultStatus.ERROR);
                            // Here the date is copied only for a search-mode request; a match-mode
                            // result leaves date unset.
                            if (IntentUtils.isEmpty(orderRequest.borrowId)) {
                                roomListRequest.date = orderRequest.date;
                            }
                            mainBus.post(roomListRequest);
                        } else {
                            final int code = data.getInt("code");
                            if (code != 200) {
                                final RoomListResult roomListRequest = new RoomListResult(ResultStatus.ERROR);
                                // On a server refusal the numeric code is stored in page, so a
                                // subscriber reads the server code from that field, for example
                                // page == 500.
                                roomListRequest.page = code;
                                roomListRequest.date = orderRequest.date;
                                mainBus.post(roomListRequest);
                            } else {
                                final JSONObject jsonObjectResult = data.getJSONObject("borrowResult");
                                if (jsonObjectResult != null) {
                                    // hasMore simply mirrors hasFreeRoom == 1; any other value,
                                    // such as 0, yields a SUCCESS result with rooms left unset.
                                    boolean hasNext = jsonObjectResult.getInt("hasFreeRoom") == 1;
                                    RoomListResult result = new RoomListResult(ResultStatus.SUCCESS);
                                    result.hasMore = hasNext;
                                    if (hasNext) {
                                        final JSONArray jsonArray = jsonObjectResult.getJSONArray("freeRoomList");
                                        if (jsonArray != null) {
                                            ArrayList<RoomListItem> roomList = new ArrayList<>();
                                            for (int ii = 0; ii < jsonArray.length(); ++ii) {
                                                final JSONObject jsonObject2 = jsonArray.getJSONObject(ii);
                                                final RoomListItem model = new RoomListItem();
                                                // Each room field is copied only when its key is
                                                // present, so a room object missing "capacity" keeps
                                                // the RoomListItem default instead of failing the
                                                // whole list.
                                                if (jsonObject2.has("roomId")) {
                                                    model.roomId = jsonObject2.getString("roomId");
                                                }
                                                if (jsonObject2.has("roomName")) {
                                                    model.roomName = jsonObject2.getString("roomName");
                                                }
                                                if (jsonObject2.has("areaId")) {
                                                    model.areaId = jsonObject2.getString("areaId");
                                                }
                                                if (jsonObject2.has("areaName")) {
                                                    model.areaName = jsonObject2.getString("areaName");
                                                }
                                                if (jsonObject2.has("equip")) {
                                                    // The server's "equip" value is stored in the item's
                                                    // device field as an int.
                                                    model.device = jsonObject2.getInt("equip");
                                                }
                                                if (jsonObject2.has("capacity")) {
                                                    model.capacity = jsonObject2.getInt("capacity");
                                                }
                                                if (jsonObject2.has("description")) {
                                                    model.description = jsonObject2.getString("description");
                                                }
                                                if (jsonObject2.has("sortKey")) {
                                                    model.sortKey = jsonObject2.getString("sortKey");
                                                }
                                                if (jsonObject2.has("freePeriodList")) {
                                                    final JSONArray jsonArray2 = jsonObject2.getJSONArray("freePeriodList");
                                                    ArrayList<TimeSlot> timeRanges = new ArrayList<>();
                                                    // Unlike the room fields, each free period must
                                                    // carry both startTime and endTime as longs; one bad
                                                    // period throws and turns the whole reply into an
                                                    // ERROR result.
                                                    for (int i = 0; i < jsonArray2.length(); i++) {
                                                        JSONObject jsonObject3 = jsonArray2.getJSONObject(i);
                                                        TimeSlot timeRange = new TimeSlot();
                                                        timeRange.startTime = jsonObject3.getLong("startTime");
                                                        timeRange.endTime = jsonObject3.getLong("endTime");
                                                        timeRanges.add(timeRange);
                                                    }
                                                    model.freeTimeList = timeRanges;
                                                }
                                                roomList.add(model);
                                            }
                                            result.rooms = roomList;
                                        }

                                    }
                                    // The SUCCESS result is posted once, after the whole array has
                                    // been parsed, so subscribers never see a partial list.
                                    result.date = orderRequest.date;
                                    mainBus.post(result);
                                } else {
                                    RoomListResult result = new RoomListResult(ResultStatus.SUCCESS);
                                    // When the borrowResult object is null, the result is still
                                    // SUCCESS, but with an explicitly null rooms list.
                                    result.rooms = null;
                                    result.date = orderRequest.date;
                                    mainBus.post(result);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    final RoomListResult roomListRequest = new RoomListResult(ResultStatus.ERROR);
                    roomListRequest.date = orderRequest.date;
                    mainBus.post(roomListRequest);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                requestError.printStackTrace();
                // Transport failures post TIMEOUT rather than ERROR, which lets the UI tell a
                // network problem apart from a bad or refused reply.
                final RoomListResult roomListRequest = new RoomListResult(ResultStatus.TIMEOUT);
                roomListRequest.date = orderRequest.date;
                mainBus.post(roomListRequest);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Serves the building list in two phases. First it posts whatever list is cached in
     * preferences. Then, unless that cache is less than a day old and non-empty, it fetches from
     * the server, storing the new list, version and fetch time, and posts again. A subscriber can
     * therefore receive up to two SUCCESS results for one request.
     */
    @Subscribe
    public void fetchBuildingList(final FetchBuildingListRequest request) {
        // The cached value under "building_list" is the raw buildingAllResult JSON saved by the
        // success listener below, so it is parsed with the same buildingList layout.
        final PreferenceHelper preferenceHelper = PreferenceHelper.getInstance(this.context);
        final String date = preferenceHelper.getString("building_list", null);
        final LinkedHashMap<String, BuildingInfo> map = new LinkedHashMap<>();
        if (!IntentUtils.isEmpty(date)) {
            try {
                final JSONObject jsonObject = new JSONObject(date);
                if (jsonObject != null) {
                    final JSONArray jsonArray = jsonObject.getJSONArray("buildingList");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                            // Buildings are keyed by name in a LinkedHashMap, which keeps server
                            // order. A repeated name replaces the earlier value but keeps the
                            // first entry's position.
                            final String string = jsonObject2.getString("buildingName");
                            final String string2 = jsonObject2.getString("buildingId");
                            // Missing capacity bounds default to 0 rather than throwing, while
                            // missing buildingName or buildingId does throw.
                            final int n = jsonObject2.has("capacityMin") ? jsonObject2.getInt("capacityMin") : 0;
                            final int n2 = jsonObject2.has("capacityMax") ? jsonObject2.getInt("capacityMax") : 0;
                            final BuildingInfo model = new BuildingInfo();
                            model.buildingId = string2;
                            model.buildingName = string;
                            model.capacityMin = n;
                            model.capacityMax = n2;
                            map.put(string, model);
                        }
                    }
                }
                DxLog.logForObject(this, "fetchBuildingList_userPreference___" + date);
                // The cached list is posted only when it has at least one building; a parse
                // failure is swallowed by the empty catch, and the method goes on to the server
                // fetch.
                if (map.size() > 0) {
                    BuildingListResult result = new BuildingListResult();
                    result.buildings = map;
                    result.status = ResultStatus.SUCCESS;
                    mainBus.post(result);
                }
            } catch (final Exception ex) {
            }
        }

        // The fetch is skipped only when a fetch time exists, lies within 86,400,000 ms (24 hours)
        // of now in either direction, and the cache gave at least one building. For example, a
        // fetch 23 hours ago skips the request, while one 25 hours ago sends it.
        final long queryBuildingTime = preferenceHelper.getLong("query_building_time", 0L);
        if (queryBuildingTime != 0L && Math.abs(queryBuildingTime - System.currentTimeMillis()) <= 86400000L && map.size() != 0) {
            // There is no need to request
            return;
        }

        final String version = preferenceHelper.getString("building_version", "");
        Map<String, Object> params = new HashMap<>();
        // The cached version is sent only when the cached list is non-empty, so an empty or
        // unreadable cache always asks for the list without a version.
        if (!IntentUtils.isEmpty(version) && map.size() > 0) {
            params.put("version", version);
        }
        DxLog.logForObject(this, "fetchBuildingList_dxJsonObjectRequest__" + params);
        ConfigRequest request2 = new ConfigRequest(AppApiUrls.getBuildingAllUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null reply, or one without a "data" key, posts nothing, so the subscriber is
                // left with only the cached result, if there was one.
                if (jsonObject != null) {
                    try {
                        DxLog.logForObject(this, "fetchBuildingList_dxJsonObjectReponse__" + jsonObject);
                        if (jsonObject.has("data")) {
                            final JSONObject data = jsonObject.getJSONObject("data");
                            final int code = data.getInt("code");
                            if (code != 200) {
                                BuildingListResult result = new BuildingListResult();
                                result.status = ResultStatus.ERROR;
                                // On a non-200 code, errorCode carries the server code rather
                                // than a count.
                                result.errorCode = code;
                                mainBus.post(result);
                            } else {
                                final JSONObject jsonObject3 = data.getJSONObject("buildingAllResult");

                                // The version is saved first and the fetch time is refreshed on
                                // every 200 reply, even when the building list comes back empty,
                                // which keeps the existing cache in use for the next 24 hours.
                                if (jsonObject3.has("version")) {
                                    preferenceHelper.edit().putString("building_version", jsonObject3.getString("version")).commit();
                                }
                                preferenceHelper.edit().putLong("query_building_time", System.currentTimeMillis()).commit();

                                final JSONArray jsonArray = jsonObject3.getJSONArray("buildingList");
                                LinkedHashMap<String, BuildingInfo> roomScheduleItems = new LinkedHashMap<>();

                                // The raw buildingAllResult is cached only when it holds at least
                                // one building, so an empty list never overwrites a good cache.
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); ++i) {
                                        final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                        final String string = jsonObject2.getString("buildingName");
                                        final String string2 = jsonObject2.getString("buildingId");
                                        final int n = jsonObject2.has("capacityMin") ? jsonObject2.getInt("capacityMin") : 0;
                                        final int n2 = jsonObject2.has("capacityMax") ? jsonObject2.getInt("capacityMax") : 0;
                                        final BuildingInfo model = new BuildingInfo();
                                        model.buildingId = string2;
                                        model.buildingName = string;
                                        model.capacityMin = n;
                                        model.capacityMax = n2;
                                        roomScheduleItems.put(string, model);
                                    }
                                    preferenceHelper.edit().putString("building_list", jsonObject3.toString()).commit();
                                }
                                // An empty server list posts nothing, leaving the phase-one cached
                                // result as the last event the subscriber sees.
                                if (roomScheduleItems.size() > 0) {
                                    BuildingListResult result = new BuildingListResult();
                                    result.status = ResultStatus.SUCCESS;
                                    result.buildings = roomScheduleItems;
                                    mainBus.post(result);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // An exception after the version or time was saved still posts ERROR, but
                        // those saved values are not rolled back.
                        e.printStackTrace();
                        BuildingListResult result = new BuildingListResult();
                        result.status = ResultStatus.ERROR;
                        mainBus.post(result);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                BuildingListResult result = new BuildingListResult();
                result.status = ResultStatus.ERROR;
                mainBus.post(result);
            }
        });
        this.requestQueue.add(request2);
    }

    /**
     * Fetches the user's borrow history and posts a RoomStatusResponse. The token's part before
     * '@' is sent as userId. A null reply posts nothing, while any parse failure posts ERROR.
     */
    @Subscribe
    public void queryHistoryBorrowRecord(final TokenHolder tokenHolder) {
        // Query the borrow history.
        // Map params
        // - userId
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", tokenHolder.token.split("@")[0]);
        DxLog.logForObject(this, "queryHistoryBorrowRecord__parm__" + params);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomBorrowHistoryUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                try {
                    DxLog.logForObject(this, "queryHistoryBorrowRecord__respons___" + jsonObject);
                    if (jsonObject != null) {
                        final JSONObject data = jsonObject.getJSONObject("data");
                        final int code = data.getInt("code");
                        if (code != 200) {
                            RoomStatusResponse result = new RoomStatusResponse();
                            result.status = ResultStatus.ERROR;
                            // On a non-200 code, the server message is stored in message.
                            result.message = data.getString("message");
                            mainBus.post(result);
                        } else {
                            // Each history entry is copied into a RoomAvailability as follows:
                            // buildingId goes to roomName, equip to capacity, userId to roomId,
                            // buildingName to title, crtTs to endTime and borrowId to status.
                            // Every one of these keys is required.
                            final JSONArray jArray = data.getJSONArray("borrowList");
                            if (jArray != null) {
                                ArrayList<RoomAvailability> borrowList = new ArrayList<RoomAvailability>();
                                JSONObject item;
                                for (int ii = 0; ii < jArray.length(); ++ii) {
                                    final RoomAvailability model = new RoomAvailability();
                                    item = jArray.getJSONObject(ii);
                                    model.roomName = item.getString("buildingId");
                                    model.capacity = item.getInt("equip");
                                    model.startTime = item.getLong("startTime");
                                    model.roomId = item.getString("userId");
                                    model.title = item.getString("buildingName");
                                    model.endTime = item.getLong("crtTs");
                                    // A capacity pair is built only when capacityMin is present
                                    // and non-zero, and capacityMax must then be present too, or
                                    // the whole reply becomes ERROR.
                                    if (item.has("capacityMin")) {
                                        if (item.getInt("capacityMin") != 0) {
                                            model.timeRange = new Pair<Integer, Integer>(item.getInt("capacityMin"), item.getInt("capacityMax"));
                                        }
                                    }
                                    model.status = item.getInt("borrowId");
                                    borrowList.add(model);
                                }

                                // The list is posted only after every entry has parsed, so one
                                // malformed entry discards the whole history and posts ERROR
                                // rather than a partial list.
                                RoomStatusResponse result = new RoomStatusResponse();
                                result.status = ResultStatus.SUCCESS;
                                result.rooms = borrowList;
                                mainBus.post(result);
                            } else {
                                RoomStatusResponse result = new RoomStatusResponse();
                                result.status = ResultStatus.SUCCESS;
                                result.rooms = null;
                                mainBus.post(result);
                            }
                        }
                    }
                } catch (Exception ex) {
                    RoomStatusResponse result = new RoomStatusResponse();
                    result.status = ResultStatus.ERROR;
                    mainBus.post(result);
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                RoomStatusResponse result = new RoomStatusResponse();
                result.status = ResultStatus.ERROR;
                mainBus.post(result);
                requestError.printStackTrace();
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Orders a room and posts an OrderRoomResult carrying SUCCESS or ERROR. Every path posts,
     * including a null reply.
     */
    @Subscribe
    public void orderConferenceRoom(final OrderConferenceRoomRequest entryRecord) {
        // Do order conference room.
        // Map params
        // - userId
        // - roomId
        // - startTime
        // - endTime
        // - title
        Map<String, Object> params = new HashMap<String, Object>();
        // The request's roomId supplies userId (cut at '@'), its title supplies roomId and its
        // userName supplies title.
        params.put("userId", entryRecord.roomId.split("@")[0]);
        params.put("roomId", entryRecord.title);
        params.put("startTime", entryRecord.startTime);
        params.put("endTime", entryRecord.endTime);
        params.put("title", entryRecord.userName);
        DxLog.logForObject(this, "orderConferenceRoom__parm__" + params);
        // This uses the same endpoint as bookRoom, but the outcome is read from data.code and
        // posted as OrderRoomResult rather than BookEntryResult.
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomBookUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject jsonObject) {
                try {
                    DxLog.logForObject(this, "orderConferenceRoom__response__" + jsonObject);
                    if (jsonObject == null) {
                        OrderRoomResult result = new OrderRoomResult();
                        result.status = ResultStatus.ERROR;
                        mainBus.post(result);
                    } else {
                        JSONObject data = jsonObject.getJSONObject("data");
                        final int code = data.getInt("code");
                        // Only data.code 200 counts as success. Any other code carries the server
                        // message, and a missing "message" key makes the catch post ERROR without
                        // one.
                        if (code == 200) {
                            OrderRoomResult result = new OrderRoomResult();
                            result.status = ResultStatus.SUCCESS;
                            mainBus.post(result);
                        } else {
                            OrderRoomResult result = new OrderRoomResult();
                            result.message = data.getString("message");
                            result.status = ResultStatus.ERROR;
                            mainBus.post(result);
                        }
                    }
                } catch (Exception ex) {
                    OrderRoomResult result = new OrderRoomResult();
                    result.status = ResultStatus.ERROR;
                    mainBus.post(result);
                    ex.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError requestError) {
                requestError.printStackTrace();
                OrderRoomResult result = new OrderRoomResult();
                result.status = ResultStatus.ERROR;
                mainBus.post(result);
            }
        });
        requestQueue.add(request);
    }

    /**
     * Fetches the rooms the user has booked and posts a BookEntryResponse built with Gson from
     * "data" plus the top-level "rescode". It follows the same null and failure rules as
     * queryRoomStatus.
     */
    @Subscribe
    public void queryMyBookRoom(final QueryMyBookRoomRequest keyHolder) {

        Map<String, Object> params = new HashMap<>();
        // The key is sent as userId exactly as given, without the '@' stripping the borrow
        // handlers apply.
        params.put("userId", keyHolder.key);
        ConfigRequest request = new ConfigRequest(AppApiUrls.getRoomQueryBookedUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        String dataResult = response.optString("data");
                        BookEntryResponse result = gson.fromJson(dataResult, BookEntryResponse.class);
                        result.rescode = response.getInt("rescode");
                        mainBus.post(result);
                    } catch (Exception e) {
                        mainBus.post(new BookEntryResponse());
                        e.printStackTrace();
                        DxLog.logForObject(this,"解析我的会议室数据失败，message=="+e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainBus.post(new BookEntryResponse());
                DxLog.logForObject(this,"请求我的会议室接口失败");
            }
        });
        this.requestQueue.add(request);
    }

    /**
     * Sends either a booking cancellation or a check-in for one entry, using the same parameters
     * for both, and posts a BookResponse that echoes the entryId and event type.
     */
    @Subscribe
    public void cancelBookEntry(final BookEvent bookEvent) {
        Map<String, Object> params = new HashMap<>();
        // roomId is sent as userId as it stands, with no '@' stripping.
        params.put("userId", bookEvent.roomId);
        params.put("entryId", bookEvent.entryId);
        String url;
        // Only CANCELBOOKENTRY selects the cancel URL; every other event type, including any added
        // later, goes to the check-in URL.
        if (bookEvent.type == BookEventType.CANCELBOOKENTRY) {
            url = AppApiUrls.getRoomCancelBookUrl();
        } else {
            url = AppApiUrls.getRoomCheckInUrl();
        }
        ConfigRequest request = new ConfigRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        Gson gson = new Gson();
                        String dataResult = response.optString("data");
                        BookResponse result = gson.fromJson(dataResult, BookResponse.class);
                        result.rescode = response.getInt("rescode");
                        // Copying entryId and type onto the parsed result lets a subscriber match
                        // it to the entry and action it asked for. The failure events posted below
                        // carry neither value.
                        result.entryId = bookEvent.entryId;
                        result.event = bookEvent.type;
                        mainBus.post(result);
                    } catch (Exception e) {
                        mainBus.post(new BookResponse());
                        e.printStackTrace();
                        DxLog.logForObject(this,"解析退订我的会议室or签入会议室失败，message=="+e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainBus.post(new BookResponse());
                DxLog.logForObject(this,"请求退订我的会议室or签入会议室接口失败");
            }
        });
        this.requestQueue.add(request);
    }
}
