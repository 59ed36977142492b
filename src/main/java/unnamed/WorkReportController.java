/*
 * Handles work-report events from the bus: saving a day or week report, fetching one by id,
 * deleting one, and listing reports that match filters. Each @Subscribe handler builds a JSON
 * body, queues a ConfigRequest on the inherited requestQueue and returns at once. The response or
 * error callback later posts a matching result object on mainBus. The save, fetch and delete paths
 * also write rows through the WorkReportContract content provider, and queryWorkReportById reads
 * that provider before asking the server. Type codes 1 and 2 stand for DAY and WEEK both when rows
 * are written and when they are read back.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.db.WorkReportContract;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Guice builds one shared instance per injector, so synced and the injected manager are shared by
 * everyone who injects this controller.
 */
@Singleton
public class WorkReportController extends ApiParamsController {
    /**
     * Used only on the save path, to look up the signed-in user's display name for the stored row.
     */
    @Inject
    VcardManager vcardController;
    /**
     * Type codes used in the local table and in server replies: 1 is DAY and 2 is WEEK.
     * sendWorkReport writes the same numbers as literals, so both must change together.
     */
    int weekTypeValue = 2;
    int dayTypeValue = 1;
    /**
     * Set to true after a report has been saved on the server and recorded locally. Nothing in
     * this class sets it back after the constructor.
     */
    public boolean synced;

    /**
     * The context, mainBus and requestQueue fields used below come from the superclass.
     */
    @Inject
    public WorkReportController(Context context, MainThreadEventBus mainThreadEventBus, AsyncEventBus asyncEventBus, final SdkManager sdkManager) {
        super(context, mainThreadEventBus, asyncEventBus, sdkManager);
        this.synced = false;
    }


