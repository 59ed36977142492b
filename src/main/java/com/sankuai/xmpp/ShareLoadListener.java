/*
 * Callbacks for the start, the title arrival and the failure of a share-page load.
 */
package com.sankuai.xmpp;

public interface ShareLoadListener {

    void onLoadStart();

    void onTitleReceived(String title);

    void onLoadError();
}
