package com.sankuai.xmpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;

import com.sankuai.xmpp.secret.SecretSettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import roboguice.RoboGuice;
import standin.StandIn;
import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.FileBody;
import unnamed.ItemByTime;
import unnamed.Subscribe;
import unnamed.StoragePaths;

/**
 * Settings, from the main screen's settings tab: About, shaken, sends the app's log to a contact
 * picked for it, and its icon tapped thrice mirrors the app's files; space clean clears the
 * cache that the user checks; the tone picked for messages rings for the next one; the secret code
 * opens the hidden settings, where a toggle is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** What the chat screen hands to the sender on the background bus. */
    public static class Outbox {
        final List<ItemByTime> sent = new CopyOnWriteArrayList<ItemByTime>();

        @Subscribe
        public void onSend(ItemByTime item) {
            sent.add(item);
        }
    }

    /** The dialog on screen that has the title. */
    private static AlertDialog shown(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && d.isShowing() && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        throw new AssertionError("no dialog " + title);
    }

    private static Activity settingsTab(StandIn standIn) throws Exception {
        Activity main = PeerPhone.startLoggedIn(standIn, 1001L);
        main.findViewById(R.id.main_tab_more).performClick();
        Device.run();
        return main;
    }

    /** Each test's client logs off after it (PeerPhone.logOff says why). */
    @After
    public void logOff() throws Exception {
        PeerPhone.logOff(Device.standIn(), 1001L);
    }

    @Test
    public void aboutShakenSendsTheLogToAContact() throws Exception {
        StandIn standIn = Device.standIn();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        Activity main = settingsTab(standIn);

        main.findViewById(R.id.app_about).performClick();
        Activity about = Device.next();
        assertTrue(about instanceof AboutActivity);

        // The device is shaken.
        SensorEvent shake = SensorEventBuilder.newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                new float[]{20f, 0f, 9.8f}).build();
        shadowSensors.sendSensorEventToListeners(shake);
        AlertDialog ask = shown(about.getString(R.string.send_log_dialog_title));
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        SelectPeersActivity select = (SelectPeersActivity) Device.next();
        Uri log = select.getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(log.getPath().endsWith("_android.txt"));
        // 1002 is checked in the list and the choice confirmed.
        select.getSelectedUids().add(1002L);
        select.onPeerChecked(1002L);
        select.findViewById(R.id.right_title).performClick();
        ChatActivity chat = (ChatActivity) Device.next();
        assertNotNull(chat);
        assertEquals(1002L, ((ChatSession) chat.getIntent().getSerializableExtra("dxId")).getChatId());
        Outbox outbox = new Outbox();
        RoboGuice.getInjector(chat).getInstance(AsyncEventBus.class).register(outbox);

        AlertDialog share = shown(chat.getString(R.string.chatshare));
        assertTrue(shadowOf(share).getMessage().toString().contains("_android.txt"));
        share.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.waitFor("the log file message", () -> !outbox.sent.isEmpty());
        assertEquals(1002L, outbox.sent.get(0).entry.getId().getChatId());
        FileBody file = (FileBody) outbox.sent.get(0).entry.getBody();
        assertEquals(new java.io.File(log.getPath()).getName(), file.name);
        assertTrue(file.size > 0);
    }

    @Test
    public void aboutIconTappedThriceMirrorsTheAppFiles() throws Exception {
        Activity main = settingsTab(Device.standIn());
        Application app = RuntimeEnvironment.getApplication();
        java.io.File data = new java.io.File(app.getFilesDir(), "state.txt");
        java.nio.file.Files.write(data.toPath(), "kept".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // The mirror folder that a developer made on the storage.
        final java.io.File mirror = new java.io.File(StoragePaths.getDir("mirror"));
        mirror.mkdirs();

        main.findViewById(R.id.app_about).performClick();
        Activity about = Device.next();
        java.util.ArrayList<android.view.View> clickable = new java.util.ArrayList<android.view.View>();
        for (android.view.View v : about.findViewById(android.R.id.content).getTouchables()) {
            if (v instanceof android.widget.ImageView) {
                clickable.add(v);
            }
        }
        assertEquals(1, clickable.size());
        for (int i = 0; i < 3; i++) {
            clickable.get(0).performClick();
        }
        Device.waitFor("the mirrored file", () -> new java.io.File(mirror, "state.txt").length() == 4);
    }

    /** The hidden settings, opened as the dialer's *#*#732738#*#* opens them. */
    private static android.preference.PreferenceFragment secretSettings() throws Exception {
        Device.broadcast(new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://732738")));
        Activity opened = Device.next();
        assertTrue(String.valueOf(opened), opened instanceof SecretSettingsActivity);
        return (android.preference.PreferenceFragment) opened.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void secretCodeOpensTheHiddenSettingsWhoseToggleIsKept() throws Exception {
        Device.standIn();
        android.preference.PreferenceFragment secret = secretSettings();
        android.widget.ListView list = (android.widget.ListView) secret.getView().findViewById(android.R.id.list);
        int badge = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("badge".equals(((android.preference.Preference) list.getAdapter().getItem(i)).getKey())) {
                badge = i;
            }
        }
        list.performItemClick(list.getAdapter().getView(badge, null, list), badge, list.getItemIdAtPosition(badge));
        secret.getActivity().finish();
        Device.back();

        assertEquals(false, ((android.preference.CheckBoxPreference) secretSettings().findPreference("badge")).isChecked());
        assertEquals(false, new com.sankuai.xmpp.secret.SecretSettingsStore(RuntimeEnvironment.getApplication())
                .getFlag("badge", true));
    }

    @Test
    public void spaceCleanClearsTheCheckedCache() throws Exception {
        StandIn standIn = Device.standIn();
        Activity main = settingsTab(standIn);
        java.io.File images = new java.io.File(StoragePaths.getCacheDir("images"));
        images.mkdirs();
        java.io.File picture = new java.io.File(images, "cached.jpg");
        java.nio.file.Files.write(picture.toPath(), new byte[8192]);

        main.findViewById(R.id.space_clean).performClick();
        final SpaceCleanActivity clean = (SpaceCleanActivity) Device.next();
        Device.waitFor("the cache sizes", () -> clean.adapter.getCount() > 0);
        android.widget.ListView list = (android.widget.ListView) clean.findViewById(R.id.list);
        int imagesRow = -1;
        for (int i = 0; i < clean.adapter.getCount(); i++) {
            if ("图片".equals(((CleanItem) clean.adapter.getItem(i)).title)) {
                imagesRow = i;
            }
        }
        assertTrue(imagesRow >= 0);
        list.performItemClick(null, imagesRow, 0);
        clean.findViewById(R.id.right_title).performClick();
        Device.waitFor("the cleaned cache", () -> !picture.exists());
        Device.waitFor("the sizes again", () -> {
            for (int i = 0; i < clean.adapter.getCount(); i++) {
                if ("图片".equals(((CleanItem) clean.adapter.getItem(i)).title)) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The device's media store: two notification tones. */
    public static class MediaStoreTones extends android.content.ContentProvider {
        private static final String[] TITLES = {"Bell", "Chime"};

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args,
                                             String order) {
            String[] columns = projection != null ? projection : new String[]{"_id", "title", "title_key"};
            android.database.MatrixCursor c = new android.database.MatrixCursor(columns);
            String last = uri.getLastPathSegment();
            for (int id = 1; id <= TITLES.length && uri.getPath().contains("internal"); id++) {
                if (last.matches("\\d+") && Integer.parseInt(last) != id) {
                    continue;
                }
                Object[] row = new Object[columns.length];
                for (int k = 0; k < columns.length; k++) {
                    // a quoted column, as in SQL, is that text
                    row[k] = columns[k].startsWith("\"") ? columns[k].replace("\"", "")
                            : columns[k].equals("_id") ? (Object) id : columns[k].startsWith("title") ? TITLES[id - 1]
                            : columns[k].equals("_data") ? "/system/media/audio/" + TITLES[id - 1] + ".ogg" : 1;
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/ogg";
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void pickedRingtoneSoundsForTheNextMessage() throws Exception {
        StandIn standIn = Device.standIn();
        Robolectric.setupContentProvider(MediaStoreTones.class, "media");
        Activity main = settingsTab(standIn);

        main.findViewById(R.id.message_notification).performClick();
        // The app's own tone list (the media store has the tones, the system picker none).
        Uri chime = Uri.parse("content://media/internal/audio/media/2");
        // The device plays the tone as it is chosen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, chime), new ShadowMediaPlayer.MediaInfo(1500, 0));
        AlertDialog tones = shown(main.getString(R.string.choose_ringtone));
        android.widget.ListView list = tones.getListView();
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        tones.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.run();
        assertEquals("Chime", ((android.widget.TextView) main.findViewById(R.id.tone_name)).getText().toString());

        // A message arrives while the app is in the background: its notification rings the tone.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.sankuai.xmpp.message.receive").setPackage(app.getPackageName())
                .putExtra("title", "李娜").putExtra("content", "明天见").putExtra("chatId", "1002")
                .putExtra("uri", "chatapp://www.chat.example/chat?type=chat&chatId=1002&pubId=0")
                .putExtra("notify", true).putExtra("badge", 1).putExtra("stamp", System.currentTimeMillis()));
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Device.waitFor("the notification", () -> shadowOf(nm).getNotification("1002".hashCode()) != null);
        assertEquals(chime, shadowOf(nm).getNotification("1002".hashCode()).sound);
    }
}
