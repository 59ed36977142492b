/*
 * Feeds a grid of images from a list of ImageGridItemData, creating one ImageGridItem per cell and
 * routing its events to the owning ImageGridFragment. The adapter keeps its own copy of the list,
 * so content changes go through setItems, which also refreshes the grid. getView shows a GIF badge
 * when the file's extension is gif. It binds each cell with a flag saying whether its uri is in
 * the fragment's selectedUris.
 */
package com.sankuai.xmpp.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.ImageUtils;
import com.sankuai.xmpp.utils.MimeUtils;

import java.util.ArrayList;

class ImageGridAdapter extends BaseAdapter {
    final ImageGridFragment fragment;
    private Context context;
    private ArrayList<ImageGridItemData> items = new ArrayList<ImageGridItemData>();

    /**
     * The raw list's elements are copied into the typed list; a null list leaves the adapter
     * empty.
     */
    public ImageGridAdapter(ImageGridFragment fragment, Context context, ArrayList items) {
        this.fragment = fragment;
        this.context = context;
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }

    /**
     * The list is cleared even for null, so passing null empties the grid.
     */
    public void setItems(ArrayList<ImageGridItemData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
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
        // The position doubles as the id, so ids change whenever setItems reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The listener is attached only when a cell is first created; recycled cells keep it.
            convertView = new ImageGridItem(this.context);
            ((ImageGridItem) convertView).setListener(this.fragment);
        }
        long imageId = items.get(position).id;
        Uri imageUri = items.get(position).uri;
        // The extension is taken from the resolved file path on every getView, so each scroll
        // repeats the lookup.
        if ("gif".equalsIgnoreCase(MimeUtils.getExtension(ImageUtils.resolveFilePath(fragment.getActivity(), imageUri)))) {
            convertView.findViewById(R.id.gif_tips).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.gif_tips).setVisibility(View.GONE);

        }
        ((ImageGridItem) convertView).bind(position, imageId, imageUri, fragment.selectedUris.contains(imageUri));
        return convertView;
    }
}
