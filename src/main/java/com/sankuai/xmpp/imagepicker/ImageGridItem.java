/*
 * One cell of the image grid: a thumbnail and a checkbox bound to a position, id and uri. Taps on
 * the image and user changes to the checkbox are forwarded to the ImageGridListener. bind loads
 * the thumbnail and sets the check state without reporting it back.
 */
package com.sankuai.xmpp.imagepicker;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.KeyboardUtils;

public class ImageGridItem extends RelativeLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private long id;
    private int position;
    private Uri uri;
    private ImageGridListener listener;
    private AsyncTask loadTask;
    private ImageView imageView = null;
    private CompoundButton checkBox = null;
    /**
     * true only during bind's own setChecked, so restoring a row's state is not reported as a user
     * change.
     */
    private boolean suppressCallback = false;

    private int thumbSize;

    public ImageGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Thumbnails are requested at 48dp square.
        thumbSize = KeyboardUtils.dpToPx(context,48);

        LayoutInflater.from(context).inflate(R.layout.dx_view_mupltiselect_image_grid_item, this);
        imageView = (ImageView) findViewById(R.id.image);
        imageView.setOnClickListener(this);

        checkBox = (CompoundButton) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(this);
    }

    public ImageGridItem(Context context) {
        this(context, null, 0);
    }

    public ImageGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void bind(int position, long id, Uri uri, boolean isChecked) {
        this.position = position;
        this.id = id;
        this.uri = uri;

        // 显示占位图
        imageView.setImageResource(R.drawable.dx_image_load_hold);
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = ImageLoader.display(imageView, uri, thumbSize, thumbSize);

        // setChecked fires onCheckedChanged synchronously, so the flag must wrap exactly this
        // call.
        suppressCallback = true;
        checkBox.setChecked(isChecked);
        suppressCallback = false;
    }

    public void setListener(ImageGridListener listener) {
        this.listener = listener;
    }

    @Override public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, position, id, uri);
        }
    }

    @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (listener != null && !suppressCallback) {
            listener.onItemCheckedChanged(buttonView, position, id, uri, isChecked);
        }
    }
}
