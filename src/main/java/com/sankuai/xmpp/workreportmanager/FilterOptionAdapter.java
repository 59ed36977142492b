/*
 * Backs one filter grid in the work report popup, drawing each FilterOption as a radio button
 * whose text, checked and enabled states copy the option's fields. Options are keyed 0 to n-1, so
 * SparseArray keys, positions and get(i) line up. A click moves the single selection, may open the
 * user picker on the owner, and updates the owner's type and date adapters so that date option 1
 * and type option 2 are never both selectable. The owner reads the choice back through
 * getSelectedIndex when the filter is saved.
 */
package com.sankuai.xmpp.workreportmanager;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.sankuai.xmpp.R;

class FilterOptionAdapter extends BaseAdapter {

    final WorkReportListActivity owner;
    final SparseArray<FilterOption> options;

    FilterOptionAdapter(WorkReportListActivity workReportListActivity, SparseArray<FilterOption> options) {
        this.owner = workReportListActivity;
        this.options = options;
    }

    public int getCount() {
        return options.size();
    }

    public Object getItem(int position) {
        return options.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    ;

    /**
     * Makes index the only checked option. An index outside 0 to size-1 leaves every option
     * unchecked, and getSelectedIndex then returns -1.
     */
    public void selectOption(int index) {
        for (int i = 0; i < options.size(); i++) {
            options.get(i).checked = (i == index);
        }
        notifyDataSetChanged();
    }

    ;

    // Disables the option at index and enables all others; -1 enables every option.
    public void disableOnly(int index) {
        for (int i = 0; i < options.size(); i++) {
            if (i == index) {
                options.get(i).enabled = false;
                options.get(i).enabled = false;
            } else {
                options.get(i).enabled = true;
            }
        }
        notifyDataSetChanged();
    }

    ;

    /**
     * Returns the first checked position, or -1 when none is checked.
     */
    public int getSelectedIndex() {
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).checked) {
                return i;
            }
        }
        return -1;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final FilterOptionHolder holder;
        if (convertView == null) {
            convertView = View.inflate(owner, R.layout.workreport_list_filter_radiobutton, null);
            holder = new FilterOptionHolder(this);
            holder.radioButton = (RadioButton) convertView.findViewById(R.id.option);
            convertView.setTag(holder);
        } else {
            holder = (FilterOptionHolder) convertView.getTag();
        }
        final FilterOption option = options.get(position);
        holder.radioButton.setText(option.label);
        holder.radioButton.setChecked(option.checked);
        holder.radioButton.setEnabled(option.enabled);
        // A new listener is bound on each getView call, so it captures the option and position
        // this recycled row currently shows.
        holder.radioButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Acts only when the click leaves the button checked. The branches are tried in
                // order. For example, tapping type option 2 disables date option 1, and tapping
                // another type option while date option 1 is selected keeps type option 2
                // disabled. Any other tap outside the user grid re-enables every type and date
                // option.
                if (holder.radioButton.isChecked()) {
                    // User option 4 opens the picker with the current ids. Its answer reaches the
                    // owner's onActivityResult under request code 100, while the option is still
                    // selected below.
                    if ("type_user".equals(option.type) && position == 4) {
                        Intent intent = new Intent(owner, SelectWorkReportUserActivity.class);
                        intent.putExtra("inviteList", owner.selectedUserIds);
                        intent.putExtra("title", owner.getString(R.string.workreport_select_somebody_title));
                        owner.startActivityForResult(intent, 100);
                        owner.overridePendingTransition(R.anim.contacts_show, android.R.anim.fade_out);
                    } else if ("type_type".equals(option.type) && position == 2) {
                        owner.dateFilterAdapter.disableOnly(1);
                    } else if ("type_date".equals(option.type) && position == 1) {
                        owner.typeFilterAdapter.disableOnly(2);
                    } else if ("type_type".equals(option.type) && owner.dateFilterAdapter.getSelectedIndex() == 1) {
                        owner.typeFilterAdapter.disableOnly(2);
                    } else if ("type_date".equals(option.type) && owner.typeFilterAdapter.getSelectedIndex() == 2) {
                        owner.dateFilterAdapter.disableOnly(1);
                    } else if (!"type_user".equals(option.type)) {
                        owner.typeFilterAdapter.disableOnly(-1);
                        owner.dateFilterAdapter.disableOnly(-1);
                    }

                    selectOption(position);
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    ;
}
