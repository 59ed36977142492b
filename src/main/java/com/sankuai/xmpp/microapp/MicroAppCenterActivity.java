/*
 * Lists the micro-app market and opens or adds apps from it. A cursor loader reads the market
 * table ordered by priority, and each load rebuilds ServiceAccount objects, hands them to the
 * adapter and indexes them by id. Tapping a row opens the app's profile. The adapter's app
 * callback either launches an open app as a web page or native URI, or, for apps still to add or
 * previously rejected, shows a progress dialog and posts an add request on the background bus. The
 * result arrives in addMicroAppItem, which uses the id index to offer an access request on a
 * versioned error and otherwise shows a toast.
 */
package com.sankuai.xmpp.microapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.sankuai.xmpp.BaseFragmentActivity;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.MicroApplyAccessActivity;
import com.sankuai.xmpp.MicroItemProfileActivity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.db.MicroMarketContract;
import com.sankuai.xmpp.utils.NetworkUtils;

import java.util.ArrayList;

import unnamed.ActivityToolbarHelper;
import unnamed.AppClickListener;
import unnamed.AppListAdapter;
import unnamed.ServiceAuthStatus;
import unnamed.ContentCursorLoader;
import unnamed.GetMarketAppsEvent;
import unnamed.ResultStatus;
import unnamed.AddMicroAppRequest;
import unnamed.ServiceAccount;
import unnamed.VersionedRequest;
import unnamed.Subscribe;

public class MicroAppCenterActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AppClickListener{

    private ActivityToolbarHelper toolbarHelper;
    private ListView listView;
    private AppListAdapter adapter;
    private Toast toast;
    private ProgressDialog progressDialog;
    /**
     * Maps app id to the item built in the latest load; addMicroAppItem resolves request.code
     * through it, so it is refilled on every load.
     */
    private SparseArray<ServiceAccount> itemsById = new SparseArray<ServiceAccount>();

