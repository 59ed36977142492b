/*
 * Shows the images of one bucket in a grid and lets the user check up to maxSelectNum of them,
 * then returns them through ImagePickActivity. onCreate reads the bucket id, name and limit, and
 * cancels the whole picker if the id or name is missing. Loader -2 then lists that bucket's
 * existing image files, newest id first, into items and allUris. Checkbox changes from
 * ImageGridItem update selectedUris and refresh the size label, buttons and badge. Preview
 * (request 2) and edit (request 0) return through onActivityResult, which either finishes the
 * picker or takes the returned selection.
 */
package com.sankuai.xmpp.imagepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;

import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.EditPictureActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.CollectionUtils;
import com.sankuai.xmpp.utils.FileUtils;
import com.sankuai.xmpp.utils.ImageKeys;
import com.sankuai.xmpp.utils.MimeUtils;
import com.sankuai.xmpp.views.StatisticsButton;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import roboguice.inject.InjectView;

import unnamed.ContentCursorLoader;
import unnamed.Payload;

public class ImageGridFragment  extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, ImageGridListener {

    @InjectView(R.id.gridView)
    private GridView gridView;
    @InjectView(R.id.previewButton)
    private TextView previewButton;
    @InjectView(R.id.sendButton)
    private StatisticsButton sendButton;
    @InjectView(R.id.editButton)
    private StatisticsButton editButton;
    @InjectView(R.id.countBadge)
    private TextView countBadge;
    @InjectView(R.id.originalSizeCheckBox)
    private CheckBox originalCheckBox;

