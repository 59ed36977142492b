package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sankuai.xmpp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Rows of the work report list: author, day or week, report date and the work text.
 */
public class ReportAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private final List<WorkReportRecord> items = new ArrayList<WorkReportRecord>();
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    public ReportAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public List<WorkReportRecord> getItems() {
        return items;
    }

    public void setItems(List<WorkReportRecord> reports) {
        items.clear();
        if (reports != null) {
            items.addAll(reports);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<WorkReportRecord> reports) {
        if (reports != null) {
            items.addAll(reports);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).rid;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.workreport_list_item, parent, false);
        }
        WorkReportRecord report = items.get(position);
        ((TextView) convertView.findViewById(R.id.report_author)).setText(report.username);
        ((TextView) convertView.findViewById(R.id.report_kind)).setText(
                context.getString(report.type == 2 ? R.string.edit_work_report_week : R.string.edit_work_report_day));
        ((TextView) convertView.findViewById(R.id.report_date)).setText(dateFormat.format(new Date(report.date)));
        ((TextView) convertView.findViewById(R.id.report_work)).setText(report.work);
        return convertView;
    }
}
