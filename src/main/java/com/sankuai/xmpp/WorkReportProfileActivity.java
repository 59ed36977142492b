/*
 * Shows one work report, a day or week report, and offers forwarding, the report list and deletion
 * from a bottom menu. onCreate takes the id from a link's id query parameter or an id extra,
 * renders any report passed in the report extra at once, then posts a query on backgroundBus. The
 * bus answers through queryWorkReport and deleteWorkReport, which match on reportId, and through
 * vCardUpdated, which matches on the owner uid. Both render paths copy the report into shared
 * fields (owner, type, texts, date) that the menu, forwarding and later vCard events read, and
 * renderReport draws them.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.WeekUtils;
import com.sankuai.xmpp.views.LinkCopyAndPasteView;
import com.sankuai.xmpp.workreportmanager.WorkReportListActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

import unnamed.ActivityToolbarHelper;
import unnamed.DeleteReportRequest;
import unnamed.DeleteReportResult;
import unnamed.QueryReportRequest;
import unnamed.ReportProfileResult;
import unnamed.ReportType;
import unnamed.ResultStatus;
import unnamed.RichTextBody;
import unnamed.TimeSlotUtil;
import unnamed.UserVcard;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardSaved;
import unnamed.VcardType;
import unnamed.WorkReportRecord;
import unnamed.Subscribe;

public class WorkReportProfileActivity extends BaseWorkReportActivity implements View.OnClickListener {
    @InjectView(R.id.report_txt_work)
    private LinkCopyAndPasteView workContentView;

    @InjectView(R.id.report_txt_plan)
    private LinkCopyAndPasteView workPlanView;

    @Inject
    LinkTextProcessor markupParser;

    @InjectView(R.id.report_start_date_txt)
    private TextView startDateView;

    @InjectView(R.id.report_end_date_txt)
    private TextView endDateView;

    @InjectView(R.id.titleTxtView)
    private TextView titleView;

    @InjectView(R.id.week_period_txt)
    private TextView periodView;

    @InjectView(R.id.report_create_date_txt)
    private TextView createTimeView;

    @InjectView(R.id.report_avatar)
    private ImageView avatarView;

    @InjectView(R.id.report_txt_problem)
    private TextView problemView;

    private ReportType reportType;

    @InjectView(R.id.reportLayout)
    private LinearLayout reportLayout;

    @Inject
    private VcardManager vcardController;

    /**
     * Zero until a report is bound; vCardUpdated ignores events while it is zero, and the menu
     * compares it with the current uid to decide on the delete row.
     */
    private long ownerUid;

    private String problemText;

    private long reportDate;

    /**
     * Filled from the report's username and overwritten by a later matching vCard name; forwarding
     * and the menu guard read it.
     */
    String displayName;

    /**
     * Raw report texts kept for the menu guard and forwarding; renderReport also receives them as
     * arguments.
     */
    String workText;
    String planText;

    Dialog moreMenuDialog;

    ProgressDialog progressDialog;

    /**
     * 使用本地展示先于远端
     */
    private WorkReportRecord report;

    /**
     * Set once any report content was shown, from the extra or a successful query; it keeps a
     * later offline error from replacing that content with the loading view.
     */
    private boolean reportLoaded;

    private final int stateNone = 0, stateLoading = 1, stateDone = 2;

    /**
     * The create time and the day-report period pick a year-bearing format for another year than
     * now and a short one for the current year; week ranges always use dateFormat.
     */
    SimpleDateFormat fullDateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
    SimpleDateFormat shortDateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat shortDateFormat = new SimpleDateFormat("MM/dd");

    /**
     * Required; onCreate finishes at once when neither the link nor the extra supplies it, and
     * every bus result is matched against it.
     */
    String reportId;

    @InjectView(R.id.commentLayout)
    private LinearLayout commentLayout;

    private ActivityToolbarHelper titleBar;

    private CharSequence[] menuItems = {"复制"};

    /**
     * True only when the id came from a link's query; then opening the report list also finishes
     * this screen.
     */
    private boolean openedFromLink = false;

    private final int menuItemCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A link id wins over the id extra; the extra is read only when the link is missing,
        // throws, or has an empty id.
        Uri uri = getIntent().getData();
        if (uri != null) {
            try {
                reportId = uri.getQueryParameter("id");
                if (!IntentUtils.isEmpty(reportId)) {
                    openedFromLink = true;
                }
            } catch (Exception e) {
            }
        }
        if (IntentUtils.isEmpty(reportId)) {
            reportId = getIntent().getStringExtra("id");
        }

        // Without an id the layout is never set and no query is posted.
        if (IntentUtils.isEmpty(reportId)) {
            finish();
        } else {
            report = (WorkReportRecord) getIntent().getSerializableExtra("report");
            titleBar = new ActivityToolbarHelper(this);
            titleBar.prepare();

            setContentView(R.layout.work_report_profile);
            findViewById(R.id.titleLeftView).setOnClickListener(WorkReportProfileActivity.this);

            titleBar.setup();
            titleBar.setTitle(R.string.work_report_detail_view);
            titleBar.setRightImage(R.drawable.toolbar_more_btn);
            // Hidden until content is bound, so the menu cannot open before a report is known.
            titleBar.hideRightButton();
            titleBar.setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops when there is no work text and either no plan or no name; for example,
                    // empty work with a plan but no name returns, while any work text goes on.
                    if (IntentUtils.isEmpty(workText) && (IntentUtils.isEmpty(planText) || IntentUtils.isEmpty(displayName))) {
                        return;
                    }
                    // The dialog is built once and reused, so the delete row's visibility is
                    // decided from ownerUid at the first open only.
                    if (moreMenuDialog == null) {
                        moreMenuDialog = new Dialog(WorkReportProfileActivity.this, R.style.dialog_more_menu);
                        moreMenuDialog.setContentView(R.layout.report_more_menu);
                        if (ownerUid != DxContext.getInstance().getUid()) {
                            moreMenuDialog.findViewById(R.id.deleteLayout).setVisibility(View.GONE);
                        } else {
                            moreMenuDialog.findViewById(R.id.deleteLayout).setVisibility(View.VISIBLE);
                        }
                        Window dialogWindow = moreMenuDialog.getWindow();
                        // Stretches the dialog across the screen width and pins it to the bottom
                        // edge.
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
                        lp.x = 0; // 新位置X坐标
                        lp.y = 0; // 新位置Y坐标
                        moreMenuDialog.onWindowAttributesChanged(lp);
                        moreMenuDialog.setCanceledOnTouchOutside(true);
                        moreMenuDialog.findViewById(R.id.cancelLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreMenuDialog.dismiss();
                                moreMenuDialog.dismiss();
                            }
                        });

                        moreMenuDialog.findViewById(R.id.shareLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreMenuDialog.dismiss();
                                forwardReport();
                            }
                        });

                        moreMenuDialog.findViewById(R.id.listLayout).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreMenuDialog.dismiss();
                                openReportList();
                            }
                        });

                        moreMenuDialog.findViewById(R.id.deleteButton).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                moreMenuDialog.dismiss();
                                confirmDelete();
                            }
                        });
                    }
                    moreMenuDialog.show();
                }
            });

            // Both panels start hidden; reportLayout is made visible later only when the query
            // finds no report, and commentLayout when content is bound.
            reportLayout.setVisibility(View.GONE);
            commentLayout.setVisibility(View.GONE);
            // A null extra draws nothing here and leaves reportLoaded false.
            bindReport(report);
            QueryReportRequest qrp = new QueryReportRequest();
            qrp.reportId = reportId;
            // The answer arrives at queryWorkReport, which drops results for other ids.
            backgroundBus.post(qrp);
        }
    }

    private void bindReport(WorkReportRecord report) {
        if (report != null) {
            reportLoaded = true;
            bindReportDetail(report);
        }
    }

    @Subscribe
    public void queryWorkReport(ReportProfileResult rsp) {
        if (IntentUtils.isEqual(rsp.reportId, reportId)) {
            if (rsp.status == ResultStatus.SUCCESS) {
                reportLoaded = true;
                findViewById(R.id.loadingLayout).setVisibility(View.GONE);
                // Not found clears the texts so the menu guard blocks the menu, hides the menu
                // button and shows reportLayout in place of the comments.
                if (!rsp.found) {
                    workText = null;
                    planText = null;
                    problemText = null;

                    titleBar.hideRightButton();
                    if (reportLayout.getVisibility() == View.GONE) {
                        reportLayout.setVisibility(View.VISIBLE);
                    }
                    if (commentLayout.getVisibility() == View.VISIBLE) {
                        findViewById(R.id.commentLayout).setVisibility(View.GONE);
                    }

                } else {
                    problemText = rsp.problem;
                    titleBar.showRightButton();
                    if (reportLayout.getVisibility() == View.VISIBLE) {
                        reportLayout.setVisibility(View.GONE);
                    }
                    if (commentLayout.getVisibility() == View.GONE) {
                        commentLayout.setVisibility(View.VISIBLE);
                    }
                    // Same field updates as bindReportDetail, except that the type arrives here as
                    // a ReportType rather than a number.
                    ownerUid = rsp.uid;
                    reportType = rsp.type;
                    workText = rsp.work;
                    planText = rsp.plan;
                    displayName = rsp.username;
                    reportDate = rsp.date;

                    renderReport(rsp.createTime, rsp.date, rsp.work, rsp.plan);
                }
            } else if (!reportLoaded && rsp.status == ResultStatus.ERROR && !NetworkUtils.isNetworkAvailable(this)) {
                // Only an offline error with nothing shown yet switches back to the loading view;
                // other errors, or an error after content was shown, change nothing.
                findViewById(R.id.loadingLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.reportLayout).setVisibility(View.GONE);
                findViewById(R.id.commentLayout).setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void vCardUpdated(VcardSaved vcardGot) {
        // Zero ownerUid means no report is bound yet, so there is no owner to match.
        if (ownerUid == 0 || vcardGot == null || vcardGot.info == null) {
            return;
        }
        VcardBase vcardGotBase = vcardGot.info;
        // Matches only user-type vCards of the report owner; updates for other contacts fall
        // through.
        if (vcardGotBase != null && vcardGotBase.getVcardId() != null && vcardGotBase.getVcardId().getId() == ownerUid && vcardGotBase.getVcardId().getVcardType() == VcardType.UTYPE) {
            UserVcard vcardInfo = (UserVcard) vcardGotBase;
            // Type 2 picks the com_avatar placeholder instead of default_avatar when the email
            // value is empty; a non-empty email value is parsed as the avatar URI.
            boolean isExternal = vcardInfo.getType() == 2;
            if (IntentUtils.isEmpty(vcardInfo.getEmail())) {
                avatarView.setImageResource(isExternal?R.drawable.com_avatar:R.drawable.default_avatar);
            } else {
                Uri avatarUri = Uri.parse(vcardInfo.getEmail());
                avatarView.setImageURI(avatarUri);
            }
            // A vCard name replaces the report's username in the title and in displayName; any
            // other report type leaves the title as it is.
            if (!IntentUtils.isEmpty(vcardInfo.getName())) {
                displayName = vcardInfo.getName();
                if (reportType == ReportType.DAY) {
                    titleView.setText(vcardInfo.getName() + "-日报");
                } else if (reportType == ReportType.WEEK) {
                    titleView.setText(vcardInfo.getName() + "-周报");
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only titleLeftView is registered with this listener, in onCreate.
        switch (v.getId()) {
            case R.id.titleLeftView:
                openReportList();
                break;
            default:
                break;
        }
    }

    @Subscribe
    public void deleteWorkReport(DeleteReportResult rsp) {
        // Dismissed before the id check, so a delete result for any report closes the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (IntentUtils.isEqual(rsp.reportId, reportId)) {
            if (rsp.status == ResultStatus.SUCCESS) {
                Intent data = new Intent();
                data.putExtra("id", reportId);
                // Hands the deleted id back as the result and closes the screen.
                setResult(Activity.RESULT_OK, data);
                finish();
            } else if (rsp.status == ResultStatus.ERROR) {
                // The toast distinguishes having no network from a failed request on a reachable
                // network.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, R.string.work_report_network_error, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, R.string.work_report_request_delete_info_faild, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    final void confirmDelete() {
        // Only the positive button acts; the negative one just closes the alert.
        new AlertDialog.Builder(this).setTitle("确定删除此汇报吗").setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // One progress dialog is kept and reused across delete attempts; deleteWorkReport
                // dismisses it.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WorkReportProfileActivity.this);
                }
                progressDialog.setMessage(getResources().getString(R.string.loading_message));
                progressDialog.show();
                DeleteReportRequest drp = new DeleteReportRequest();
                drp.reportId = reportId;
                backgroundBus.post(drp);
            }
        }).setNegativeButton("取消", null).show();
    }

    final void openReportList() {
        startActivity(new Intent(this, WorkReportListActivity.class));
        // Opened from inside the app, this screen stays under the list; opened from a link, it is
        // finished so back does not return here.
        if (openedFromLink) {
            finish();
        }
    }

    final void forwardReport() {
        // reportDate is sent as yyyy-MM-dd text together with the id, name, type and both texts.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(reportDate);
        String dateStr = format.format(date);
        RichTextBody richTextBody = createReportMessage(reportId, displayName, reportType, workText, planText, dateStr);
        Intent selectPeersIntent = new Intent(this, SelectPeersActivity.class);
        // SelectPeersActivity receives the built body under content, with message type 13, under
        // the FORWARD action.
        selectPeersIntent.setAction("com.sankuai.xmpp.FORWARD");
        Bundle bundle = new Bundle();
        bundle.putSerializable("content", richTextBody);
        bundle.putInt("msg_type", 13);
        selectPeersIntent.putExtras(bundle);
        startActivity(selectPeersIntent);
    }

    private void bindReportDetail(WorkReportRecord report) {
        // Set first because renderReport reads problemText from the field rather than from an
        // argument.
        problemText = report.problem;
        titleBar.showRightButton();
        if (reportLayout.getVisibility() == View.VISIBLE) {
            reportLayout.setVisibility(View.GONE);
        }
        if (commentLayout.getVisibility() == View.GONE) {
            commentLayout.setVisibility(View.VISIBLE);
        }
        ownerUid = report.uid;

        // Numeric type 1 means a day report; every other value, including 0, is treated as a week
        // report.
        reportType = report.type == 1 ? ReportType.DAY : ReportType.WEEK;

        workText = report.work;
        planText = report.plan;

        displayName = report.username;
        reportDate = report.date;

        renderReport(report.createTime, reportDate, workText, planText);
    }

    private void renderReport(long createTime, long reportDate, String work, String plan) {
        // Date.getYear is year minus 1900, which is enough here because only two such values are
        // compared.
        Date createTimeDate = new Date();
        createTimeDate.setTime(createTime);
        if (createTimeDate.getYear() != new Date().getYear()) {
            createTimeView.setText("创建时间：" + fullDateTimeFormat.format(createTimeDate));
        } else {
            createTimeView.setText("创建时间：" + shortDateTimeFormat.format(createTimeDate));
        }
        VcardId id = new VcardId(ownerUid, VcardType.UTYPE);
        // The owner's vCard is taken from the local cache; on a miss, the request's answer reaches
        // vCardUpdated, which sets the avatar and title later.
        UserVcard vcardInfo = (UserVcard) vcardController.getContact(id);
        if (vcardInfo != null) {
            boolean isExternal = vcardInfo.getType() == 2;
            if (IntentUtils.isEmpty(vcardInfo.getEmail())) {
                avatarView.setImageResource(isExternal?R.drawable.com_avatar:R.drawable.default_avatar);
            } else {
                Uri avatarUri = Uri.parse(vcardInfo.getEmail());
                avatarView.setImageURI(avatarUri);
            }
        } else {
            // 执行异步查询
            vcardController.requestVcard(id);
        }
        // A type that is neither DAY nor WEEK, such as a null ReportType from a query, renders
        // only the create time and avatar.
        if (reportType == ReportType.DAY) {
            // Day reports hide the problem section; only week reports fill problemView.
            findViewById(R.id.problemTitle).setVisibility(View.GONE);
            markupParser.setPanelHeight(getResources().getColor(R.color.blue));

            Date startDate = new Date();
            startDate.setTime(reportDate);
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日");
            startDateView.setText(sdf.format(startDate) + getResources().getString(R.string.begin));

            // The end label is the next calendar day, for example 03月05日 then 03月06日; Calendar
            // rolls over month and year ends, so 12月31日 gives 01月01日.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(startDate);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            endDateView.setText(sdf.format(calendar.getTime()) + getResources().getString(R.string.end));
            if (!IntentUtils.isEmpty(work)) {
                // Empty or null texts show a fixed placeholder instead of processed markup.
                workContentView.setText(markupParser.process(work));
            } else {
                workContentView.setText("无填写");
            }

            if (!IntentUtils.isEmpty(plan)) {
                workPlanView.setText(markupParser.process(plan));
            } else {
                workPlanView.setText("无填写");
            }
            // displayName from the report wins; the cached vCard name is used and stored only when
            // the report had none.
            if (!IntentUtils.isEmpty(displayName)) {
                titleView.setText(displayName + "-日报");
            } else {
                if (vcardInfo != null && !IntentUtils.isEmpty(vcardInfo.getName())) {
                    titleView.setText(vcardInfo.getName() + "-日报");
                    displayName = vcardInfo.getName();
                }
            }

            try {
                startDate.setTime(reportDate);
                calendar.setTime(startDate);
                // The weekday comes from WeekUtils; any exception here leaves periodView
                // unchanged.
                if (new Date().getYear() == startDate.getYear()) {
                    periodView.setText(shortDateFormat.format(startDate) + " " + WeekUtils.getWeekdayName(startDate));
                } else {
                    periodView.setText(dateFormat.format(startDate) + " " + WeekUtils.getWeekdayName(startDate));
                }
            } catch (Exception e2) {
            }
        } else if (reportType == ReportType.WEEK) {
            markupParser.setPanelHeight(getResources().getColor(R.color.blue));

            findViewById(R.id.problemTitle).setVisibility(View.VISIBLE);

            // Week reports use fixed lastWeek and nextWeek labels instead of computed dates.
            startDateView.setText(R.string.lastWeek);
            endDateView.setText(R.string.nextWeek);
            if (!IntentUtils.isEmpty(work)) {
                workContentView.setText(markupParser.process(work));
            } else {
                workContentView.setText("无填写");
            }

            if (!IntentUtils.isEmpty(plan)) {
                workPlanView.setText(markupParser.process(plan));
            } else {
                workPlanView.setText("无填写");
            }
            if (!IntentUtils.isEmpty(displayName)) {
                titleView.setText(displayName + "-周报");
            } else {
                if (vcardInfo != null && !IntentUtils.isEmpty(vcardInfo.getName())) {
                    displayName = vcardInfo.getName();
                    titleView.setText(vcardInfo.getName() + "-周报");
                }
            }
            // Only week reports show the problem text, read from the problemText field set by the
            // bind paths.
            if (IntentUtils.isEmpty(problemText)) {
                problemView.setText("无填写");
            } else {
                problemView.setText(markupParser.process(problemText));
            }
            try {
                Date startDate = new Date(reportDate);
                Calendar calendar = Calendar.getInstance();
                // the week range ends six days after the report's start date
                calendar.setTime(startDate);
                // Bands of seven days on the difference pick the label: any value below 7,
                // negative included, takes the first band, 7 to 13 the second, 14 to 20 the third,
                // and 21 or more gets no label; for example, 9 gives 上周. Every band shows the same
                // date range.
                int diffDays = TimeSlotUtil.getDayDifference(new Date(), startDate);
                if (diffDays < 7) {
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    periodView.setText(dateFormat.format(startDate) + "-" + dateFormat.format(calendar.getTime()) + " 本周");
                } else if (diffDays < 14) {
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    periodView.setText(dateFormat.format(startDate) + "-" + dateFormat.format(calendar.getTime()) + " 上周");
                } else if (diffDays < 21) {
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    periodView.setText(dateFormat.format(startDate) + "-" + dateFormat.format(calendar.getTime()) + " 上上周");
                } else {
                    calendar.add(Calendar.DAY_OF_YEAR, 6);
                    periodView.setText(dateFormat.format(startDate) + "-" + dateFormat.format(calendar.getTime()));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }
}
