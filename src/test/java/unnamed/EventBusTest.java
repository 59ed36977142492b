package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The buses that join the screens and the controllers: a screen's request posted on the async
 * bus reaches the controller on the bus's own thread; the controller's result posted from there
 * reaches the screen on the main thread; a producer hands its current state to each subscriber
 * that registers later.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventBusTest {

    static class Request {
    }

    static class Result {
        final String text;

        Result(String text) {
            this.text = text;
        }
    }

    static class Screen {
        final List<String> received = new ArrayList<String>();
        final List<Thread> threads = new ArrayList<Thread>();

        @Subscribe
        public void onResult(Result result) {
            received.add(result.text);
            threads.add(Thread.currentThread());
        }
    }

    @Test
    public void requestReachesControllerThreadAndResultComesBackOnMainThread() throws Exception {
        final MainThreadEventBus uiBus = new MainThreadEventBus();
        AsyncEventBus backgroundBus = new AsyncEventBus();
        final CountDownLatch handled = new CountDownLatch(1);
        final Thread[] controllerThread = new Thread[1];
        backgroundBus.register(new Object() {
            @Subscribe
            public void onRequest(Request request) {
                controllerThread[0] = Thread.currentThread();
                uiBus.post(new Result("done"));
                handled.countDown();
            }
        });
        Screen screen = new Screen();
        uiBus.register(screen);

        backgroundBus.post(new Request());
        assertTrue(handled.await(60, TimeUnit.SECONDS));
        assertNotSame(Looper.getMainLooper().getThread(), controllerThread[0]);
        assertTrue(screen.received.isEmpty());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.received.size());
        assertEquals("done", screen.received.get(0));
        assertEquals(Looper.getMainLooper().getThread(), screen.threads.get(0));

        uiBus.unregister(screen);
        uiBus.post(new Result("late"));
        assertEquals(1, screen.received.size());
    }

    @Test
    public void producerGivesCurrentStateToLateSubscriber() {
        MainThreadEventBus uiBus = new MainThreadEventBus();
        uiBus.register(new Object() {
            @Provide
            public Result current() {
                return new Result("connected");
            }
        });
        Screen screen = new Screen();
        uiBus.register(screen);
        assertEquals(1, screen.received.size());
        assertEquals("connected", screen.received.get(0));
    }
}