    /**
     * Posts one SaveReportResult for each request it sends. The result is ERROR for a non-zero
     * rescode or an unreadable body, TIMEOUT for any network error, and SUCCESS with the new id
     * otherwise. A request whose type is neither DAY nor WEEK leaves url null, so nothing is sent
     * and nothing is posted.
     */
    @Subscribe
    public void sendWorkReport(final SaveReportRequest request) {
        if (request == null) {
            return;
        }
        String url = null;
        // Text fields that IntentUtils.isEmpty rejects are left out of the body, while date is
        // always sent. Only a week report sends problem.
        HashMap params = new HashMap();
        if (request.type == ReportType.DAY) {
            url = AppApiUrls.getAddDayReportUrl();
            if (!IntentUtils.isEmpty(request.work)) {
                params.put("work", request.work);
            }
            if (!IntentUtils.isEmpty(request.plan)) {
                params.put("plan", request.plan);
            }
            params.put("date", request.date);
        } else if (request.type == ReportType.WEEK) {
            url = AppApiUrls.getAddWeekReportUrl();
            if (!IntentUtils.isEmpty(request.work)) {
                params.put("work", request.work);
            }
            if (!IntentUtils.isEmpty(request.plan)) {
                params.put("plan", request.plan);
            }
            params.put("date", request.date);
            if (!IntentUtils.isEmpty(request.problem)) {
                params.put("problem", request.problem);
            }
        }
        DxLog.logForObject(this, "createWorkReprot__" + params);
        if (url != null) {
            ConfigRequest configRequest = new ConfigRequest(url, new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonRequest) {
                    try {
                        DxLog.logForObject(WorkReportController.this, "createWorkReprot__" + jsonRequest);
                        // A null body or any rescode other than 0 ends here with ERROR. A missing
                        // rescode throws, and the catch below posts the same ERROR.
                        if (jsonRequest == null||jsonRequest.getInt("rescode")!=0) {
                            SaveReportResult saveReportResult=new SaveReportResult();
                            saveReportResult.status = ResultStatus.ERROR;
                            saveReportResult.type = request.type;
                            mainBus.post(saveReportResult);
                            return;
                        }
                        // getString throws if data or rid is absent, so a success code without an
                        // id also becomes ERROR in the catch block.
                        String reportId = jsonRequest.getJSONObject("data").getString("rid");
                        if (reportId != null) {
                            // The row copies the request plus the server id. cts is the device
                            // clock when the response arrives, not a server time, and problem is
                            // stored even for a day report.
                            ContentValues values = new ContentValues();
                            values.put("uid", Long.valueOf(DxContext.getInstance().getUid()));
                            values.put("cts", Long.valueOf(System.currentTimeMillis()));
                            values.put("work", request.work);
                            values.put("next_work", request.plan);
                            values.put("date", Long.valueOf(request.date));
                            values.put("question", request.problem);
                            values.put("id", reportId);
                            // Same codes as dayTypeValue and weekTypeValue, which
                            // queryWorkReportById uses to turn the row back into a ReportType.
                            if (request.type == ReportType.DAY) {
                                values.put("type", 1);
                            } else if (request.type == ReportType.WEEK) {
                                values.put("type", 2);
                            }
                            // The name comes from the cached vcard for the current uid. If there
                            // is no contact or no name, the row is written without user_name.
                            UserVcard user = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(), VcardType.UTYPE));
                            if (user != null) {
                                String userName = user.getName();
                                if (userName != null) {
                                    values.put("user_name", userName);
                                }
                            }
                            // The local row is written before the result is posted, so a
                            // subscriber that reads the provider on SUCCESS can already find the
                            // report.
                            context.getContentResolver().insert(WorkReportContract.CONTENT_URI, values);
                        }
                        SaveReportResult saveReportResult=new SaveReportResult();
                        saveReportResult.status=ResultStatus.SUCCESS;
                        saveReportResult.type=request.type;
                        saveReportResult.work=request.work;
                        saveReportResult.plan=request.plan;
                        saveReportResult.date=request.date;
                        saveReportResult.reportId=reportId;
                        mainBus.post(saveReportResult);
                        synced=true;
                    } catch (Exception e) {
                        SaveReportResult saveReportResult=new SaveReportResult();
                        saveReportResult.status=ResultStatus.ERROR;
                        saveReportResult.type=request.type;
                        mainBus.post(saveReportResult);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    error.printStackTrace();
                    SaveReportResult saveReportResult=new SaveReportResult();
                    saveReportResult.status=ResultStatus.TIMEOUT;
                    saveReportResult.type=request.type;
                    mainBus.post(saveReportResult);
                }
            });
            // Only queues the request; the outcome arrives later through the callbacks above.
            this.requestQueue.add(configRequest);
        }
    }

    /**
     * Checks the local table first, then the server. A live local row (status 0) is posted as
     * found at once, but the method still goes on to the server and sends that row's version. A
     * row with any other status is answered as not found, and no server request is made. A null
     * cursor, no matching row, or an exception while reading leads straight to the server request.
     */
    @Subscribe
    public void queryWorkReportById(final QueryReportRequest request) {
        String reportId = request.reportId;
        // Keeps this initial value unless a live local row supplies a version. That version is
        // then passed to the server.
        String version = "";
        Cursor cursor=this.context.getContentResolver().query(WorkReportContract.CONTENT_URI, null, "id=?", new String[]{reportId}, null);
        if (cursor != null) {
            try {
                // Only the first row that matches the id is read.
                if (cursor.moveToNext()) {
                    if (cursor.getInt(cursor.getColumnIndex("status")) == 0) {
                        String work = cursor.getString(cursor.getColumnIndex("work"));
                        String plan = cursor.getString(cursor.getColumnIndex("next_work"));
                        long createTime = cursor.getLong(cursor.getColumnIndex("cts"));
                        long date = cursor.getLong(cursor.getColumnIndex("date"));
                        int type = cursor.getInt(cursor.getColumnIndex("type"));
                        long uid = cursor.getLong(cursor.getColumnIndex("uid"));
                        String userName = cursor.getString(cursor.getColumnIndex("user_name"));
                        version = cursor.getString(cursor.getColumnIndex("version"));
                        String problem = cursor.getString(cursor.getColumnIndex("question"));
                        ReportProfileResult result = new ReportProfileResult();
                        result.found = true;
                        result.status = ResultStatus.SUCCESS;
                        result.work = work;
                        result.createTime = createTime;
                        result.plan = plan;
                        result.date = date;
                        result.uid = uid;
                        result.username = userName;
                        result.reportId = request.reportId;
                        result.problem = problem;
                        // A stored type other than 1 or 2 leaves result.type null.
                        if (type == this.dayTypeValue) {
                            result.type = ReportType.DAY;
                        } else if (type == this.weekTypeValue) {
                            result.type = ReportType.WEEK;
                        }
                        mainBus.post(result);
                    } else {
                        // A status other than 0 marks the report as gone. deleteWorkReport and the
                        // server's rescode 1 both write -1, so the server is not asked again.
                        ReportProfileResult notFoundResult = new ReportProfileResult();
                        notFoundResult.reportId = request.reportId;
                        notFoundResult.status = ResultStatus.SUCCESS;
                        notFoundResult.found = false;
                        this.mainBus.post(notFoundResult);
                        return;
                    }
                }
            } catch (Exception e) {
                // fall back to querying the server
            } finally {
                // Runs on every path, including the early return above, so the cursor is closed
                // before any server call.
                cursor.close();
            }
        }
            // Also reached after a cached hit, so a subscriber can receive a second found result
            // for the same request once the server replies.
            HashMap params = new HashMap();
            params.put("rid", request.reportId);
            if (!IntentUtils.isEmpty(version)) {
                params.put("version", version);
            }
            ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getReportByIdUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing rescode throws here, and the catch posts ERROR with the report
                        // id.
                        int rescode = response.getInt("rescode");
                        DxLog.logForObject(WorkReportController.this, "workReportProfile___" + response);
                        if (rescode == 0) {
                            // A rescode of 0 without data posts nothing at all.
                            if (response.has("data")) {
                                JSONObject data = response.getJSONObject("data");
                                // type and date are required, so a report missing either throws
                                // and becomes ERROR. The other fields are stored and returned only
                                // when present; otherwise they are left at 0 or null.
                                JSONObject report = data.getJSONObject("report");
                                ContentValues values = new ContentValues();
                                if (data.has("version"))
                                    values.put("version", data.getString("version"));
                                values.put("id", request.reportId);
                                long uid = 0L;
                                if (report.has("uid")) {
                                    uid = report.getLong("uid");
                                    values.put("uid", Long.valueOf(uid));
                                }
                                int reportType = report.getInt("type");
                                values.put("type", Integer.valueOf(reportType));
                                String work = null;
                                if (report.has("work")) {
                                    work = report.getString("work");
                                    values.put("work", work);
                                }
                                String plan = null;
                                if (report.has("plan")) {
                                    plan = report.getString("plan");
                                    values.put("next_work", plan);
                                }
                                long date = report.getLong("date");
                                values.put("date", Long.valueOf(date));
                                String username = null;
                                if (report.has("username")) {
                                    username = report.getString("username");
                                    values.put("user_name", username);
                                }
                                long createTime = 0L;
                                if (report.has("createTime")) {
                                    createTime = report.getLong("createTime");
                                    values.put("cts", Long.valueOf(createTime));
                                }
                                String problem = null;
                                if (report.has("problem")) {
                                    problem = report.getString("problem");
                                    values.put("question", problem);
                                }
                                // Stores the server copy, with its version when given, under the
                                // requested id, so later lookups can be answered locally.
                                WorkReportController.this.context.getContentResolver().insert(WorkReportContract.CONTENT_URI, values);
                                ReportProfileResult result = new ReportProfileResult();
                                result.reportId = request.reportId;
                                result.work = work;
                                result.plan = plan;
                                result.createTime = createTime;
                                result.uid = uid;
                                result.date = date;
                                result.username = username;
                                result.found = true;
                                result.problem = problem;
                                if (reportType == WorkReportController.this.dayTypeValue) {
                                    result.type = ReportType.DAY;
                                } else if (reportType == WorkReportController.this.weekTypeValue) {
                                    result.type = ReportType.WEEK;
                                }
                                result.status = ResultStatus.SUCCESS;
                                WorkReportController.this.mainBus.post(result);
                            }
                            return;
                        }
                        // rescode 1: the report no longer exists on the server
                        if (rescode == 1) {
                            ContentValues values = new ContentValues();
                            values.put("status", Integer.valueOf(-1));
                            values.put("id", request.reportId);
                            WorkReportController.this.context.getContentResolver().insert(WorkReportContract.CONTENT_URI, values);
                            ReportProfileResult notFoundResult = new ReportProfileResult();
                            notFoundResult.reportId = request.reportId;
                            notFoundResult.found = false;
                            notFoundResult.status = ResultStatus.SUCCESS;
                            WorkReportController.this.mainBus.post(notFoundResult);
                            return;
                        }
                        // Any other rescode posts ERROR without the report id, unlike the
                        // exception and network paths, which include it.
                        ReportProfileResult errorResult = new ReportProfileResult();
                        errorResult.status = ResultStatus.ERROR;
                        WorkReportController.this.mainBus.post(errorResult);
                    } catch (Exception e) {
                        ReportProfileResult errorResult = new ReportProfileResult();
                        errorResult.status = ResultStatus.ERROR;
                        errorResult.reportId = request.reportId;
                        WorkReportController.this.mainBus.post(errorResult);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ReportProfileResult errorResult = new ReportProfileResult();
                    errorResult.status = ResultStatus.ERROR;
                    errorResult.reportId = request.reportId;
                    WorkReportController.this.mainBus.post(errorResult);
                }
            });
            this.requestQueue.add(configRequest);
        }

    /**
     * Asks the server to delete the report. On rescode 0 it writes a local row with status -1, the
     * value queryWorkReportById answers as not found. Every other outcome posts ERROR with the id
     * and writes nothing locally.
     */
    @Subscribe
    public void deleteWorkReport(final DeleteReportRequest deleteReportRequest) {
        if (deleteReportRequest == null) {
            return;
        }
        HashMap params = new HashMap();
        params.put("rid", deleteReportRequest.reportId);
        ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getDeleteReportUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int rescode=response.getInt("rescode");
                    if (rescode == 0) {
                        // Only status and id are written, so the row marks the id as deleted
                        // without carrying the report's content.
                        ContentValues values = new ContentValues();
                        values.put("status", Integer.valueOf(-1));
                        values.put("id", deleteReportRequest.reportId);
                        context.getContentResolver().insert(WorkReportContract.CONTENT_URI, values);
                        DeleteReportResult deleteReportResult1 = new DeleteReportResult();
                        deleteReportResult1.status = ResultStatus.SUCCESS;
                        deleteReportResult1.reportId = deleteReportRequest.reportId;
                        mainBus.post(deleteReportResult1);
                    } else {
                        DeleteReportResult deleteReportResult1 = new DeleteReportResult();
                        deleteReportResult1.status = ResultStatus.ERROR;
                        deleteReportResult1.reportId = deleteReportRequest.reportId;
                        mainBus.post(deleteReportResult1);
                    }
                } catch (Exception e) {
                    DeleteReportResult deleteReportResult1 = new DeleteReportResult();
                    deleteReportResult1.status = ResultStatus.ERROR;
                    deleteReportResult1.reportId = deleteReportRequest.reportId;
                    mainBus.post(deleteReportResult1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DeleteReportResult deleteReportResult1 = new DeleteReportResult();
                deleteReportResult1.status = ResultStatus.ERROR;
                deleteReportResult1.reportId = deleteReportRequest.reportId;
                mainBus.post(deleteReportResult1);
            }
        });
        this.requestQueue.add(configRequest);
    }

    /**
     * Sends the filters from the request and posts a ReportListResult for each reply or network
     * error. A null response body posts nothing.
     */
    @Subscribe
    public void getReportsByCondition(final ReportsQueryRequest request) {
        // reporters is added only when the request carries a list, with each element copied
        // unchanged into a JSONArray. The other four filters are always put into the map.
        Map params = new HashMap();
        params.put("reporterType", request.reporterType);
        JSONArray reporters;
        if (request.reporters != null) {
            reporters = new JSONArray();
            Iterator iterator = request.reporters.iterator();
            while (iterator.hasNext())
                reporters.put(iterator.next());
            params.put("reporters", reporters);
        }
        params.put("timeType", request.timeType);
        params.put("reportType", request.reportType);
        params.put("lastRId", request.lastRId);
        ConfigRequest configRequest = new ConfigRequest(AppApiUrls.getReportsUrl(), new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    try {
                        // Gson fills reports, lastRId and message from the data object, and
                        // rescode is then overwritten from the outer body. For a non-zero rescode,
                        // message is read again from data.message.
                        ReportListResult result = new Gson().fromJson(response.optString("data"), ReportListResult.class);
                        result.rescode = response.getInt("rescode");
                        if (result.rescode != 0) {
                            result.message = response.getJSONObject("data").optString("message");
                        }
                        WorkReportController.this.mainBus.post(result);
                    } catch (Exception e) {
                        // Any parse or lookup failure posts a fresh result whose rescode is still
                        // -1, so subscribers can tell it apart from a server reply.
                        WorkReportController.this.mainBus.post(new ReportListResult());
                        e.printStackTrace();
                        DxLog.logForObject(this, "解析会议室状态查询数据失败，message==" + e.getMessage());
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error posts the same -1 result as a parse failure.
                WorkReportController.this.mainBus.post(new ReportListResult());
                DxLog.logForObject(this, "请求会议室接口失败");
            }
        });
        this.requestQueue.add(configRequest);
    }
}
