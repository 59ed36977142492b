/*
 * Shows the user's micro apps in a draggable grid, with a banner above it and a badge on the main
 * activity's tab. The grid is filled from a content provider loader sorted by priority.
 * onLoadFinished rebuilds microApps and the bubble, point and new counters, which updateTabBadge
 * combines with bannerInfo. Bus events arrive through @Subscribe methods: they refresh the banner,
 * show delete results and undo a failed sort. Taps, drags and deletions post CheckMicroItemEvent,
 * IdLists and DeleteMicroAppRequest to backgroundBus. The shared selectedPosition marks the one
 * grid cell showing its delete control, and several touch paths clear it the same way.
 */
package com.sankuai.xmpp.microapp;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.inject.Inject;
import com.sankuai.xmpp.BaseFragment;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MainActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.db.MicroAppItemsContract;
import com.sankuai.xmpp.utils.DxLog;
import com.sankuai.xmpp.utils.IntentUtils;
import com.sankuai.xmpp.views.DragGridView;
import com.sankuai.xmpp.views.OnValueChangeListener;

import java.util.ArrayList;
import java.util.List;

import unnamed.CheckMicroItemEvent;
import unnamed.ActivityToolbarHelper;
import unnamed.ContentCursorLoader;
import unnamed.DeleteMicroAppRequest;
import unnamed.DeleteAppItemsResult;
import unnamed.EmptyResponse;
import unnamed.BannerInfo;
import unnamed.BannerInfoHolder;
import unnamed.FetchMicroAppConfigRequest;
import unnamed.GridAdapter;
import unnamed.IdLists;
import unnamed.MicroAppConfigManager;
import unnamed.MicroAppItem;
import unnamed.StatisticsTrackerProvider;
import unnamed.Subscribe;
import unnamed.ResultResponse;
import unnamed.ResultStatus;
import unnamed.Size;
import unnamed.FetchMyAppListRequest;
import unnamed.ValueHolder;

public class MicroAppListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, View.OnTouchListener, AdapterView.OnItemClickListener, OnValueChangeListener {
    DragGridView gridView;

    private RelativeLayout bannerLayout;

    private GridAdapter adapter;
    /**
     * Items in the order of the last load. A sort error restores them, and onReset uses them as
     * removedIds; the adapter may hold a reordered copy.
     */
    private ArrayList<MicroAppItem> microApps = new ArrayList<MicroAppItem>();
    private ActivityToolbarHelper tabBar;
    private LinearLayout emptyView;
    private Toast toast;
    private FrameLayout touchOverlay;
    private SimpleDraweeView bannerView;
    /**
     * Adapter position whose "eliminate" control is shown, or -1 for none. It becomes a child
     * index by subtracting the first visible position, so a cell scrolled off screen gives a null
     * child and only the state is cleared.
     */
    int selectedPosition = -1;
    /**
     * Filled field by field from the controller or a BannerInfoHolder event. Once created it is
     * never set back to null, so a hidden banner can still add to the tab badge.
     */
    BannerInfo bannerInfo = null;

    /**
     * Rebuilt on each load. bubbleCount sums the counts of "number" items, pointCount counts
     * "point" items with a count above 0, and newCount counts items flagged new.
     */
    private int bubbleCount;
    private int pointCount;
    private int newCount;

