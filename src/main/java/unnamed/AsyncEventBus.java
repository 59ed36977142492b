package unnamed;

import com.google.inject.Singleton;

/**
 * The bus of the controllers: screens post their requests here and each is delivered on the
 * bus's background thread, in the order of posting.
 */
@Singleton
public class AsyncEventBus extends EventBus {

    public AsyncEventBus() {
        super("AsyncEventBus");
    }
}
