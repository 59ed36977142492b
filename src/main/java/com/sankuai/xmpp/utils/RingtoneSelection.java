package com.sankuai.xmpp.utils;

import android.net.Uri;

/**
 * Holds the current ringtone URI. The picker reads it to preselect an item and sets it on OK.
 */
public interface RingtoneSelection {

    /**
     * @return Uri URI to display a ringtone.
     */
    public Uri getUri();

    /**
     * Implementation should hold this source URI so it can be displayed when
     * getUri() is called.
     * 
     * @param uri URI to display a specific ringtone file.
     */
    public void setUri(Uri uri);

}
