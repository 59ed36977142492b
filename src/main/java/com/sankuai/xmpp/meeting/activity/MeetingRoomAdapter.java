/*
 * Flattens three room groups into one sectioned ListView, and each group that has rooms shows a
 * header row and then its rooms. The setters copy a list into the adapter's own group and notify
 * the view. getCount, getRoomAt and getItemViewType each work out the same row layout from the
 * three current group sizes, so they must stay in step whenever a group or the group order
 * changes. getView asks getItemViewType what kind of row a position is, then inflates or reuses
 * the matching layout. For room rows it binds the RoomInfo2 from getRoomAt through a
 * RoomItemHolder cached in the view's tag.
 */
package com.sankuai.xmpp.meeting.activity;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;

import java.util.ArrayList;

import unnamed.RoomInfo2;
import unnamed.RoomLockMode;

public class MeetingRoomAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * The adapter's own group lists. The setters refill them in place and never keep the callers'
     * list objects, so later changes to a caller's list do not show here until its setter runs
     * again.
     */
    private ArrayList<RoomInfo2> createdRooms = new ArrayList<RoomInfo2>();
    private ArrayList<RoomInfo2> favoriteRooms = new ArrayList<RoomInfo2>();
    private ArrayList<RoomInfo2> recentRooms = new ArrayList<RoomInfo2>();
    /**
     * Row kinds 0 to 3 fill the four values that getViewTypeCount allows. invalidType is -1, the
     * value AdapterView uses for views it should not recycle, and it is returned for positions
     * past the last row.
     */
    private int headerCreatedType = 0;
    private int itemType = 1;
    private int headerFavoriteType = 2;
    private int headerRecentType = 3;
    private int invalidType = -1;

    @Override
    public Object getItem(int position) {
        // Header rows and positions past the last row give null.
        return getRoomAt(position);
    }

    public MeetingRoomAdapter(Context ctx) {
        context = ctx;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Passing null just empties the group, and that also removes the group's header row. Each
     * setter notifies the list on its own, so refreshing all three groups redraws the list three
     * times.
     */
    public void setCreatedRooms(ArrayList<RoomInfo2> list) {
        createdRooms.clear();
        if (list != null) {
            createdRooms.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setFavoriteRooms(ArrayList<RoomInfo2> list) {
        favoriteRooms.clear();
        if (list != null) {
            favoriteRooms.addAll(list);
        }

        notifyDataSetChanged();
    }

    public void setRecentRooms(ArrayList<RoomInfo2> list) {
        recentRooms.clear();
        if (list != null) {
            recentRooms.addAll(list);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // every non-empty group adds one header row

        int num = 0;
        // Example: 2 favorites, no created rooms and 3 recent rooms take the third branch, giving
        // 2 + 2 + 3 = 7 rows, two of them headers.
        if (favoriteRooms.size() > 0) {
            if (createdRooms.size() > 0 && recentRooms.size() > 0) {
                num = 1 + favoriteRooms.size() + 1 + createdRooms.size() + 1 + recentRooms.size();
            } else if (createdRooms.size() > 0) {
                num = 2 + favoriteRooms.size() + createdRooms.size();
            } else if (recentRooms.size() > 0) {
                num = 2 + favoriteRooms.size() + recentRooms.size();
            } else {
                // only show favorites
                num = 1 + favoriteRooms.size();
            }
        } else {
            if (createdRooms.size() > 0) {
                if (recentRooms.size() > 0) {
                    num = 2 + createdRooms.size() + recentRooms.size();
                } else {
                    // created only
                    num = 1 + createdRooms.size();
                }
            } else {
                if (recentRooms.size() > 0) {
                    // recent only
                    num = 1 + recentRooms.size();
                } else {
                    // With no rooms the count is 0, so a ListView with an empty view set shows
                    // that view instead.
                    num = 0;
                }
            }
        }

        return num;
    }

    /**
     * Maps a list position back to its room, using the same branch order as getCount. It returns
     * null for header rows and for any position outside the rows.
     */
    public RoomInfo2 getRoomAt(int position) {
        RoomInfo2 theObj = null;

        final int faveSize = favoriteRooms.size();
        final int createdSize = createdRooms.size();
        final int recentSize = recentRooms.size();

        // each non-empty group is a header row followed by its rooms:
        // favorites first, then created rooms, then recent rooms
        if (faveSize > 0 && createdSize > 0 && recentSize > 0) {
            // 1 + favoriteRooms.size() + 1 + createdRooms.size() + 1 + recentRooms.size();

            // header type & row
            if (position == 0) {
                theObj = null;
            } else {
                // Example with 2 favorites, 1 created room and 1 recent room (7 rows): 0 is a
                // header, 1 and 2 are favorites 0 and 1, 3 is a header, 4 maps to created index 4
                // - 1 - 2 - 1 = 0, 5 is a header and 6 maps to recent index 0.
                if (position < 1 + faveSize) {
                    theObj = favoriteRooms.get(position - 1);
                } else if (position == 1 + faveSize) {
                    // another header
                    theObj = null;
                } else {
                    // The subtractions remove every row in front of the group: the first header,
                    // the favorites, and this group's own header.
                    if (position < 1 + faveSize + createdSize + 1) {
                        theObj = createdRooms.get(position - 1 - faveSize - 1);
                    } else if (position == 1 + faveSize + createdSize + 1) {
                        theObj = null;
                    } else if (position < 1 + faveSize + createdSize + 1 + recentSize + 1) {
                        // The upper bound equals the row count, so a position at or past getCount
                        // leaves theObj null.
                        theObj = recentRooms.get(position - 1 - faveSize - 1 - createdSize - 1);
                    }
                }
            }
        } else if (faveSize > 0 && createdSize > 0) {
            // 2 + favoriteRooms.size() + createdRooms.size();

            // header type & row
            if (position == 0) {
                theObj = null;
            } else {
                if (position < 1 + faveSize) {
                    theObj = favoriteRooms.get(position - 1);
                } else if (position == 1 + faveSize) {
                    // another header
                    theObj = null;
                } else {
                    if (position < 1 + faveSize + createdSize + 1) {
                        theObj = createdRooms.get(position - 1 - faveSize - 1);
                    } else if (position == 1 + faveSize + createdSize + 1) {
                        theObj = null;
                    }
                }
            }
        } else if (faveSize > 0 && recentSize > 0) {
            // 2 + favoriteRooms.size() + recentRooms.size()

            // header type & row
            if (position == 0) {
                theObj = null;
            } else {
                if (position < 1 + faveSize) {
                    theObj = favoriteRooms.get(position - 1);
                } else if (position == 1 + faveSize) {
                    // another header
                    theObj = null;
                } else {
                    // With no created group, the recent rooms start right after the second header,
                    // so only two headers and the favorites are subtracted.
                    if (position < 1 + faveSize + recentSize + 1) {
                        theObj = recentRooms.get(position - 1 - faveSize - 1);
                    }
                }
            }
        } else if (createdSize > 0 && recentSize > 0) {
            // 2 + createdRooms.size() + recentRooms.size();

            // header type & row
            if (position == 0) {
                theObj = null;
            } else {
                if (position < 1 + createdSize) {
                    theObj = createdRooms.get(position - 1);
                } else if (position == 1 + createdSize) {
                    // another header
                    theObj = null;
                } else {
                    if (position < 1 + createdSize + recentSize + 1) {
                        // Same shape as the favorites-and-recent case, with the created rooms
                        // taking the first group's place.
                        theObj = recentRooms.get(position - 1 - createdSize - 1);
                    }
                }
            }
        } else if (faveSize > 0) {
            // 1 + favoriteRooms.size();
            if (position == 0) {
                theObj = null;
            } else if (position < 1 + faveSize) {
                theObj = favoriteRooms.get(position - 1);
            }
        } else if (createdSize > 0) {
            // 1 + createdRooms.size();
            if (position == 0) {
                theObj = null;
            } else if (position < 1 + createdSize) {
                theObj = createdRooms.get(position - 1);
            }
        } else if (recentSize > 0) {
            // 1 + recentRooms.size()
            if (position == 0) {
                theObj = null;
            } else if (position < 1 + recentSize) {
                theObj = recentRooms.get(position - 1);
            }
        }

        return theObj;
    }

    @Override
    public int getViewTypeCount() {
        // Three header kinds plus the room row. This must stay one more than the highest type
        // getItemViewType returns, or ListView recycling breaks.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when the position is past the last row or when all groups are empty.
        int result = invalidType;

        final int faveSize = favoriteRooms.size();
        final int createdSize = createdRooms.size();
        final int recentSize = recentRooms.size();

        if (faveSize > 0 && createdSize > 0 && recentSize > 0) {
            // favorite header at index 0
            // favorite items.
            // created header
            // created items.
            // recent header
            // recent items.

            if (position == 0) {
                result = headerCreatedType;
            } else {
                if (position < 1 + faveSize) {
                    result = itemType;
                } else if (position == 1 + faveSize) {
                    result = headerFavoriteType;
                } else {
                    // Created-room positions fail this equality test and pass the bound below, so
                    // they also come out as itemType.
                    if (position == 1 + faveSize + createdSize + 1) {
                        result = headerRecentType;
                    } else if (position < 1 + faveSize + createdSize + 1 + recentSize + 1) {
                        result = itemType;
                    }
                }
            }
        } else if (faveSize > 0 && createdSize > 0) {
            // favorite header at index 0
            // favorite items.
            // created header
            // created items.

            if (position == 0) {
                result = headerCreatedType;
            } else {
                if (position < 1 + faveSize) {
                    result = itemType;
                } else if (position == 1 + faveSize) {
                    result = headerFavoriteType;
                } else {
                    if (position < 1 + faveSize + createdSize + 1) {
                        result = itemType;
                    }
                }
            }
        } else if (faveSize > 0 && recentSize > 0) {
            // favorite header at index 0
            // favorite items.
            // recent header
            // recent items.

            if (position == 0) {
                result = headerCreatedType;
            } else {
                if (position < 1 + faveSize) {
                    result = itemType;
                } else if (position == 1 + faveSize) {
                    result = headerRecentType;
                } else {
                    if (position < 1 + faveSize + recentSize + 1) {
                        result = itemType;
                    }
                }
            }
        } else if (createdSize > 0 && recentSize > 0) {
            // created header at index 0
            // created items.
            // recent header
            // recent items.

            if (position == 0) {
                result = headerFavoriteType;
            } else {
                if (position < 1 + createdSize) {
                    result = itemType;
                } else if (position == 1 + createdSize) {
                    result = headerRecentType;
                } else {
                    if (position < 1 + createdSize + recentSize + 1) {
                        result = itemType;
                    }
                }
            }
        } else if (faveSize > 0) {
            if (position == 0) {
                result = headerCreatedType;
            } else {
                if (position < 1 + faveSize) {
                    result = itemType;
                }
            }
        } else if (createdSize > 0) {
            if (position == 0) {
                result = headerFavoriteType;
            } else {
                if (position < 1 + createdSize) {
                    result = itemType;
                }
            }
        } else if (recentSize > 0) {
            if (position == 0) {
                result = headerRecentType;
            } else {
                if (position < 1 + recentSize) {
                    result = itemType;
                }
            }
        }

        return result;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0. MeetingRoomListActivity looks rooms up by position instead of by
        // id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        RoomInfo2 rm = null;

        // The row kind picks the layout. ListView only hands back a convertView that was made for
        // the same kind, so a reused header view has the header layout and a reused room view
        // carries a RoomItemHolder tag.
        int type = getItemViewType(position);
        DxLog.logMessage("MeetingRoomListActivity.MeetingRoomAdapter", "getView type : " + type);

        if (type == headerCreatedType) {
            if (v == null) {
                // All three header kinds share one layout and differ only in the label text set
                // below.
                v = inflater.inflate(R.layout.item_meeting_room_header, parent, false);
            }
            TextView text = (TextView) v.findViewById(R.id.meeting_category_name);
            text.setText("我创建的会议室");

        } else if (type == headerFavoriteType) {
            if (v == null) {
                v = inflater.inflate(R.layout.item_meeting_room_header, parent, false);
            }
            TextView text = (TextView) v.findViewById(R.id.meeting_category_name);
            text.setText("我收藏的会议室");

        } else if (type == headerRecentType) {
            if (v == null) {
                v = inflater.inflate(R.layout.item_meeting_room_header, parent, false);
            }
            TextView text = (TextView) v.findViewById(R.id.meeting_category_name);
            text.setText("最近访问的会议室");

        } else if (type == itemType) {
            RoomItemHolder holder = null;
            if (v == null) {
                v = inflater.inflate(R.layout.item_meeting_room, parent, false);

                // The holder is built only when the row is inflated and is kept in the view's tag,
                // so later binds skip the findViewById lookups.
                holder = new RoomItemHolder();
                holder.avatarView = (SimpleDraweeView) v.findViewById(R.id.meeing_room_avatar);
                holder.nameView = (TextView) v.findViewById(R.id.meeting_room_name);
                holder.lockIcon = (ImageView) v.findViewById(R.id.meeting_room_locked);

                v.setTag(holder);
            } else {
                holder = (RoomItemHolder) v.getTag();
            }

            rm = getRoomAt(position);
            // When no room is found, the reused view keeps whatever it showed before.
            if (rm != null) {
                if (!IntentUtils.isEmpty(rm.thumbnail)) {
                    Uri uri = Uri.parse(rm.thumbnail);
                    holder.avatarView.setImageURI(uri);
                } else {
                    Uri uri = Uri.parse("res://com.sankuai.xmpp/2130838012");
                    holder.avatarView.setImageURI(uri);
                }

                if (!IntentUtils.isEmpty(rm.name)) {
                    holder.nameView.setText(rm.name);
                } else {
                    // Cleared on purpose, because a reused row would otherwise keep the previous
                    // room's name.
                    holder.nameView.setText("");
                }

                // The lock icon shows only for password-locked rooms. Setting GONE otherwise
                // resets rows reused from a locked room.
                if (rm.limitmode == RoomLockMode.PASSWORD) {
                    holder.lockIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.lockIcon.setVisibility(View.GONE);
                }
            }
        }

        return v;
    }
}
