/*
 * Creates and binds chat message views for one view type, given the message and its call
 * direction.
 */
package unnamed;

import android.view.View;

public interface ViewFactory {

    View createView(ChatMessage message, CallDirection callDirection);

    void bindView(View view, ChatMessage message, CallDirection callDirection);

    Integer getViewType();

}
