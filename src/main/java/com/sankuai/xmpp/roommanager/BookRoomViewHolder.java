/*
 * Caches one row's child views so BookRoomAdapter.getView can rebind a recycled row without
 * repeated findViewById lookups. It also keeps the owning adapter.
 */
package com.sankuai.xmpp.roommanager;

import android.widget.ImageView;
import android.widget.TextView;

class BookRoomViewHolder {

    TextView roomNameView;
    TextView areaNameView;
    TextView capacityView;
    TextView timeView;
    TextView statusView;
    TextView actionView;
    TextView cancelView;
    ImageView equipIcon;

    final BookRoomAdapter adapter;

    BookRoomViewHolder(BookRoomAdapter bookRoomAdapter)
    {
        adapter = bookRoomAdapter;
    }
}