    @Inject
    private MicroAppConfigManager microAppsController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so the container plays no part in the root's
        // layout params.
        ViewGroup v = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.fragment_microapp_list, null, false);

        v.findViewById(R.id.image_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image_right button opens the micro app center.
                Intent intent = new Intent(getActivity(), MicroAppCenterActivity.class);
                startActivity(intent);
            }
        });

        // The view with id mask is the banner's container. Tapping it acts on bannerInfo and does
        // nothing while bannerInfo is null.
        bannerLayout = (RelativeLayout) v.findViewById(R.id.mask);
        bannerLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bannerInfo != null) {
                    // Only a "click" banner with a positive notifyCount reports the tap, with badgeShown
                    // true, wasNew false and microAppId as the appId.
                    if (IntentUtils.isEqual(bannerInfo.notifyEliminateType, "click") && bannerInfo.notifyCount > 0) {
                        CheckMicroItemEvent event = new CheckMicroItemEvent();
                        event.badgeShown = true;
                        event.wasNew = false;
                        event.appId = bannerInfo.microAppId;
                        backgroundBus.post(event);
                    }

                    // An "h5" banner opens in the web view. A "native" banner fires ACTION_VIEW on
                    // its url with the uid extra. Any other type only posts the event above.
                    if (IntentUtils.isEqual(bannerInfo.type, "h5")) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("title", bannerInfo.name);
                        intent.putExtra("link_url", bannerInfo.url);
                        startActivity(intent);
                    } else if (IntentUtils.isEqual(bannerInfo.type, "native")) {
                        try {
                            String uri = bannerInfo.url;
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            intent.putExtra("uid", DxContext.getInstance().getUid());
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        gridView = (DragGridView) v.findViewById(R.id.gridview);
        gridView.setClickable(false);

        emptyView = (LinearLayout) v.findViewById(R.id.empty_layout);
        touchOverlay = (FrameLayout) v.findViewById(R.id.touch_mask);
        // The fragment is passed in here; onClick below expects clicked views to carry a
        // MicroAppItem tag.
        adapter = new GridAdapter(getActivity(), this);
        gridView.setAdapter(adapter);

        bannerView = (SimpleDraweeView) v.findViewById(R.id.banner);

        //create Gesture
        final GestureDetector detector  = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (selectedPosition != -1) {
                    // Example: with selectedPosition 12 and first visible position 8, child 4 is
                    // the selected cell.
                    ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                    if (vgIcon != null) {
                        vgIcon.findViewById(R.id.eliminate).setVisibility(View.INVISIBLE);
                        vgIcon.findViewById(R.id.eliminate).setEnabled(false);
                        vgIcon.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                    }
                    selectedPosition = -1;
                }

                return super.onSingleTapUp(e);
            }

        });

        v.findViewById(R.id.shadow).setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return detector.onTouchEvent(motionEvent);
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loader id 0 is served by onCreateLoader and onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The controller's banner is copied into the existing object, keeping it for later Size
        // events. A null banner only hides the layout and leaves bannerInfo as it was.
        BannerInfo eventInfo = microAppsController.getBannerInfo();
        if (eventInfo != null) {
            if (bannerInfo == null) {
                bannerInfo = new BannerInfo();
            }
            bannerInfo.notifyCount = eventInfo.notifyCount;
            bannerInfo.microAppId = eventInfo.microAppId;
            bannerInfo.name = eventInfo.name;
            bannerInfo.notifyEliminateType = eventInfo.notifyEliminateType;
            bannerInfo.notifyType = eventInfo.notifyType;
            bannerInfo.type = eventInfo.type;
            bannerInfo.url = eventInfo.url;
            updateBannerBadge();
            updateTabBadge();
        } else {
            bannerLayout.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // While a delete control is showing, a tap only dismisses it and opens nothing.
        if (selectedPosition != -1) {
            ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
            if (vgIcon != null) {
                vgIcon.findViewById(R.id.eliminate).setVisibility(View.INVISIBLE);
                vgIcon.findViewById(R.id.eliminate).setEnabled(false);
                vgIcon.findViewById(R.id.mask).setVisibility(View.VISIBLE);
            }
            selectedPosition = -1;
        } else {
            MicroAppItem item = (MicroAppItem) adapter.getItem(position);
            if (item != null) {
                StatisticsTrackerProvider.getInstance().report(this, "apps_app", item.name);
            }
            if (item != null) {
                // The event is posted when the item is new, or when it is a "click" item with a
                // count above 0, so either mark can be cleared. badgeShown is true only in the
                // second case.
                boolean visible = (IntentUtils.isEqual("click", item.eliminateType) && item.count > 0);
                if (item.isNew || visible) {
                    CheckMicroItemEvent event = new CheckMicroItemEvent();
                    event.badgeShown = visible;
                    event.wasNew = item.isNew;
                    event.appId = item.id;
                    backgroundBus.post(event);
                }
                if (item.isWebApp()) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", item.name);
                    // Links on two specific hosts are passed as the return parameter of an auth
                    // page. item.uri must be non-null for web apps, because startsWith is called
                    // on it.
                    if (item.uri.startsWith("http://wiki.company.example") || item.uri.startsWith("http://task.company.example")) {
                        intent.putExtra("link_url", "https://sso.company.example/auth?return=" + item.uri);
                    } else {
                        intent.putExtra("link_url", item.uri);
                    }
                    startActivity(intent);
                } else if (item.isNativeApp()) {
                    try {
                        String uri = item.uri;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        intent.putExtra("uid", DxContext.getInstance().getUid());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Both fetches are requested only for a signed-in uid, that is any uid other than 0.
            // The activity must be a MainActivity, because of the cast.
            if (DxContext.getInstance().getUid() != 0) {
                backgroundBus.post(new FetchMyAppListRequest());
                backgroundBus.post(new FetchMicroAppConfigRequest());
            }
            tabBar = ((MainActivity)getActivity()).getToolbarHelper();
            tabBar.setVisible(false);

            // The grid and overlay listeners are bound each time the fragment becomes visible, not
            // in onCreateView.
            bindGridListeners();

            if (selectedPosition != -1) {
                // The visibility hint can arrive before onCreateView, when gridView is still null.
                if (gridView != null) {
                    ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                    if (vgIcon != null) {
                        vgIcon.findViewById(R.id.eliminate).setVisibility(View.INVISIBLE);
                        vgIcon.findViewById(R.id.eliminate).setEnabled(false);
                        vgIcon.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                    }
                }

                selectedPosition = -1;
            }
        }
    }

    @Subscribe
    public void onFetchMicroAppsResponse(ResultResponse response) {
        // A failed fetch shows the empty view only when nothing has loaded. A list already on
        // screen stays.
        if (response.status == ResultStatus.ERROR && microApps.size() == 0) {
            updateEmptyState(false);
        }
    }

    @Subscribe
    public void bannerItemCountChange(Size size) {
        if (bannerInfo != null) {
            // The width field carries the new banner count.
            bannerInfo.notifyCount = size.width;
            updateBannerBadge();
            updateTabBadge();
        }
    }

    @Subscribe
    public void deleteMicroAppItem(DeleteAppItemsResult deleteResult) {
        // A single Toast is reused, so repeated results replace its text rather than stacking new
        // toasts.
        if (deleteResult != null) {
            if (toast != null) {
                if (deleteResult.status == ResultStatus.SUCCESS) {
                    toast.setText(R.string.app_delete);
                    toast.show();
                } else {
                    toast.setText(R.string.app_delete_error);
                    toast.show();
                }
            } else {
                if (deleteResult.status == ResultStatus.SUCCESS) {
                    toast = Toast.makeText(getActivity(), R.string.app_delete, Toast.LENGTH_SHORT);
                    toast.show();
                } else {
                    toast = Toast.makeText(getActivity(), R.string.app_delete_error, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }
    }

    @Subscribe
    public void sortMicroItems(final EmptyResponse emptyResponse) {
        // After a sort error the adapter gets a copy of microApps, which undoes any drag order
        // made since the last load.
        if (emptyResponse.status == ResultStatus.ERROR) {
            final Toast sortMicroToast = Toast.makeText(getActivity(), R.string.sort_error, Toast.LENGTH_SHORT);
            sortMicroToast.show();
            ArrayList<MicroAppItem> items = new ArrayList<MicroAppItem>();
            items.addAll(microApps);
            adapter.setItems(items);
        }
    }

    /**
     * The error text depends on account type: 0 gets getting_error, any other type gets
     * getting_error_rebind.
     */
    private void updateEmptyState(boolean contentExists) {
        gridView.setVisibility(contentExists ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(contentExists ? View.GONE : View.VISIBLE);
        if (!contentExists) {
            if (DxContext.getInstance().getAccountType() == 0) {
                TextView textView = (TextView) emptyView.findViewById(R.id.error_text);
                textView.setText(R.string.getting_error);
            } else {
                TextView textView = (TextView) emptyView.findViewById(R.id.error_text);
                textView.setText(R.string.getting_error_rebind);
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries all columns with no selection, ordered by priority ascending.
        return new ContentCursorLoader(getActivity(),
                MicroAppItemsContract.CONTENT_URI,
                null,
                null,
                null,
                "priority ASC ");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Positions may change on reload, so the selection and all three counters are reset first.
        microApps.clear();
        selectedPosition = -1;
        bubbleCount = 0;
        newCount = 0;
        pointCount = 0;
        if (data != null) {
            try {
                // Rewinds the cursor, which may already have been walked, before iterating from
                // the start.
                data.moveToPosition(-1);
                while (data.moveToNext()) {
                    final MicroAppItem microApp = new MicroAppItem();
                    final boolean isNew = data.getInt(data.getColumnIndex("is_new")) == 1;
                    String type = data.getString(data.getColumnIndex("type"));
                    final int id = data.getInt(data.getColumnIndex("id"));

                    microApp.id = id;
                    microApp.name = data.getString(data.getColumnIndex("name"));
                    microApp.icon = data.getString(data.getColumnIndex("icon"));
                    microApp.type = data.getString(data.getColumnIndex("type"));
                    microApp.uri = data.getString(data.getColumnIndex("uri"));
                    microApp.priority = data.getInt(data.getColumnIndex("priority"));
                    microApp.isNew = isNew;
                    if (isNew) {
                        newCount ++;
                    }
                    microApp.count = data.getInt(data.getColumnIndex("count"));
                    microApp.showType = data.getString(data.getColumnIndex("show_type"));
                    microApp.eliminateType = data.getString(data.getColumnIndex("eleminate_type"));

                    // Example: items (number, 3), (number, 5), (point, 2) and (point, 0) give
                    // bubbleCount 8 and pointCount 1.
                    if (IntentUtils.isEqual(microApp.showType, "number")) {
                        bubbleCount += microApp.count;
                    } else if (IntentUtils.isEqual(microApp.showType, "point")) {
                        if (microApp.count > 0) {
                            pointCount += 1;
                        }
                    }

                    microApps.add(microApp);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        updateTabBadge();
        if (microApps.size() == 0) {
            updateEmptyState(false);
        } else {
            updateEmptyState(true);
            gridView.setMinInvalidPosition(-1);
            gridView.setMaxInvalidPosition(microApps.size());
            // Here the adapter is handed microApps itself, not a copy.
            adapter.setItems(microApps);
        }
    }

    @Subscribe
    public void queryBannerInfo(final BannerInfoHolder holder) {
        if (holder.eventInfo != null) {
            BannerInfo eventInfo = holder.eventInfo;
            if (bannerInfo == null) {
                bannerInfo = new BannerInfo();
            }
            bannerInfo.notifyCount = eventInfo.notifyCount;
            bannerInfo.microAppId = eventInfo.microAppId;
            bannerInfo.name = eventInfo.name;
            bannerInfo.notifyEliminateType = eventInfo.notifyEliminateType;
            bannerInfo.notifyType = eventInfo.notifyType;
            bannerInfo.type = eventInfo.type;
            bannerInfo.url = eventInfo.url;
            updateBannerBadge();
            updateTabBadge();
        } else if (bannerLayout.getVisibility() == View.VISIBLE) {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Needs bannerInfo non-null and the view created. notifyType picks the badge style, "number" or
     * "point". Anything else, or a notifyCount of 0 or less, hides the banner.
     */
    private void updateBannerBadge() {
        TextView badge = (TextView) getView().findViewById(R.id.badge);
        ImageView dot = (ImageView) getView().findViewById(R.id.dot);
        TextView title = (TextView) getView().findViewById(R.id.title);
        title.setText(bannerInfo.name);
        if (IntentUtils.isEqual("number", bannerInfo.notifyType)) {
            if (bannerInfo.notifyCount > 0) {
                bannerLayout.setVisibility(View.VISIBLE);
                // Example: a count of 150 gets red_circle_2 and the text "99+", while 7 gets
                // red_circle and "7".
                if (bannerInfo.notifyCount >= 10) {
                    badge.setBackgroundResource(R.drawable.red_circle_2);
                } else {
                    badge.setBackgroundResource(R.drawable.red_circle);
                }
                dot.setVisibility(View.INVISIBLE);
                badge.setVisibility(View.VISIBLE);
                if (bannerInfo.notifyCount > 99) {
                    badge.setText("99+");
                } else {
                    badge.setText(String.valueOf(bannerInfo.notifyCount));
                }
            } else {
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        } else if (IntentUtils.isEqual("point", bannerInfo.notifyType)) {
            if (bannerInfo.notifyCount > 0) {
                bannerLayout.setVisibility(View.VISIBLE);
                dot.setVisibility(View.VISIBLE);
                badge.setVisibility(View.INVISIBLE);
            } else {
                bannerLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            bannerLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The adapter is emptied when the loader resets.
        adapter.setItems(null);
    }

    public void clearAdapter() {
        adapter.setItems(null);
    }

    @Override
    public void onRangeChanged(int from, int to) {
        if (from == to) {
            return;
        }
        // Moves one item in a copy of the adapter list. Example: for [A,B,C,D], from 1 to 3 first
        // inserts B at index 4, then removes index 1, giving [A,C,D,B]. From 3 to 1 inserts D at
        // index 1, then removes index 4, giving [A,D,B,C].
        final ArrayList<MicroAppItem> currentItems = adapter.getItems();
        final ArrayList<MicroAppItem> result = new ArrayList<MicroAppItem>();
        result.addAll(currentItems);
        if (from < currentItems.size()) {
            MicroAppItem item = result.get(from);
            if (from < to) {
                result.add(to + 1, item);
                result.remove(from);
            } else {
                result.add(to, item);
                result.remove(from + 1);
            }
            adapter.setItems(result);
        }
    }

    @Override
    public void onReset() {
        final ArrayList<MicroAppItem> items = adapter.getItems();

        for (int i = 0; i < gridView.getChildCount(); i++) {
            gridView.getChildAt(i).setVisibility(View.VISIBLE);
        }

        if (items != null && items.size() > 0) {
            List<Integer> addedIds = new ArrayList<Integer>();
            for (int i = 0; i < items.size(); i++) {
                addedIds.add(items.get(i).id);
            }
            List<Integer> removedIds = new ArrayList<Integer>();
            for (int i = 0; i < microApps.size(); i++) {
                removedIds.add(microApps.get(i).id);
            }
            IdLists event = new IdLists();
            event.addedIds = addedIds;
            event.removedIds = removedIds;
            backgroundBus.post(event);
        }
    }

    @Override
    public void onValueChanged(int value) {
        final ArrayList<MicroAppItem> items = adapter.getItems();
        if (items != null && value != -1 && value < items.size()) {
            if (selectedPosition != -1) {
                ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                if (vgIcon != null) {
                    vgIcon.findViewById(R.id.eliminate).setVisibility(View.INVISIBLE);
                    vgIcon.findViewById(R.id.eliminate).setEnabled(false);
                    vgIcon.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                }
            }
            if (selectedPosition != value) {
                selectedPosition = value;
                ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(value - gridView.getFirstVisiblePosition());
                if (vgIcon != null) {
                    vgIcon.findViewById(R.id.eliminate).setVisibility(View.VISIBLE);
                    vgIcon.findViewById(R.id.mask).setVisibility(View.INVISIBLE);
                    vgIcon.findViewById(R.id.eliminate).setEnabled(true);
                }
            } else {
                selectedPosition = -1;
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            Rect rect = new Rect();
            gridView.getGlobalVisibleRect(rect);
            if (!rect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                if (selectedPosition != -1) {
                    ViewGroup vgIcon = (ViewGroup) gridView.getChildAt(selectedPosition - gridView.getFirstVisiblePosition());
                    if (vgIcon != null) {
                        vgIcon.findViewById(R.id.eliminate).setVisibility(View.INVISIBLE);
                        vgIcon.findViewById(R.id.eliminate).setEnabled(false);
                        vgIcon.findViewById(R.id.mask).setVisibility(View.VISIBLE);
                    }
                    selectedPosition = -1;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            // The tag must be a MicroAppItem or null. The item id is sent as appId.
            MicroAppItem item = (MicroAppItem) view.getTag();
            if (item != null) {
                DeleteMicroAppRequest request = new DeleteMicroAppRequest();
                request.appId = item.id;
                backgroundBus.post(request);
            }
        }
    }

    /**
     * The fragment is the grid's item-click and drag-change listener, and the touch overlay's
     * touch listener.
     */
    private void bindGridListeners() {
        gridView.setOnItemClickListener(this);
        gridView.setOnChangeListener(this);
        touchOverlay.setOnTouchListener(this);
    }

    /**
     * The tab badge sums bubbleCount and a "number" banner notifyCount. For example, 95 plus 7 gives
     * 102 and shows "99+". A number badge wins over the dot, which shows for new items or any
     * point.
     */
    private void updateTabBadge() {
        final MainActivity mainActivity = (MainActivity) getActivity();
        int count = bubbleCount;
        int point = pointCount;
        if (bannerInfo != null) {
            if (IntentUtils.isEqual("number", bannerInfo.notifyType)) {
                if (bannerInfo.notifyCount > 0) {
                    count += bannerInfo.notifyCount;
                }
            } else if (IntentUtils.isEqual("point", bannerInfo.notifyType)) {
                if (bannerInfo.notifyCount > 0) {
                    point += bannerInfo.notifyCount;
                }
            }
        }

        // The activity is null when the fragment is detached, and then no badge is updated. The
        // title view shows a number, and the avatar view acts as the dot.
        if (mainActivity != null) {
            if (count > 0) {
                mainActivity.getTitleView().setVisibility(View.VISIBLE);
                mainActivity.getAvatarView().setVisibility(View.GONE);
                if (count >= 10) {
                    mainActivity.getTitleView().setBackgroundResource(R.drawable.red_circle_2);
                } else {
                    mainActivity.getTitleView().setBackgroundResource(R.drawable.red_circle);
                }
                if (count >= 100) {
                    mainActivity.getTitleView().setText("99+");
                } else {
                    mainActivity.getTitleView().setText(String.valueOf(count));
                }
            } else if (newCount > 0 || point > 0) {
                mainActivity.getTitleView().setVisibility(View.GONE);
                mainActivity.getAvatarView().setVisibility(View.VISIBLE);
            } else {
                mainActivity.getAvatarView().setVisibility(View.GONE);
                mainActivity.getTitleView().setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void getBannerInfo(ValueHolder holder) {
        if (holder != null && !IntentUtils.isEmpty(holder.value)) {
                showBanner(holder.value);
        }
    }

    private void showBanner(String bannerUrl) {
        DxLog.logForObject(this, "================================================getBannerInfo:" + bannerUrl);
        // The banner keeps a 2.1 aspect ratio. An empty URL falls back to the packaged default
        // drawable.
        bannerView.setAspectRatio(2.1f);
        if (!IntentUtils.isEmpty(bannerUrl)) {
            bannerView.setImageURI(Uri.parse(bannerUrl));
        } else {
            bannerView.setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.bg_banner_default));
        }
    }

    @Override
    protected void onFirstVisible(boolean fromOnCreate) {
        super.onFirstVisible(fromOnCreate);
        // On first visibility the banner shows the controller's stored URL.
        showBanner(microAppsController.getBannerUrl());
    }
}