    private int selectedPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbarHelper = new ActivityToolbarHelper(this);
        toolbarHelper.initWindow();
        setContentView(R.layout.activity_micro_app);
        toolbarHelper.initToolbar();
        toolbarHelper.showBackButton();
        toolbarHelper.setTitle(R.string.micro_app_center);
        toolbarHelper.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (ListView) findViewById(R.id.list);
        listView.setDivider(null);
        adapter = new AppListAdapter(this, this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setEmptyView(findViewById(R.id.empty));
        // Starts loader 0 for the stored apps and posts GetMarketAppsEvent on the background bus;
        // the list is filled only through onLoadFinished.
        getSupportLoaderManager().initLoader(0, null, this);
        backgroundBus.post(new GetMarketAppsEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries every column and row of the market URI, sorted by priority ascending, so that
        // column sets the list order.
        return new ContentCursorLoader(this, MicroMarketContract.CONTENT_URI, null, null, null,
            "priority ASC ");

    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // A null cursor leaves the current list and id index untouched.
        if (cursor == null) {
            return;
        }
        selectedPosition = -1;
        // Cleared before rebuilding, so an add result cannot match an id from an earlier load.
        itemsById.clear();

        ArrayList<ServiceAccount> items = new ArrayList<ServiceAccount>();
        // An exception while reading rows is printed, and the rows read up to that point are still
        // passed to the adapter.
        try {
            // Rewinds before the loop, because a cursor delivered again by the loader may already
            // sit past its last row.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()){
                ServiceAccount item = new ServiceAccount();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.name = cursor.getString(cursor.getColumnIndex("name"));
                item.description = cursor.getString(cursor.getColumnIndex("description"));
                item.icon = cursor.getString(cursor.getColumnIndex("icon"));
                item.account = cursor.getString(cursor.getColumnIndex("account"));
                item.type = cursor.getString(cursor.getColumnIndex("type"));
                item.uri = cursor.getString(cursor.getColumnIndex("uri"));
                item.status = cursor.getInt(cursor.getColumnIndex("status"));
                item.org = cursor.getString(cursor.getColumnIndex("org"));
                items.add(item);
                itemsById.put(item.id, item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        adapter.setItems(items);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Empties the adapter so the list holds nothing from the cursor the loader has reset.
        adapter.setItems(null);
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        ServiceAccount item = adapter.getAppAt(position);
        if(item != null){
            Intent intent = new Intent(this, MicroItemProfileActivity.class);
            intent.putExtra("item", item);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(ServiceAccount item) {
        ServiceAccount finalItem = item;
        if(item == null){
            return;
        }
        // Only OPEN apps launch. ADD and REJECTED apps trigger an add request, and any other
        // status does nothing.
        if(ServiceAuthStatus.OPEN == finalItem.getAuthStatus()){
            if(finalItem.isH5()){
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("title", finalItem.name);
                // URIs on these two hosts are wrapped in the SSO auth URL, with the app URI as its
                // return parameter; other URIs load directly.
                if(finalItem.uri.startsWith("http://wiki.company.example") || finalItem.uri.startsWith("http://task.company.example")){
                    intent.putExtra("link_url", "https://sso.company.example/auth?return=" + finalItem.uri);
                }else{
                    intent.putExtra("link_url", finalItem.uri);
                }
                startActivity(intent);
            }else if(finalItem.isNative()){
                // startActivity throws ActivityNotFoundException when no app handles the URI; the
                // catch prints it instead of letting the tap crash the screen.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalItem.uri));
                    intent.putExtra("uid", DxContext.getInstance().getUid());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }else if(ServiceAuthStatus.ADD == finalItem.getAuthStatus() || ServiceAuthStatus.REJECTED == finalItem.getAuthStatus()){
            // A single progress dialog is created on first use and reused; addMicroAppItem
            // dismisses it when any result arrives.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getResources().getString(R.string.btn_add_to_bookmark_ing));
            }
            progressDialog.show();
            AddMicroAppRequest event = new AddMicroAppRequest();
            // The request carries the item id as value; the result handler looks the item up in
            // itemsById by request.code.
            event.value = finalItem.id;
            backgroundBus.post(event);
        }
    }

    @Subscribe
    public void addMicroAppItem(final VersionedRequest request){
        // Dismissed before the null check, so the dialog closes even for a null request.
        if(progressDialog != null){
            progressDialog.dismiss();
        }
        if(request != null){
            // An ERROR whose count equals VersionedRequest.version opens the access dialog; other
            // errors and all successes fall through to the toasts.
            if(request.status == ResultStatus.ERROR && request.count == VersionedRequest.version){
                final ServiceAccount finalItem = itemsById.get(request.code);
                // An id missing from the current load shows nothing at all.
                if(finalItem == null){
                    return;
                }
                String msg = getString(R.string.micro_app_auth_hint, finalItem.name);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setTitle(finalItem.name)
                        .setMessage(msg)
                        .setPositiveButton("申请权限", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(MicroAppCenterActivity.this, MicroApplyAccessActivity.class);
                                intent.putExtra("id", finalItem.id);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton("以后再说", null)
                        .create();
                dialog.show();
            }else{
                // A toast kept from an earlier result is reused by changing its text. On this path
                // a failure shows the generic message without the network check made when the
                // first toast is created.
                if(toast != null){
                    if(request.status == ResultStatus.SUCCESS){
                        toast.setText(R.string.add_to_bookmark_success);
                        toast.show();
                    }else{
                        toast.setText(R.string.add_to_bookmark_failed);
                        toast.show();
                    }
                }else{
                    if(request.status == ResultStatus.SUCCESS){
                        toast = Toast.makeText(this, R.string.add_to_bookmark_success, Toast.LENGTH_SHORT);
                        toast.show();
                    }else{
                        // When the first toast is for a failure, a missing network shows the
                        // network error instead of the generic failure.
                        if(!NetworkUtils.isNetworkAvailable(this)){
                            toast = Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT);
                            toast.show();
                        }else{
                            toast = Toast.makeText(this, R.string.add_to_bookmark_failed, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }
            }
        }
    }
}
