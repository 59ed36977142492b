/*
 * Shows a list of ServiceAccount rows, each with a name, description, icon and action button. The
 * button's label and enabled state follow the account's auth status. setItems replaces the
 * contents and notifies the list, and getView inflates or reuses a row, storing its views in an
 * AppItemHolder as the view tag. Button taps go to the AppClickListener given to the constructor,
 * with the tapped account read back from the button's tag.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

    public ArrayList<ServiceAccount> items = new ArrayList<ServiceAccount>();
    private final Context context;
    private final LayoutInflater inflater;
    AppClickListener listener;

    @Override
    public Object getItem(int position) {
        return getAppAt(position);
    }

    public AppListAdapter(Context context, AppClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for any position at or past the end instead of throwing. A negative position
     * still reaches items.get and throws.
     */
    public ServiceAccount getAppAt(int position) {
        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Copies the given elements into the adapter's own list, so later changes to the caller's list
     * are not seen. A null argument leaves the adapter empty.
     */
    public void setItems(final ArrayList<ServiceAccount> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        AppItemHolder item = null;
        if (view == null) {
            view = inflater.inflate(R.layout.nb_item_work_app, parent, false);
            item = new AppItemHolder(this);
            item.nameText = (TextView) view.findViewById(R.id.app_name);
            item.descriptionText = (TextView) view.findViewById(R.id.app_description);
            item.iconView = (SimpleDraweeView) view.findViewById(R.id.app_icon);
            item.actionButton = (Button) view.findViewById(R.id.app_action);
            view.setTag(item);
        } else {
            item = (AppItemHolder) view.getTag();
        }
        final ServiceAccount app = getAppAt(position);
        item.nameText.setText(app.name);
        item.descriptionText.setText(app.description);
        item.iconView.setImageURI(Uri.parse(app.icon));
        final ServiceAuthStatus status = app.getAuthStatus();
        // Each case sets the enabled flag because a recycled row keeps the state of the account it
        // showed before. Only AUTHORITYING disables the button, and REJECTED shows the same
        // enabled label as ADD.
        switch (status) {
            case ADD:
                item.actionButton.setEnabled(true);
                item.actionButton.setText("添加");
                break;
            case OPEN:
                item.actionButton.setEnabled(true);
                item.actionButton.setText("打开");
                break;
            case AUTHORITYING:
                item.actionButton.setText("申请中");
                item.actionButton.setEnabled(false);
                break;
            case REJECTED:  //拒绝后怎么显示
                item.actionButton.setEnabled(true);
                item.actionButton.setText("添加");
                break;
        }

        // The account is stored on the button itself, so the listener reads the account of the
        // row's current binding. A new listener is attached on every bind and replaces the
        // previous one.
        item.actionButton.setTag(app);
        item.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServiceAccount app = (ServiceAccount) view.getTag();
                if (app != null) {
                    listener.onClick(app);
                }
            }
        });
        return view;
    }
}
