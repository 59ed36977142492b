/*
 * Shows a single-choice dialog of notification sounds from internal and external storage, merged
 * and ordered by title key, with the current selection from the RingtoneSelection preselected.
 * Tapping a row previews it, and confirm stores the tapped URI back into the selection. Both
 * buttons release the player and close the cursor. The listener classes share one-element arrays
 * with the dialog, so they all see the same tapped URI and the same MediaPlayer.
 */
package com.sankuai.xmpp.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.sankuai.xmpp.R;

import java.io.IOException;

public class RingtonePicker {
    RingtoneSelection source;

    public RingtonePicker(RingtoneSelection preview) {
        source = preview;
    }

    private Cursor queryInternalAudio(Context context) {
        Uri internal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
        // The third column is a quoted string literal holding the content URI, so every row
        // carries its own base URI even after the two cursors are merged.
        String[] iCols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                "\"" + MediaStore.Audio.Media.INTERNAL_CONTENT_URI.toString() + "\"", MediaStore.Audio.Media.TITLE_KEY};
        // Selects only rows whose IS_NOTIFICATION flag equals 1.
        String[] iArgs = {"1"};
        return context.getContentResolver().query(internal, iCols, MediaStore.Audio.Media.IS_NOTIFICATION + "=?",
                iArgs, MediaStore.Audio.Media.TITLE_KEY);
    }

    private Cursor queryExternalAudio(Context context) {
        String[] eCols = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                "\"" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString() + "\"", MediaStore.Audio.Media.TITLE_KEY};
        String[] eArgs = {"1"};
        String status = Environment.getExternalStorageState();
        // External media is queried only when storage is mounted, read-only included; otherwise
        // null is returned.
        if (status.equals(Environment.MEDIA_MOUNTED) || status.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
            return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, eCols,
                    MediaStore.Audio.Media.IS_NOTIFICATION + "=?", eArgs, MediaStore.Audio.Media.TITLE_KEY);
        }
        return null;
    }

    public Uri getUriAtPosition(Cursor cursor, int index) {
        if (cursor != null && cursor.moveToPosition(index)) {
            String base_uri = cursor.getString(2);
            long id = cursor.getLong(0);
            // Example: a row whose third column holds the internal audio content URI and whose _id
            // is 12 yields that URI with /12 appended.
            return ContentUris.withAppendedId(Uri.parse(base_uri), id);
        }
        return null;
    }

    public int findPositionOfUri(Uri uri, Cursor cursor) {
        if (uri == null) {
            return -1;
        }
        int count = cursor.getCount();
        if (cursor.moveToFirst()) {
            Uri base_uri = null;
            String last = null;
            for (int i = 0; i < count; i++) {
                String u = cursor.getString(2);
                // The parsed base URI is reused while consecutive rows carry the same string,
                // saving a parse per row.
                if (base_uri == null || !u.equals(last)) {
                    last = u;
                    base_uri = Uri.parse(u);
                }
                long id = cursor.getLong(0);
                if (uri.equals(ContentUris.withAppendedId(base_uri, id))) {
                    return i;
                }
                cursor.move(1);
            }
        }
        // A URI that is not found yields -1, which AlertDialog treats as no preselected item.
        return -1;
    }

    public void showPicker(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Uri[] newUri = new Uri[1];
        Cursor audioCursor = new SortedMergeCursor(new Cursor[]{queryInternalAudio(activity), queryExternalAudio(activity)},
                MediaStore.Audio.Media.TITLE_KEY);
        if (audioCursor != null && audioCursor.getCount() > 0) {
            int pos = findPositionOfUri(source.getUri(), audioCursor);
            // Each call creates a fresh player, which whichever button closes the dialog then
            // releases.
            final MediaPlayer[] player = new MediaPlayer[]{new MediaPlayer()};
            new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.choose_ringtone))
                    .setSingleChoiceItems(audioCursor, pos, MediaStore.Audio.Media.TITLE,
                            new RingtoneItemClickListener(this, newUri, audioCursor, activity, player))
                    .setPositiveButton("确定", new ConfirmClickListener(this, newUri, player, audioCursor))
                    .setNegativeButton("取消", new CancelClickListener(this, player, audioCursor)).show();
        } else {
            Toast.makeText(activity, R.string.no_ring_tone, Toast.LENGTH_SHORT).show();
        }

    }

    void stopAndRelease(MediaPlayer mp) {
        if (mp == null && !mp.isPlaying()) {
            return;
        }
        mp.stop();
        mp.release();
    }

    final void preparePlayback(Context context, MediaPlayer player, Uri uri) {
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset returns the player to idle, so a new data source can be set on each tap.
            player.reset();
            player.setDataSource(context, uri);
            // Playback starts in PlayerPreparedListener once preparation completes; an IOException
            // from setDataSource silently skips the preview.
            player.prepareAsync();
            player.setOnPreparedListener(new PlayerPreparedListener(this));
        } catch (IOException e) {
        }
    }
}
