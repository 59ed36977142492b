package com.sankuai.xmpp.imagepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.ChatActivity;
import com.sankuai.xmpp.Device;
import com.sankuai.xmpp.PeerPhone;
import com.sankuai.xmpp.R;

import standin.StandIn;
import unnamed.MessagePacketV1;
import unnamed.PimImageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewActivityTest {

    /** The device's media store holding one picture in the bucket "Camera". */
    public static class MediaStoreProvider extends ContentProvider {
        static String picturePath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String[] names = new String[projection.length];
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String[] parts = projection[i].split(" AS ");
                names[i] = parts[parts.length - 1];
                String column = parts[0];
                row[i] = column.equals(MediaStore.Images.Media._ID) ? 1L
                        : column.equals(MediaStore.Images.Media.DATA) ? picturePath
                        : column.equals(MediaStore.Images.Media.BUCKET_ID) ? "42" : "Camera";
            }
            MatrixCursor cursor = new MatrixCursor(names);
            if (selectionArgs == null || selectionArgs[0].equals("42")) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A picture from the start: the chat's photo plugin opens the picker, the preview sends
     * the picture back to the chat, which uploads it and sends it to the peer, whose URL serves the
     * picture.
     */
    @Test
    public void aPickedPictureIsPreviewedAndSentToThePeer() throws Exception {
        StandIn standIn = Device.standIn();
        PeerPhone peer = new PeerPhone(standIn, 1002L);
        PeerPhone.startLoggedIn(standIn, 1001L);
        ChatActivity chat = PeerPhone.openChat(1002L);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        MediaStoreProvider.picturePath = file.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        final Uri picture = Uri.fromFile(file);

        // The photo plugin asks for a picture; the picker lists the buckets; a tap on "Camera" opens its grid.
        PeerPhone.tapPlugin(chat, chat.getString(R.string.takephoto));
        Intent asked = shadowOf(chat).getNextStartedActivityForResult().intent;
        final ImagePickActivity picker = Robolectric.buildActivity(ImagePickActivity.class, new Intent(asked)).setup().get();
        final ListView buckets = (ListView) picker.findViewById(android.R.id.list);
        Device.waitFor("the buckets", () -> buckets.getAdapter() != null && buckets.getAdapter().getCount() == 1);
        View bucket = buckets.getAdapter().getView(0, null, buckets);
        assertEquals("Camera", ((TextView) bucket.findViewById(R.id.chat_image_bucket_name)).getText().toString());
        buckets.performItemClick(bucket, 0, buckets.getItemIdAtPosition(0));

        // A tap on the picture in the grid opens the preview on it.
        ShadowLooper.idleMainLooper();
        final GridView grid = (GridView) picker.findViewById(R.id.gridView);
        Device.waitFor("the grid", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(ImagePreviewActivity.class.getName(), opened.intent.getComponent().getClassName());

        ActivityController<ImagePreviewActivity> preview = Robolectric.buildActivity(ImagePreviewActivity.class, opened.intent).setup();
        final Activity previewActivity = preview.get();
        assertEquals("1/1", ((TextView) previewActivity.findViewById(R.id.image_title)).getText().toString());
        ViewPager pager = (ViewPager) previewActivity.findViewById(R.id.chat_imgae_picker_view_pager);
        final PhotoView page = (PhotoView) pager.findViewWithTag(picture);
        assertNotNull(page);
        // the preview's delayed load on its own thread
        Device.waitFor("the preview's picture", () -> page.getDrawable() instanceof BitmapDrawable);
        assertEquals(40, ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth());

        // Sending from the preview returns the picture through the picker.
        previewActivity.findViewById(R.id.chat_image_picker_select_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(previewActivity).getResultCode());
        shadowOf(picker).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(previewActivity).getResultIntent());

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(picture, result.getData());
        assertEquals(new ArrayList<Uri>(Collections.singletonList(picture)), result.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // Back in the chat the picture is uploaded and sent; its URL serves the picture.
        shadowOf(chat).receiveResult(asked, Activity.RESULT_OK, result);
        Device.run();
        MessagePacketV1 got = peer.nextMessage();
        assertEquals(4, got.getMsgType());
        PimImageInfo image = new PimImageInfo();
        image.unmarshall(got.getPayload());
        byte[] bytes = PeerPhone.download(image.normal);
        Bitmap served = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(40, served.getWidth());
        peer.close();
    }
}
