/*
 * Shows the current user's work reports in a paged list with a filter popup. Each load is posted
 * as a ReportsQueryRequest on backgroundBus, and the answer comes back to getReportsByCondition.
 * loading, loadingMore, lastReportId and hasMore are shared between loadReports, the scroll
 * callbacks and that handler, and together they decide whether a page replaces or extends the
 * list. The popup's three FilterOptionAdapter grids hold pending choices; saving copies them into
 * filterUser, filterType and filterDate, optionally persists them, and reloads from the first
 * page. Results from the user picker and the report detail screen update the selected users or
 * drop a removed report.
 */
package com.sankuai.xmpp.workreportmanager;

import com.google.inject.Inject;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseActivity;
import com.sankuai.xmpp.EditWorkReportAcivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WorkReportProfileActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.utils.NetworkUtils;
import com.sankuai.xmpp.utils.PrefsUtils;
import com.sankuai.xmpp.utils.DxLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import roboguice.inject.InjectView;

import unnamed.Payload;
import unnamed.WorkReportController;
import unnamed.WorkReportRecord;
import unnamed.ReportsQueryRequest;
import unnamed.ReportListResult;
import unnamed.TitleBar;
import unnamed.ReportAdapter;
import unnamed.Subscribe;

public class WorkReportListActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    /**
     * Its synced flag is checked and cleared in onStart to trigger a fresh first-page load.
     */
    @Inject
    private WorkReportController mWorkReportController;

    private TitleBar titleBar;
    /**
     * A preferences file named after the current uid, so each user keeps their own remembered
     * filter.
     */
    private SharedPreferences prefs;

    @InjectView(R.id.report_list)
    ListView reportList;
    private ReportAdapter reportAdapter;
    private View footerView;

    @InjectView(R.id.layer_mask)
    View maskView;

    /**
     * Built on the first showFilterPopup call and then reused; the three adapters stay null until
     * then.
     */
    PopupWindow filterPopup;
    /**
     * Filter values are positions in the matching option arrays. The defaults are user 1, type 0
     * and date 0, and user 4 means the ids in selectedUserIds.
     */
    private int filterUser;
    private FilterOptionAdapter userFilterAdapter;
    private int filterType;
    FilterOptionAdapter typeFilterAdapter;
    private int filterDate;
    FilterOptionAdapter dateFilterAdapter;
    private CheckBox rememberCheckBox;

    @InjectView(R.id.progress)
    private ProgressBar progressBar;

    /**
     * Sent with each query and to the picker, and replaced by the picker's result.
     */
    HashSet<Long> selectedUserIds = new HashSet<Long>();

    /**
     * True while the pending request should append a page rather than replace the list.
     */
    private boolean loadingMore = false;
    /**
     * Blocks a second request while one is outstanding; only getReportsByCondition clears it.
     */
    private boolean loading = false;
    private boolean atListEnd;
    /**
     * Paging cursor sent with each request. 0 asks for the first page, and each successful result
     * stores the server's next value.
     */
    private long lastReportId = 0;
    /**
     * Set from the last page's size; scrolling to the end loads more only while this is true.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar = new TitleBar(this);
        titleBar.requestCustomTitle();
        prefs = getSharedPreferences(DxContext.getInstance().getUid() + "", MODE_PRIVATE);

        setContentView(R.layout.workreport_activity_reportlist);
        titleBar.applyCustomTitle();
        initTitleBar();
        initList();
        filterUser = prefs.getInt("filter_user", 1);
        filterType = prefs.getInt("filter_type", 0);
        filterDate = prefs.getInt("filter_date", 0);

        // Saved ids are stored comma-terminated: for example, "12,34," splits into 12 and 34, and
        // empty pieces are skipped.
        if (filterUser == 4) {
            String ids = prefs.getString("filter_selected_user", "");
            if (ids.length() > 0) {
                for (String singleId : ids.split(",")) {
                    if (!TextUtils.isEmpty(singleId)) {
                        selectedUserIds.add(Long.valueOf(singleId));
                    }
                }
            }
        }

        // The highlighted filter icon signals that a remembered filter is in effect.
        if (prefs.getBoolean("remember_filter", false)) {
            titleBar.setFirstIcon(R.drawable.btn_filter_active);
        }
        loadReports();

        reportPageView("app_cwr");
    }

    private void initTitleBar() {
        this.titleBar.setFirstIcon(R.drawable.btn_filter);
        this.titleBar.setTitle(getString(R.string.ui_workreport_manager_list_title));
        this.titleBar.setSecondIcon(R.drawable.btn_add);

        // The filter icon toggles the popup open or closed.
        titleBar.setFirstClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (filterPopup != null && filterPopup.isShowing()) {
                    filterPopup.dismiss();
                } else {
                    showFilterPopup();
                }
            }
        });
        titleBar.setSecondClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                reportPageView("app_cawr");
                openEditReport();
            }

        });
    }


    private void initList() {
        reportAdapter = new ReportAdapter(this);
        // The footer spinner stays hidden except while a further page is loading.
        footerView = View.inflate(this, R.layout.workreport_list_loading, null);
        footerView.setVisibility(View.GONE);
        reportList.addFooterView(footerView);
        reportList.setAdapter(reportAdapter);
        reportList.setOnScrollListener(this);
        reportList.setOnItemClickListener(this);
    }

    /**
     * Sends one query for the current filter and cursor unless the device is offline or a query is
     * already loading. When offline, the network empty state is shown only if the list has nothing
     * to keep on screen.
     */
    private void loadReports() {
        if (NetworkUtils.getActiveNetworkInfo(this) == null) {
            Toast.makeText(this, R.string.ui_workreport_manager_network_error, Toast.LENGTH_SHORT).show();
            footerView.setVisibility(View.GONE);
            if (reportAdapter.getItems().size() == 0) {
                showEmptyState(1);
            }
        } else {
            if (loading) {
                Toast.makeText(this, "Loading", Toast.LENGTH_SHORT).show();
                return;
            }
            loading = true;
            ReportsQueryRequest request = new ReportsQueryRequest(filterUser, filterDate, filterType, lastReportId, selectedUserIds);
            backgroundBus.post(request);

            // The full progress bar is used only for first-page loads; paging shows the footer
            // instead.
            if (!loadingMore) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads from the first page when the controller reports synced, then clears the flag so
        // the reload happens once.
        if (mWorkReportController.synced) {
            lastReportId = 0;
            loadingMore = false;
            loadReports();
            mWorkReportController.synced = false;
        }
    }

    /**
     * Receives the result of a ReportsQueryRequest. loading is reset first, so an error code or an
     * exception does not block later loads.
     */
    @Subscribe
    public void getReportsByCondition(ReportListResult reportResult) {
        try {
            loading = false;
            progressBar.setVisibility(View.GONE);
            // rescode 0 means success. Any other code keeps the current list and shows the server
            // message, or a generic one when the message is empty.
            if (reportResult.rescode == 0) {
                this.lastReportId = reportResult.lastRId;
                // A follow-up page is appended. Otherwise the result replaces the list, and the
                // list scrolls back to the top.
                if (loadingMore) {
                    reportAdapter.addItems(reportResult.reports);
                } else {
                    // An empty first page shows empty state 2 only under the default filter (user
                    // 1, type 0, date 0) and state 3 otherwise. It is replaced by an empty list so
                    // that setItems receives a non-null value.
                    if (reportResult.reports == null || reportResult.reports.size() == 0) {
                        reportResult.reports = new ArrayList<WorkReportRecord>();
                        if (filterUser == 1 && filterType == 0 && filterDate == 0) {
                            showEmptyState(2);
                        } else {
                            showEmptyState(3);
                        }
                    }
                    reportAdapter.setItems(reportResult.reports);
                    reportList.post(new Runnable() {
                        public void run() {
                            reportList.setSelection(0);
                        }
                    });
                }
                // A page of 20 or more is taken to mean more may follow. For example, 20 results
                // leave hasMore true, while 7 results end paging and hide the footer.
                if (reportResult.reports != null && reportResult.reports.size() >= 20) {
                    hasMore = true;
                } else {
                    hasMore = false;
                    footerView.setVisibility(View.GONE);
                }
            } else {
                footerView.setVisibility(View.GONE);
                Toast.makeText(this, TextUtils.isEmpty(reportResult.message) ? getString(R.string.ui_workreport_manager_bad_data) : reportResult.message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            footerView.setVisibility(View.GONE);
            DxLog.logForObject(this, "解析数据失败");
        }
    }

    @SuppressWarnings("deprecation")
    final void showFilterPopup() {
        // The grids and adapters are built once from string-array resources; each option's
        // position equals its filter value.
        if (filterPopup == null) {
            View layout = View.inflate(this, R.layout.workreport_list_filter_window, null);
            filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            GridView userFilter = (GridView) layout.findViewById(R.id.user_filter);
            SparseArray<FilterOption> userOptions = new SparseArray<FilterOption>();
            buildFilterOptions(getResources().getStringArray(R.array.workreport_filter_user), userOptions, "type_user");
            userFilterAdapter = new FilterOptionAdapter(this, userOptions);
            userFilter.setAdapter(userFilterAdapter);
            userFilterAdapter.selectOption(filterUser);

            GridView typeFilter = (GridView) layout.findViewById(R.id.type_filter);
            SparseArray<FilterOption> typeOptions = new SparseArray<FilterOption>();
            buildFilterOptions(getResources().getStringArray(R.array.workreport_filter_type), typeOptions, "type_type");
            typeFilterAdapter = new FilterOptionAdapter(this, typeOptions);
            typeFilter.setAdapter(typeFilterAdapter);
            typeFilterAdapter.selectOption(filterType);

            GridView dateFilter = (GridView) layout.findViewById(R.id.date_filter);
            SparseArray<FilterOption> dateOptions = new SparseArray<FilterOption>();
            buildFilterOptions(getResources().getStringArray(R.array.workreport_filter_date), dateOptions, "type_date");
            dateFilterAdapter = new FilterOptionAdapter(this, dateOptions);
            dateFilter.setAdapter(dateFilterAdapter);
            dateFilterAdapter.selectOption(filterDate);

            rememberCheckBox = (CheckBox) layout.findViewById(R.id.remember_checkbox);
            TextView resetButton = (TextView) layout.findViewById(R.id.reset_filter);
            TextView saveButton = (TextView) layout.findViewById(R.id.save_filter);
            resetButton.setOnClickListener(this);
            saveButton.setOnClickListener(this);
            if (prefs.getBoolean("remember_filter", false)) {
                rememberCheckBox.setChecked(true);
            }

            // Applies the rule that date option 1 and type option 2 exclude each other to the
            // starting selection. Whichever of the two is not selected gets disabled; if neither
            // is selected, everything is enabled.
            if (dateFilterAdapter.getSelectedIndex() == 1) {
                typeFilterAdapter.disableOnly(2);
            } else if (typeFilterAdapter.getSelectedIndex() == 2) {
                dateFilterAdapter.disableOnly(1);
            } else {
                typeFilterAdapter.disableOnly(-1);
                dateFilterAdapter.disableOnly(-1);
            }
        }
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            public void onDismiss() {
                maskView.setVisibility(View.GONE);
            }
        });
        maskView.setVisibility(View.VISIBLE);
        maskView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                filterPopup.dismiss();
            }
        });
        filterPopup.showAsDropDown(titleBar.getTitleView());
        // Each show resets the grids to the live filter, so choices dismissed without saving are
        // dropped.
        userFilterAdapter.selectOption(filterUser);
        typeFilterAdapter.selectOption(filterType);
        dateFilterAdapter.selectOption(filterDate);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_report_btn:
                openEditReport();
                break;
            case R.id.reset_filter:
                resetFilter();
                break;
            // Copies the grid selections into the live filter before saveFilter reloads.
            case R.id.save_filter:
                filterPopup.dismiss();
                filterUser = userFilterAdapter.getSelectedIndex();
                filterType = typeFilterAdapter.getSelectedIndex();
                filterDate = dateFilterAdapter.getSelectedIndex();
                saveFilter();
                break;
        }
    }

    final void openEditReport() {
        startActivity(new Intent(this, EditWorkReportAcivity.class));
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    @SuppressWarnings("deprecation")
    private void saveFilter() {
        loadingMore = false;
        lastReportId = 0;
        titleBar.setFirstIcon(R.drawable.btn_filter_active);
        if (rememberCheckBox.isChecked()) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("filter_user", filterUser);
            editor.putInt("filter_type", filterType);
            editor.putInt("filter_date", filterDate);
            editor.putBoolean("remember_filter", true);
            if (filterUser == 4) {
                // Each id is followed by a comma: ids 12 and 34 give "12,34,", the format onCreate
                // parses.
                StringBuffer buffer = new StringBuffer();
                for (Long singleId : selectedUserIds) {
                    buffer.append(singleId + ",");
                }
                editor.putString("filter_selected_user", buffer.toString());
            }
            PrefsUtils.apply(editor);
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("filter_user", 1);
            editor.putInt("filter_type", 0);
            editor.putInt("filter_date", 0);
            editor.putBoolean("remember_filter", false);
            editor.putString("filter_selected_user", "");
            PrefsUtils.apply(editor);
        }
        loadReports();
    }

    /**
     * Only changes the grids and the checkbox; nothing takes effect until the filter is saved.
     */
    private void resetFilter() {
        userFilterAdapter.selectOption(1);
        typeFilterAdapter.selectOption(0);
        dateFilterAdapter.selectOption(0);
        rememberCheckBox.setChecked(false);
    }

    // emptyType: 1 = no network, 2 = no reports at all, 3 = nothing matches the filter
    private void showEmptyState(int emptyType) {
        // The empty view is attached on first use and reused after that.
        if (reportList.getEmptyView() == null) {
            reportList.setEmptyView(findViewById(R.id.empty_state));
        }

        ImageView icon = (ImageView) findViewById(R.id.empty_state_icon);
        TextView title = (TextView) findViewById(R.id.empty_state_title);
        TextView desc = (TextView) findViewById(R.id.empty_state_desc);
        Button addReport = (Button) findViewById(R.id.add_report_btn);
        switch (emptyType) {
            case 1:
                title.setText(getString(R.string.ui_workreport_manager_network_error_title));
                desc.setText(getString(R.string.ui_workreport_manager_network_error_desc));
                addReport.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.ic_nocontent_wifi);
                break;
            case 2:
                title.setText(getString(R.string.ui_workreport_manager_list_empty_title));
                desc.setText(getString(R.string.ui_workreport_manager_list_empty_desc));
                addReport.setVisibility(View.VISIBLE);
                // The add button is handled by the add_report_btn case in onClick.
                addReport.setOnClickListener(this);
                icon.setImageResource(R.drawable.ic_nocontent_worklog);
                break;
            case 3:
                title.setText(getString(R.string.ui_workreport_manager_filter_empty64_title));
                desc.setText(getString(R.string.ui_workreport_manager_filter_empty64_desc));
                addReport.setVisibility(View.GONE);
                icon.setImageResource(R.drawable.ic_nocontent_wifi);
                break;
        }

        reportList.getEmptyView().setVisibility(View.VISIBLE);
    }

    /**
     * When scrolling stops near the end and more pages may exist, shows the footer and requests
     * the next page in append mode.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (atListEnd && hasMore && !loading) {
                footerView.setVisibility(View.VISIBLE);
                loadingMore = true;
                loadReports();
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The total includes the footer, so the end is reached one row early. For example, 15 + 5
        // visible = 20, which is >= 21 - 1.
        atListEnd = (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount - 1);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions at or past the item count belong to the footer and are ignored.
        if (position >= reportAdapter.getItems().size()) {
            return;
        }
        WorkReportRecord report = reportAdapter.getItems().get(position);
        Intent intent = new Intent(this, WorkReportProfileActivity.class);
        intent.putExtra("id", String.valueOf(report.rid));
        intent.putExtra("report", report);
        // The detail screen may return a report id, which onActivityResult removes from the list.
        startActivityForResult(intent, 200);
        if (filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
        }
    }

    private void buildFilterOptions(String[] optionStrings, SparseArray<FilterOption> optionMap, String type) {
        for (int i = 0; i < optionStrings.length; i++) {
            FilterOption option = new FilterOption(this);
            option.checked = false;
            option.index = i;
            option.label = optionStrings[i];
            option.type = type;
            option.enabled = true;
            optionMap.put(i, option);
        }
    }

    /**
     * Branches on resultCode only, so results for request 100 (picker) and request 200 (detail)
     * take the same path. Each acts only on the extra it carries.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                if (data != null) {
                    try {
                        Object result = data.getSerializableExtra("inviteList");
                        if (result != null) {
                            // The picker's set replaces the ids used by the next query and the
                            // next picker launch.
                            selectedUserIds = (HashSet<Long>) result;
                        }

                        String reportId = data.getStringExtra("id");
                        if (!TextUtils.isEmpty(reportId)) {
                            // Removes the first report whose id matches. The loop breaks right
                            // after the removal, so it never keeps iterating over the changed
                            // list.
                            for (WorkReportRecord report : reportAdapter.getItems()) {
                                if ((report.rid + "").equals(reportId)) {
                                    reportAdapter.getItems().remove(report);
                                    reportAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            default:
                break;
        }
    }

    ;

    /**
     * Posts a page-view Payload with the given tag and the current uid on the background bus.
     */
    public void reportPageView(String pageTagName) {
        Payload p = new Payload();
        p.tag = pageTagName;
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("uid", DxContext.getInstance().getUid());
        p.params = map;
        backgroundBus.post(p);
    }

    /**
     * Back closes an open filter popup first instead of leaving the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && filterPopup != null && filterPopup.isShowing()) {
            filterPopup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
