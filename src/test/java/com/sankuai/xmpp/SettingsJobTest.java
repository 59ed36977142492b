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

import com.sankuai.xmpp.push.PushJobTest;
import com.sankuai.xmpp.secret.SecretSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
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
import unnamed.OnBusEvent;

/**
 * Settings, from the main screen's settings tab: About, shaken, sends the app's log to a contact
 * picked for it; the secret code opens the hidden settings.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

    /** What the chat screen hands to the sender on the background bus. */
    public static class Outbox {
        final List<ItemByTime> sent = new CopyOnWriteArrayList<ItemByTime>();

        @OnBusEvent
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
        PushJobTest.storedLogin(standIn, "13800000001", "pass1001", 1001L);
        Activity main = Device.launch();
        main.findViewById(R.id.main_tab_more).performClick();
        Device.run();
        return main;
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
    public void secretCodeOpensTheHiddenSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // What the dialer broadcasts for *#*#732738#*#*.
        Device.broadcast(new Intent("android.provider.Telephony.SECRET_CODE",
                Uri.parse("android_secret_code://732738")));
        Activity opened = Device.next();
        assertTrue(String.valueOf(opened), opened instanceof SecretSettingsActivity);
    }
}
