/*
 * Handles an Intent within a ChatSession and exposes the handler's name.
 */
package unnamed;

import android.content.Intent;

public interface IntentHandler {
    void handleIntent(Intent intent, ChatSession session);
    String getName();
}
