package unnamed;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Event bus. Registered objects receive each posted event in their subscriber methods (one
 * parameter, marked {@link Subscribe}) whose parameter type the event is an instance
 * of. Producer methods (no parameter, marked {@link Provide} or {@link EventProducer}) give the
 * current value of their return type to each subscriber of that type as it registers.
 * A posted Runnable that no method subscribes to is run on the bus's thread.
 * <p>
 * This bus delivers on its own single worker thread, in the order of posting.
 */
public class EventBus {

    private static final List<Class<? extends Annotation>> SUBSCRIBER_MARKS = Arrays.<Class<? extends Annotation>>asList(
            Subscribe.class);
    private static final List<Class<? extends Annotation>> PRODUCER_MARKS = Arrays.<Class<? extends Annotation>>asList(
            Provide.class, EventProducer.class);

    private static EventBus instance;

    private final String name;
    private final Map<Class<?>, Set<Handler>> handlers = new HashMap<Class<?>, Set<Handler>>();
    private final Map<Class<?>, Handler> producers = new HashMap<Class<?>, Handler>();
    private ExecutorService worker;

    public EventBus() {
        this("EventBus");
    }

    protected EventBus(String name) {
        this.name = name;
    }

    /**
     * The bus of the IM client, whose posted results and Runnables run on its own thread.
     */
    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus("ImEventBus");
        }
        return instance;
    }

    public void register(Object object) {
        List<Handler> found = findHandlers(object);
        List<Runnable> deliveries = new ArrayList<Runnable>();
        synchronized (this) {
            for (Handler handler : found) {
                if (handler.producer) {
                    producers.put(handler.type, handler);
                    Set<Handler> set = handlers.get(handler.type);
                    if (set != null) {
                        for (Handler subscriber : set) {
                            deliveries.add(produceTo(handler, subscriber));
                        }
                    }
                } else {
                    Set<Handler> set = handlers.get(handler.type);
                    if (set == null) {
                        set = new LinkedHashSet<Handler>();
                        handlers.put(handler.type, set);
                    }
                    set.add(handler);
                    Handler producer = producers.get(handler.type);
                    if (producer != null) {
                        deliveries.add(produceTo(producer, handler));
                    }
                }
            }
        }
        for (Runnable delivery : deliveries) {
            enqueue(delivery);
        }
    }

    public void unregister(Object object) {
        synchronized (this) {
            for (Set<Handler> set : handlers.values()) {
                for (java.util.Iterator<Handler> it = set.iterator(); it.hasNext(); ) {
                    if (it.next().target == object) {
                        it.remove();
                    }
                }
            }
            for (java.util.Iterator<Handler> it = producers.values().iterator(); it.hasNext(); ) {
                if (it.next().target == object) {
                    it.remove();
                }
            }
        }
    }

    public void post(final Object event) {
        final List<Handler> targets = new ArrayList<Handler>();
        synchronized (this) {
            for (Class<?> type : typesOf(event.getClass())) {
                Set<Handler> set = handlers.get(type);
                if (set != null) {
                    targets.addAll(set);
                }
            }
        }
        if (targets.isEmpty()) {
            if (event instanceof Runnable) {
                enqueue((Runnable) event);
            }
            return;
        }
        enqueue(new Runnable() {
            @Override
            public void run() {
                for (Handler handler : targets) {
                    if (handler.isRegistered()) {
                        handler.invoke(event);
                    }
                }
            }
        });
    }

    /**
     * Runs a delivery on the thread of this bus.
     */
    protected void enqueue(Runnable delivery) {
        synchronized (this) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, name);
                        thread.setDaemon(true);
                        return thread;
                    }
                });
            }
        }
        worker.execute(delivery);
    }

    private Runnable produceTo(final Handler producer, final Handler subscriber) {
        return new Runnable() {
            @Override
            public void run() {
                Object value = producer.invoke(null);
                if (value != null && subscriber.isRegistered()) {
                    subscriber.invoke(value);
                }
            }
        };
    }

    private List<Handler> findHandlers(Object object) {
        List<Handler> found = new ArrayList<Handler>();
        Set<String> seen = new java.util.HashSet<String>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (Modifier.isStatic(method.getModifiers()) || method.isBridge()) {
                    continue;
                }
                Class<?>[] params = method.getParameterTypes();
                boolean subscriber = params.length == 1 && isMarked(method, SUBSCRIBER_MARKS);
                boolean producer = params.length == 0 && method.getReturnType() != void.class
                        && isMarked(method, PRODUCER_MARKS);
                if (!subscriber && !producer) {
                    continue;
                }
                // An override in a subclass stands for the method it overrides.
                String key = method.getName() + Arrays.toString(params);
                if (!seen.add(key)) {
                    continue;
                }
                method.setAccessible(true);
                found.add(new Handler(object, method, producer ? method.getReturnType() : params[0], producer));
            }
        }
        return found;
    }

    private static boolean isMarked(Method method, List<Class<? extends Annotation>> marks) {
        for (Class<? extends Annotation> mark : marks) {
            if (method.isAnnotationPresent(mark)) {
                return true;
            }
        }
        return false;
    }

    private static Set<Class<?>> typesOf(Class<?> type) {
        Set<Class<?>> types = new LinkedHashSet<Class<?>>();
        List<Class<?>> pending = new ArrayList<Class<?>>();
        pending.add(type);
        while (!pending.isEmpty()) {
            Class<?> c = pending.remove(0);
            if (c != null && types.add(c)) {
                pending.add(c.getSuperclass());
                pending.addAll(Arrays.asList(c.getInterfaces()));
            }
        }
        return types;
    }

    private final class Handler {
        final Object target;
        final Method method;
        final Class<?> type;
        final boolean producer;

        Handler(Object target, Method method, Class<?> type, boolean producer) {
            this.target = target;
            this.method = method;
            this.type = boxed(type);
            this.producer = producer;
        }

        boolean isRegistered() {
            synchronized (EventBus.this) {
                Set<Handler> set = handlers.get(type);
                return set != null && set.contains(this);
            }
        }

        Object invoke(Object event) {
            try {
                return event == null ? method.invoke(target) : method.invoke(target, event);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException("Could not dispatch event to " + method, cause);
            }
        }
    }

    private static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        if (type == boolean.class) {
            return Boolean.class;
        }
        return type;
    }
}