    private LoaderManager loaderManager;
    private ImageGridAdapter adapter;
    private String bucketId;
    private String bucketName;
    /**
     * Upper bound on selectedUris; 9 when the arguments carry no maxSelectImageNum.
     */
    private int maxSelectNum = 9;
    /**
     * Selection in the order it was checked, with no duplicates. It is sent to the preview screen
     * and replaced by the list the preview returns.
     */
    ArrayList<Uri> selectedUris = new ArrayList<>();
    /**
     * Only images whose file exists; allUris holds the same uris in the same order.
     */
    private ArrayList<ImageGridItemData> items = new ArrayList<>();
    private ArrayList<Uri> allUris = new ArrayList<>();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            bucketId = getArguments().getString("bucketId");
            bucketName = getArguments().getString("bucketName");
            maxSelectNum = getArguments().getInt("maxSelectImageNum", 9);
        } else {
            bucketId = savedInstanceState.getString("bucketId");
            bucketName = savedInstanceState.getString("bucketName");
            // The limit is still read from the fragment arguments, which the fragment keeps when
            // it is recreated.
            maxSelectNum = getArguments().getInt("maxSelectImageNum", 9);
        }

        // The picker is cancelled with RESULT_CANCELED. loaderManager then stays null, so
        // onActivityCreated starts no loader.
        if (TextUtils.isEmpty(bucketId) || TextUtils.isEmpty(bucketName)) {
            // cancel
            ((ImagePickActivity) getActivity()).cancelAndFinish();
            return;
        }

        loaderManager = getLoaderManager();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dx_fragment_image_grid, null);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getActivity().setTitle(bucketName);
        ((ImagePickActivity)getActivity()).setLoading(true);

        // false shows the progress bar (see setProgressVisible); it stays until a load finishes or
        // resets.
        setProgressVisible(false);
        showEmptyText(R.string.msg_no_images);

        previewButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        originalCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateOriginalSize();
            }
        });

        // Sets the label and buttons for the current selection, which is empty on first creation.
        updateOriginalSize();
        updateButtons();
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // -2 为图片列表的loader id
        if (loaderManager != null) {
            // Loader id -2 is handled in onCreateLoader and onLoadFinished.
            loaderManager.initLoader(-2, null, this);
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        ContentCursorLoader cursorLoader = null;

        if (id == -2) {
            String[] cols = new String[]{
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
            };

            // Same bucket filter as the bucket list, but sorted by descending _ID, so the highest
            // id comes first.
            cursorLoader = new ContentCursorLoader(getActivity(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cols, MediaStore.Images.Media.BUCKET_ID + "=? AND _data>'/0'",
                    new String[]{ bucketId }, MediaStore.Images.Media._ID + " DESC");
        }

        return cursorLoader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        int id = loader.getId();

        if (id == -2) {
            items.clear();
            allUris.clear();

            // Rewinds first, because a cursor delivered again may already be past its first row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long itemId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                String itemPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                File path = new File(itemPath);
                // Entries whose file is missing are skipped, so the grid can hold fewer items than
                // the cursor has rows.
                if (path != null && path.exists()) {
                    Uri uri = Uri.fromFile(path);

                    ImageGridItemData item = new ImageGridItemData(this);
                    item.id = itemId;
                    item.uri = uri;
                    items.add(item);

                    allUris.add(item.uri);
                }
            }

            if (adapter == null) {
                adapter = new ImageGridAdapter(this, getActivity(), items);
                gridView.setAdapter(adapter);
            } else {
                adapter.setItems(items);
            }
        }

        // true hides the progress bar, whatever the loader id.
        setProgressVisible(true);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            adapter.setItems(null);
        }

        setProgressVisible(true);
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.editButton:
                trackEvent("app_editimg", sendButton.getClickDuration());
                // The edit button is enabled only when exactly one non-gif image is selected, so
                // index 0 exists here.
                editPicture(selectedUris.get(0));
                break;

            case R.id.previewButton:
                if (selectedUris.size() == 1) {
                    openPreview();
                } else {
                    openPreview();
                }
                break;

            case R.id.sendButton:
                trackEvent("app_sendimg", sendButton.getClickDuration());
                ((ImagePickActivity) getActivity()).finishWithResult(buildResultIntent());
                break;

        }
    }

    private void editPicture(Uri selectedUri) {
        Intent intent = new Intent(getActivity(), EditPictureActivity.class);
        intent.putExtra("picture_uri", selectedUri);
        intent.putExtra(ImageKeys.useOriginalImageKey, originalCheckBox.isChecked());
        // The result arrives in onActivityResult as request 0.
        startActivityForResult(intent, 0);
    }

    private void openPreview() {
        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        // Passes only the current selection and the original-size flag; openPreviewAt also passes
        // every uri in the bucket and the clicked position.
        intent.putParcelableArrayListExtra("selectUris", selectedUris);
        intent.putExtra(ImageKeys.useOriginalImageKey, originalCheckBox.isChecked());
        intent.putExtra("maxSelectImageNum", maxSelectNum);
        startActivityForResult(intent, 2);
    }

    private void openPreviewAt(int position) {

        Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
        intent.putParcelableArrayListExtra("selectUris", selectedUris);
        intent.putParcelableArrayListExtra("totalUris", allUris);
        intent.putExtra("bucketId", bucketId);
        intent.putExtra("position", position);
        intent.putExtra("maxSelectImageNum", maxSelectNum);
        startActivityForResult(intent, 2);
    }

    private Intent buildResultIntent() {
        Intent intent = new Intent();

        // The data uri is the first selected image and EXTRA_STREAM holds all of them; the
        // selection must not be empty.
        intent.setDataAndType(selectedUris.get(0), "image/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, selectedUris);
        intent.putExtra(ImageKeys.useOriginalImageKey, originalCheckBox.isChecked());
        return intent;
    }

    @Override public void onItemClick(View v, int position, long id, Uri uri) {
        if (selectedUris.size() == 0) {
            // 当前没有选择任何图片进入时候，进入预览，默认添加当前图片为选择图片
            selectedUris.add(uri);

            // 点击直接预览
            openPreviewAt(position);
        } else if (selectedUris.size() == 1) {
            // 当前只有一张图片被选择，则表明进入为预览选择图
            openPreviewAt(position);
        } else {
            // 当前Uri尚未被添加为选图，直接预览
            if (!selectedUris.contains(uri)) {
                openPreviewAt(position);
            } else {
                // 多选
                openPreview();
            }
        }
    }

    @Override public void onItemCheckedChanged(CompoundButton v, int position, long id, Uri uri, boolean isChecked) {
        // Adds only when the uri is absent, which keeps the list free of duplicates.
        if (selectedUris.contains(uri)) {
            if (!isChecked) {
                selectedUris.remove(uri);
            }
        } else if (isChecked) {
            selectedUris.add(uri);
        }

        // For example, with a limit of 9, checking a tenth image raises the size to 10. v is the
        // item's checkbox, so setChecked(false) re-enters this method with isChecked false and
        // removes the uri there. The remove that follows then finds nothing.
        if (selectedUris != null && selectedUris.size() > maxSelectNum) {
            new AlertDialog.Builder(getActivity()).setMessage(String.format(getString(R.string.max_select_image_warning), maxSelectNum)).setPositiveButton(R.string.ok, null).show();
            v.setChecked(false);
            selectedUris.remove(uri);
        }
        updateOriginalSize();
        updateButtons();
        updateCountBadge();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (2 == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The preview's list replaces the selection. If it is not empty, the preview's own
                // result intent is returned to the caller unchanged.
                selectedUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);

                if (!CollectionUtils.isEmpty(selectedUris)) {
                    ((ImagePickActivity) getActivity()).finishWithResult(data);
                } else {
                    // 在预览界面清空图片选中,更新View
                    adapter.notifyDataSetInvalidated();
                    updateOriginalSize();
                    updateButtons();
                    updateCountBadge();
                }
            } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                selectedUris = data.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                adapter.notifyDataSetInvalidated();
                updateOriginalSize();
                updateButtons();
                updateCountBadge();
            }
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // edit pic 之后返回选图操作
            Uri uri = data.getParcelableExtra("picture_uri");
            if (uri != null) {
                boolean compressed = data.getBooleanExtra("compressed", false);
                selectedUris.clear();
                selectedUris.add(uri);
                Intent intent = buildResultIntent();
                intent.putExtra("compressed", compressed);
                ((ImagePickActivity) getActivity()).finishWithResult(intent);
            }
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        // These are the keys onCreate reads back when savedInstanceState is not null.
        outState.putString("bucketId", bucketId);
        outState.putString("bucketName", bucketName);
        outState.putInt("maxSelectImageNum", maxSelectNum);
    }

    public void showEmptyText(int resId) {
        // Writes the text into the grid's empty view, or into a new TextView when none is set.
        TextView textView = (TextView) gridView.getEmptyView();

        if (textView == null) {
            textView = new TextView(getActivity());
            textView.setTextAppearance(getActivity(), android.R.style.TextAppearance_DeviceDefault_Small);
        }

        textView.setText(resId);
    }

    public void setProgressVisible(boolean visible) {
        View fragmentView = getView();
        if (fragmentView != null) {
            View progressBar = fragmentView.findViewById(R.id.progress);
            // Inverted: true hides the progress bar and false shows it.
            progressBar.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    final void updateOriginalSize() {
        // Sums the bytes of the selected files only while the original-size box is checked; files
        // that cannot be resolved or no longer exist add 0.
        if (originalCheckBox.isChecked() && selectedUris != null && selectedUris.size() > 0) {
            long size = 0;
            for (Uri u : selectedUris) {
                File file = FileUtils.getFileFromUri(getActivity(), u);
                if (file != null && file.exists()) {
                    size += file.length();
                }
            }
            originalCheckBox.setText(getString(R.string.msg_image_original) + "(" + formatSize(size) + ")");
        } else {
            originalCheckBox.setText(R.string.msg_image_original);
        }
    }

    private String formatSize(long size) {
        // For example, 1,572,864 bytes gives "1.50M", 2,048 gives "2K" because of integer
        // division, and 500 gives "500B".
        long M = 1 * 1024 * 1024;
        long G = M * 1024;
        if (size >= G) {
            return String.format("%.2fG", (float) size / G);
        } else if (size >= M) {
            return String.format("%.2fM", (float) size / M);
        } else if (size >= 1024) {
            return String.format("%dK", (size / 1024));
        } else {
            return String.format("%dB", size);
        }
    }

    private void updateButtons() {
        int disabledColor = Color.parseColor("#ff7895bf");
        int selectCount = selectedUris == null ? 0 : selectedUris.size();

        // edit picture
        if (selectCount == 1) {
            // The type is judged by the file extension of the uri path; a gif disables editing.
            if ("gif".equalsIgnoreCase(MimeUtils.getExtension(selectedUris.get(0).getPath()))) {
                editButton.setEnabled(false);
                editButton.setTextColor(disabledColor);
            } else {
                editButton.setEnabled(true);
                editButton.setTextColor(Color.WHITE);
            }
        } else {
            editButton.setEnabled(false);
            editButton.setTextColor(disabledColor);
        }

        // send
        if (selectCount > 0) {
            sendButton.setEnabled(true);
            sendButton.setTextColor(Color.WHITE);

            previewButton.setEnabled(true);
            previewButton.setTextColor(Color.WHITE);
        } else {
            sendButton.setEnabled(false);
            sendButton.setTextColor(disabledColor);

            previewButton.setEnabled(false);
            previewButton.setTextColor(disabledColor);
        }
    }

    private void trackEvent(String eventTag, int duration) {
        // Posts an event with the user id and the given duration on the background bus inherited
        // from BaseFragment.
        Payload event= new Payload();
        event.tag = eventTag;
        event.params = new HashMap<>();
        event.params.put("uid", DxContext.getInstance().getUid());
        event.params.put("ts", duration);
        backgroundBus.post(event);
    }

    private void updateCountBadge() {
        int selectCount = selectedUris == null ? 0 : selectedUris.size();

        // The badge is hidden when nothing is selected and otherwise shows the count.
        if (selectCount == 0) {
            if (countBadge.getVisibility() != View.GONE) {
                countBadge.setVisibility(View.GONE);
            }
        } else {
            if (countBadge.getVisibility() != View.VISIBLE) {
                countBadge.setVisibility(View.VISIBLE);
            }

            countBadge.setText(String.valueOf(selectCount));
        }
    }
}
