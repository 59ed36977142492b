/*
 * Adapter listing clean items, each with its title, formatted size and a checkbox. setItems copies
 * and sorts the items by priority and clears every check state. Check states are stored by list
 * position in checkedStates and are written either by toggleChecked or by the per-row
 * SpaceCleanCheckListener. getCheckedItems reads them back to build the list that gets cleaned.
 */
package com.sankuai.xmpp;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sankuai.xmpp.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class SpaceCleanAdapter extends BaseAdapter{

        final SpaceCleanActivity activity;

	private List<CleanItem> items = new ArrayList<CleanItem>();
	
	private final LayoutInflater inflater;
	
	/**
	 * Keyed by list position rather than by item, which is why setItems must clear it whenever the
	 * order can change.
	 */
	SparseArray<Boolean> checkedStates = new SparseArray<Boolean>();
	
	
	public SpaceCleanAdapter(SpaceCleanActivity activity, Context context) {
        	super();
                this.activity = activity;
		inflater = LayoutInflater.from(context);
	}

	public void setItems(List<CleanItem> items) {
		this.items.clear();
		// Copies into the adapter's own list, so sorting never reorders the caller's list; the
		// states are then cleared because old positions no longer match after the re-sort.
		this.items.addAll(items);
		this.checkedStates.clear();
		Collections.sort(this.items);
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	public List<CleanItem> getCheckedItems() {
		List<CleanItem> cleanItems = new ArrayList<CleanItem>();
		for (int i = 0; i < getCount(); i++) {
			// A position with no entry counts as unchecked.
			if (checkedStates.get(i, Boolean.valueOf(false))) {
				cleanItems.add(items.get(i));
			}
		}
		return cleanItems;
	}

	public void toggleChecked(int i) {
		boolean checked = checkedStates.get(i, Boolean.valueOf(false));
		// Flips the stored state and calls notifyDataSetChanged so getView redraws the checkbox
		// from the new value.
		checkedStates.put(i, !checked);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		SpaceCleanViewHolder holder;
		View view = convertView;
		if (view == null) {
			holder = new SpaceCleanViewHolder(this);
			view = inflater.inflate(R.layout.space_clean_fragment, null);
			holder.nameView = (TextView) view.findViewById(R.id.Title);
			holder.sizeView = (TextView) view.findViewById(R.id.Size);
			holder.checkBox = (CheckBox) view.findViewById(R.id.CheckBox);
			view.setTag(holder);
		} else {
			holder = (SpaceCleanViewHolder) view.getTag();
		}
		CleanItem item = items.get(i);
		holder.nameView.setText(item.title);
		// Passes the byte size and 1 as the digits argument to FileUtils.formatFileSizeWithDigits.
		holder.sizeView.setText(FileUtils.formatFileSizeWithDigits(item.size, 1));
		// The old listener is removed first, so restoring a recycled row's state does not fire the
		// previous position's listener and write into the wrong key; a listener for position i is
		// then attached.
		holder.checkBox.setOnCheckedChangeListener(null);
		holder.checkBox.setChecked(checkedStates.get(i, Boolean.valueOf(false)));
		holder.checkBox.setOnCheckedChangeListener(new SpaceCleanCheckListener(this, i));
		return view;
	}
}
