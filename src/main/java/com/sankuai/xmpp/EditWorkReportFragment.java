/*
 * Provides one report editor, daily when its "type" argument is 0 and weekly when it is 1, with
 * title and content fields plus, for weekly only, a problem field. Tapping the date selector
 * reports the type to the hosting activity through DateChangeListener, which later pushes the
 * picked date back through setSubtitle and updateDateLabels. submitReport checks that title or
 * content has text, builds a SaveReportRequest from the fields and the given yyyy-MM-dd date, and
 * posts it on backgroundBus.
 */
package com.sankuai.xmpp;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.utils.WeekUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import unnamed.ReportType;
import unnamed.SaveReportRequest;

public class EditWorkReportFragment extends BaseFragment implements View.OnClickListener {

    private int reportType;
    private Date selectedDate;
    private EditText titleInput;
    private EditText contentInput;
    private EditText extraInput;
    /**
     * Set only when the host activity implements DateChangeListener; otherwise tapping the date
     * selector does nothing.
     */
    private DateChangeListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DateChangeListener) {
            listener = (DateChangeListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup rootView, Bundle savedInstanceState) {
        View view = layoutinflater.inflate(R.layout.fragment_edit_work_report, null);
        titleInput = (EditText) view.findViewById(R.id.editworkreporttitle);
        contentInput = (EditText) view.findViewById(R.id.editworkreportcontent);
        extraInput = (EditText) view.findViewById(R.id.editworkreportproblemedittext);
        TextView leftDateLabel = (TextView) view.findViewById(R.id.editworkreporttextviewleft);
        TextView rightDateLabel = (TextView) view.findViewById(R.id.editworkreporttextviewright);
        // A missing argument gives the daily editor.
        reportType = getArguments().getInt("type", 0);
        // The daily editor hides the problem section and labels its two fields with today and
        // tomorrow plus their postfix strings; the weekly one shows that section and uses fixed
        // labels.
        if (reportType == 0) {
            view.findViewById(R.id.editworkreportlayoutproblem).setVisibility(android.view.View.GONE);
            SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
            selectedDate = new Date();
            leftDateLabel.setText(formatter.format(selectedDate) + getActivity().getResources().getString(R.string.edit_work_report_date_left_postfix));
            Calendar cal = Calendar.getInstance();
            cal.setTime(selectedDate);
            // Calendar.add carries across month and year ends, so the last day of December gives
            // the first of January for the right label.
            cal.add(Calendar.DAY_OF_YEAR, 1);
            rightDateLabel.setText(formatter.format(cal.getTime()) + getActivity().getResources().getString(R.string.edit_work_report_date_right_postfix));
            TextView subtitle = (TextView) view.findViewById(R.id.editworkreportsubtitle);
            subtitle.setText(WeekUtils.formatDateWithWeekday(new Date()));
        } else {
            view.findViewById(R.id.editworkreportlayoutproblem).setVisibility(android.view.View.VISIBLE);
            leftDateLabel.setText(R.string.edit_work_report_date_work_content);
            rightDateLabel.setText(R.string.edit_work_report_date_plan);
            selectedDate = new Date();
            TextView subtitle = (TextView) view.findViewById(R.id.editworkreportsubtitle);
            subtitle.setText(WeekUtils.formatThisWeek(new Date()));
        }
        view.findViewById(R.id.editworkreportdateselect).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.editworkreportdateselect:
                if (listener != null) {
                    // selectedDate is set to the current time when the view is built and passed
                    // unchanged; the picked date is kept by the activity.
                    listener.onDateChanged(reportType, selectedDate);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs the fragment's view to exist, since the text view is found through getView().
     */
    public void setSubtitle(String subtitle) {
        TextView textView = (TextView) getView().findViewById(R.id.editworkreportsubtitle);
        textView.setText(subtitle);
    }


    /**
     * Applies the same today and tomorrow label rule as onCreateView to a picked date.
     */
    public void updateDateLabels(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        TextView textView = (TextView) getView().findViewById(R.id.editworkreporttextviewleft);
        textView.setText(formatter.format(date) + getActivity().getResources().getString(R.string.edit_work_report_date_left_postfix));
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_YEAR, 1);
        textView = (TextView) getView().findViewById(R.id.editworkreporttextviewright);
        textView.setText(formatter.format(cal.getTime()) + getActivity().getResources().getString(R.string.edit_work_report_date_right_postfix));
    }

    /**
     * True when the field has no text or only whitespace.
     */
    public boolean isFieldEmpty(EditText field) {
        if (field.getText() == null || IntentUtils.isEmpty(field.getText().toString().trim()))
            return true;
        else
            return false;
    }

    /**
     * Returns whether a request was posted; returns false, with the tip toast for the editor's
     * type, when both title and content are blank after trimming.
     */
    public boolean submitReport(String date) {
        boolean hasInput = false;
        if (isFieldEmpty(titleInput) && isFieldEmpty(contentInput)) {
            if (reportType == 0) {
                Toast.makeText(getActivity(), R.string.edit_work_report_day_tip, Toast.LENGTH_SHORT).show();
            } else if (reportType == 1) {
                Toast.makeText(getActivity(), R.string.edit_work_report_week_tip, Toast.LENGTH_SHORT).show();
            }
        } else {
            hasInput = true;
            String title = "";
            String content = "";
            // A field left empty is sent as an empty string rather than left out.
            if (IntentUtils.isEmpty(titleInput.getText())) {
                title = "";
            } else {
                title = titleInput.getText().toString();
            }
            if (IntentUtils.isEmpty(contentInput.getText())) {
                content = "";
            } else {
                content = contentInput.getText().toString();
            }
            SaveReportRequest request = new SaveReportRequest();
            if (reportType == 0) {
                request.work = title;
                request.plan = content;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    // Parsing yyyy-MM-dd gives midnight of that day in the default time zone; if
                    // parsing fails the trace is printed and request.date keeps its default.
                    Date reportDate = formatter.parse(date);
                    request.date = reportDate.getTime();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                request.type = ReportType.DAY;
            } else if (reportType == 1) {
                request.work = title;
                request.plan = content;
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    Date reportDate = formatter.parse(date);
                    request.date = reportDate.getTime();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Only weekly requests carry the problem text.
                request.problem = IntentUtils.isEmpty(extraInput.getText()) ? ""
                        : extraInput.getText().toString();
                request.type = ReportType.WEEK;
            }
            // The reply is handled by the activity's SaveReportResult subscriber, which also
            // closes the progress dialog shown for this call.
            backgroundBus.post(request);
        }
        return hasInput;
    }

    /**
     * Unlike isFieldEmpty, the text is checked without trimming; the activity uses this for its
     * exit warning.
     */
    public boolean hasNoInput() {
        if (IntentUtils.isEmpty(titleInput.getText()) && IntentUtils.isEmpty(contentInput.getText()))
            return true;
        return false;
    }
}
