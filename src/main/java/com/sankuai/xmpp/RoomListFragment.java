/*
 * Shows the user's group chats in a list and lets the user open a group chat or hide a room. The
 * adapter splits the rooms into those with a name and those without one. The fragment never loads
 * rooms itself: it posts a RefreshRoomEvent on the background bus when its activity is created,
 * when it shows again, and after a successful hide or leave. The answer arrives in onQueryRoomList
 * as a RoomListEvent. That handler rebuilds roomsById, which the context menu later reads for its
 * header title, so menus follow the latest list. Long presses reach the context menu only between
 * onStart, which registers it, and onStop, which unregisters it.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ActivityToolbarHelper;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.GroupedMemberAdapter;
import unnamed.HideRoomRequest;
import unnamed.HideRoomResult;
import unnamed.RefreshRoomEvent;
import unnamed.ResultStatus;
import unnamed.RoomListEvent;
import unnamed.SortableItem;
import unnamed.Subscribe;
import unnamed.LeaveRoomResult;
import unnamed.VcardManager;

public class RoomListFragment extends BaseListFragment {

    @Inject
    private VcardManager vcardController;

    /**
     * Rooms from the latest RoomListEvent, keyed by id. The map is cleared and refilled on each
     * list. An id the adapter shows but that is missing here gets no header and no menu items.
     */
    private HashMap<Long, SortableItem> roomsById = new HashMap<Long, SortableItem>();
    /**
     * Placeholder laid over the list in onCreateView; onQueryRoomList shows it only when the event
     * carries no rooms.
     */
    private View emptyView;

    public RoomListFragment() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop; between the two, a long press on a row calls
        // onCreateContextMenu below.
        this.registerForContextMenu(getListView());
    }

    @Override
    public void onStop() {
        this.unregisterForContextMenu(getListView());
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base view is cast to ViewGroup so the empty view can be added to it; the base must
        // return a ViewGroup or this cast fails.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        emptyView = createEmptyView();
        root.addView(emptyView);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getListView().setDivider(null);
        getListView().setBackgroundColor(Color.WHITE);
        getListView().setSelector(R.drawable.listitem);

        // First load; the rooms come back later as a RoomListEvent handled by onQueryRoomList.
        backgroundBus.post(new RefreshRoomEvent());
    }

    @Override
    protected void onFirstVisible(boolean isFirstTime) {
        super.onFirstVisible(isFirstTime);
        // The list reloads each time it shows again, e.g. back from the chat of a group made here.
        if (!isFirstTime) {
            backgroundBus.post(new RefreshRoomEvent());
        }
    }

    private View createEmptyView() {
        // Inflated with a null parent, so the layout root's params are not applied here;
        // onCreateView attaches the view to the root afterwards.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.list_empty_view, null);
        TextView text1 = (TextView) emptyView.findViewById(R.id.text1);
        text1.setText(getString(R.string.conv_room_empty_tip));
        return emptyView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's items are room ids as Long; a null item opens nothing.
        Long roomId = (Long) getListAdapter().getItem(position);
        if (roomId != null) {
            Intent chatIntent = new Intent(getActivity(), MUChatActivity.class);
            // The chat is addressed by the room id with type groupchat; every other numeric
            // argument is zero.
            ChatSession node = new ChatSession(roomId, 0, 0, ChatType.groupchat, (short) 0);
            chatIntent.putExtra("dxId", node);
            startActivity(chatIntent);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        Long roomId = (Long) getListAdapter().getItem(info.position);

        if (roomId != null) {
            // Menu items are inflated only when the room is also in roomsById, so a stale row gets
            // no items.
            SortableItem ri = roomsById.get(roomId);
            if (ri != null) {
                // Only a null name falls back to the id, e.g. room 1024 gets the title "1024"; an
                // empty name is used as it is.
                menu.setHeaderTitle((ri.name == null) ? String.valueOf(roomId) : ri.name);
                getActivity().getMenuInflater().inflate(R.menu.roomlistcontext, menu);
            }
        }
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Long roomId = (Long) getListAdapter().getItem(info.position);
        if (roomId != null) {
            // Only the hide item is handled here; any other item id falls through to the base
            // class.
            switch (item.getItemId()) {
                case R.id.context_room_hide:
                    hideRoom(roomId);
                    break;
                default:
                    break;
            }
        }
        // Returns the base class result even after a hide was posted.
        return super.onContextItemSelected(item);
    }

    /**
     * Only posts the request; success or failure comes back as a HideRoomResult in onHideRoom.
     */
    private void hideRoom(Long roomId) {
        HideRoomRequest hideRoomRequest = new HideRoomRequest();
        hideRoomRequest.groupId = roomId;
        backgroundBus.post(hideRoomRequest);
    }

    @Subscribe
    public void onHideRoom(HideRoomResult event) {
        if (event.status == ResultStatus.SUCCESS) {
            Toast.makeText(getActivity(), R.string.room_list_hide_success, Toast.LENGTH_SHORT).show();
            // The row is not removed locally; the whole list is fetched again and redrawn by
            // onQueryRoomList.
            backgroundBus.post(new RefreshRoomEvent());
        } else {
            Toast.makeText(getActivity(), R.string.room_list_hide_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onLeaveRoom(LeaveRoomResult event) {
        // No leave request is posted in this fragment; it only reacts to the result and refreshes
        // the list on success.
        if (event.status == ResultStatus.SUCCESS) {
            Toast.makeText(getActivity(), R.string.room_leave_success, Toast.LENGTH_SHORT).show();
            backgroundBus.post(new RefreshRoomEvent());
        } else {
            Toast.makeText(getActivity(), R.string.room_leave_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe
    public void onQueryRoomList(RoomListEvent roomListEvent) {
        // The adapter is created on the first list and reused for every later one.
        if (getListAdapter() == null) {
            GroupedMemberAdapter adapter = new GroupedMemberAdapter(getActivity(), false);
            setListAdapter(adapter);
        }

        // Cleared first so rooms dropped from the new list no longer get a context menu.
        roomsById.clear();

        List<Long> groups = new ArrayList<Long>();
        List<Long> noNameGroups = new ArrayList<Long>();
        if (roomListEvent.rooms != null) {
            for (SortableItem item : roomListEvent.rooms) {
                roomsById.put(item.id, item);
                if (TextUtils.isEmpty(item.name)) {//无名群
                    noNameGroups.add(item.id);
                } else {//有名群
                    groups.add(item.id);
                }
            }
        }
        ((GroupedMemberAdapter) getListAdapter()).setData(groups, noNameGroups);

        // Empty only when the room list is null or has no elements; a list whose rooms are all
        // unnamed still hides the placeholder.
        boolean isEmpty = ((roomListEvent.rooms != null) && (roomListEvent.rooms.size() != 0)) ?
                false : true;
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Assumes the host is MainActivity; the cast fails in any other activity.
            MainActivity act = (MainActivity) getActivity();
            ActivityToolbarHelper helper = act.getToolbarHelper();
            helper.setVisible(true);
            helper.setTitle(R.string.room_list_nav_title);
            // A new listener is installed each time this page becomes visible, so toolbar taps
            // scroll this list.
            helper.setOnToolbarClickListener(new ScrollToTopClick(this));

            helper.refresh();
        }
    }

    /**
     * Static nested class, so it reaches the fragment only through the reference passed to its
     * constructor.
     */
    private static class ScrollToTopClick implements View.OnClickListener {
        final RoomListFragment fragment;

        ScrollToTopClick(RoomListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View view) {
            ListView listview = fragment.getListView();
            if (listview != null) {
                // Shortens long scrolls: if the first visible row is beyond 12, e.g. 40, the list
                // first jumps to row 12 and then smooth-scrolls to 0; at 12 or less it only
                // smooth-scrolls.
                if (listview.getFirstVisiblePosition() > 12)
                    listview.setSelection(12);
                listview.smoothScrollToPosition(0);
            }
        }
    }
}
