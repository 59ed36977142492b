package com.sankuai.xmpp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandIn;

/**
 * The host's part of the start, as a device plays it: the stand-in servers on this machine, the
 * services that the program starts (Robolectric only records startService) created and run, and
 * time that passes on the device's clock as it passes on the wall clock.
 */
public final class Device {
    private static StandIn standIn;
    private static final Map<String, ServiceController<? extends Service>> services =
            new HashMap<String, ServiceController<? extends Service>>();
    private static Application runningApp;
    /** The open activities, the front one first. */
    private static final Deque<ActivityController<? extends Activity>> screens =
            new ArrayDeque<ActivityController<? extends Activity>>();
    private static int starts;

    private Device() {
    }

    /** The stand-in servers, started once a run on free ports; the client's settings point at them. */
    public static synchronized StandIn standIn() throws Exception {
        if (standIn == null) {
            standIn = StandIn.start(0, 0, 0);
        }
        return standIn;
    }

    /** Runs what the program asked for since the last call: started services, the main thread's work. */
    public static void run() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != runningApp) {
            services.clear();
            screens.clear();
            runningApp = app;
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> running = services.get(name);
            if (running == null) {
                try {
                    running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                services.put(name, running);
            } else {
                running.withIntent(i);
            }
            running.startCommand(0, ++starts);
        }
        downloads(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The device's download manager (Robolectric only queues the requests): each pending download
     * is fetched, with its headers, into its destination and marked done, or failed.
     */
    private static void downloads(Application app) {
        android.app.DownloadManager dm = (android.app.DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager queue = shadowOf(dm);
        for (long id = 0, found = 0; found < queue.getRequestCount() && id < 10000; id++) {
            android.app.DownloadManager.Request request = queue.getRequest(id);
            if (request == null) {
                continue;
            }
            found++;
            org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = shadowOf(request);
            if (r.getStatus() != 0 && r.getStatus() != android.app.DownloadManager.STATUS_PENDING) {
                continue;
            }
            try {
                java.net.URLConnection c = new java.net.URL(r.getUri().toString()).openConnection();
                for (android.util.Pair<String, String> h : r.getRequestHeaders()) {
                    c.setRequestProperty(h.first, h.second);
                }
                byte[] data = c.getInputStream().readAllBytes();
                java.io.File to = new java.io.File(r.getDestination().getPath());
                to.getParentFile().mkdirs();
                java.nio.file.Files.write(to.toPath(), data);
                r.setTotalSize(data.length);
                r.setBytesSoFar(data.length);
                r.setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
            } catch (java.io.IOException e) {
                r.setStatus(android.app.DownloadManager.STATUS_FAILED);
            }
        }
    }

    /** Lets the program run, the clock moving with the wall clock, until done holds; fails after 60 s. */
    public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        run();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("waited in vain for " + what);
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            run();
        }
    }

    /**
     * Delivers a system broadcast to the manifest's receivers whose filters take it, data
     * included, as a device does (Robolectric matches a manifest receiver by its actions only).
     */
    public static void broadcast(Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((android.content.BroadcastReceiver) Class.forName(r.activityInfo.name).getDeclaredConstructor()
                    .newInstance()).onReceive(app, intent);
        }
        run();
    }

    /** The launcher activity of the manifest, set up as a device shows it. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a device's shared storage is mounted, and its download manager numbers downloads from 1
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowDownloadManager.class,
                "queueCounter", 0L);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        return open(launch);
    }

    /** Opens the next activity that the program started, set up; null when it started none. */
    public static Activity next() throws Exception {
        run();
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (i == null) {
            return null;
        }
        if (i.getComponent() == null) {
            i.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(i, 0).activityInfo.getComponentName());
        }
        return open(i);
    }

    /** As a device does: the new activity comes to the front, the one it covers stops. */
    private static Activity open(Intent i) throws Exception {
        run();
        ActivityController<? extends Activity> covered = screens.peek();
        if (covered != null) {
            covered.pause();
        }
        screens.push(Robolectric.buildActivity(Class.forName(i.getComponent().getClassName())
                .asSubclass(Activity.class), i).setup());
        if (covered != null) {
            covered.stop();
            if (covered.get().isFinishing()) {
                covered.destroy();
                screens.remove(covered);
            }
        }
        front();
        run();
        return screens.peek().get();
    }

    /** The phone turns: the front activity is made again, as a device does; returns the new one. */
    public static Activity turn() {
        run();
        screens.peek().recreate();
        front();
        run();
        return screens.peek().get();
    }

    /** As a device reports it: the running task's top activity is the front screen. */
    private static void front() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screens.isEmpty() ? null : screens.peek().get().getComponentName();
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(screens.isEmpty() ? Collections.<ActivityManager.RunningTaskInfo>emptyList()
                        : Collections.singletonList(task));
    }

    /**
     * The front activity has finished: the one below it gets its result and comes back to the
     * front; null when none is below.
     */
    public static Activity back() {
        run();
        ActivityController<? extends Activity> done = screens.pop();
        assertTrue(done.get() + " is still open", done.get().isFinishing());
        done.pause();
        ActivityController<? extends Activity> below = screens.peek();
        if (below != null) {
            // as on a device, the result comes between the screen's start and its resume
            below.restart();
            int result = shadowOf(done.get()).getResultCode();
            Intent data = shadowOf(done.get()).getResultIntent();
            if (result != Activity.RESULT_CANCELED || data != null) {
                shadowOf(below.get()).receiveResult(done.get().getIntent(), result, data);
            }
            below.resume();
        }
        front();
        done.stop().destroy();
        run();
        return below == null ? null : below.get();
    }
}
