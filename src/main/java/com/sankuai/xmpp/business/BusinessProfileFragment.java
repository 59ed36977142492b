/*
 * Lists a public account's profile for the uid and pubId in the fragment's arguments, through a
 * BusinessProfileAdapter built with the signed-in user's own vcard. If the vcard manager already
 * holds the account's vcard, the list is shown at once. Otherwise the list stays hidden until the
 * hosting activity calls setProfile with fresh data. Clicking a link row opens its url in
 * WebViewActivity.
 */
package com.sankuai.xmpp.business;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.sankuai.xmpp.BaseListFragment;
import com.sankuai.xmpp.DxContext;
import com.sankuai.xmpp.WebViewActivity;
import com.sankuai.xmpp.message.processor.text.LinkTextProcessor;

import unnamed.SingletonMarker;
import unnamed.VcardManager;
import unnamed.PuVcard;
import unnamed.UserVcard;
import unnamed.VcardId;
import unnamed.VcardType;

public class BusinessProfileFragment extends BaseListFragment {
    @Inject
    VcardManager vcardController;
    @Inject
    LinkTextProcessor markupParser;
    @Inject
    SingletonMarker configManager;

    private long pubId;
    private long uid;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setDivider(null);
        getListView().setSelectionAfterHeaderView();
        uid = getArguments().getLong("uid", 0);
        pubId = getArguments().getLong("pubId", 0);
        VcardId mVcardId = new VcardId(pubId, uid, VcardType.PUTYPE, true);
        // The signed-in user's vcard is looked up by the context uid and handed to the adapter
        // together with the fragment's backgroundBus.
        UserVcard userVcard = (UserVcard) vcardController.getContact(new VcardId(DxContext.getInstance().getUid(),
                VcardType.UTYPE));
        setListAdapter(new BusinessProfileAdapter(getActivity(), userVcard, backgroundBus));
        PuVcard contact = (PuVcard) vcardController.getContact(mVcardId);
        if (contact != null) {
            getListView().setVisibility(View.VISIBLE);
            ((BusinessProfileAdapter) getListAdapter()).setProfile(contact);
        } else {
            // The list is hidden rather than shown empty; setProfile makes it visible once the
            // vcard arrives.
            getListView().setVisibility(View.GONE);
        }
    }

    /**
     * Needs onActivityCreated to have run first, because it casts the adapter installed there.
     */
    public void setProfile(PuVcard contact) {
        getListView().setVisibility(View.VISIBLE);
        ((BusinessProfileAdapter) getListAdapter()).setProfile(contact);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Each row's tag must be a ViewHolder, and the ExtraHolder cast below is taken only for
        // view type 3.
        ViewHolder holder = (ViewHolder) v.getTag();
        // Only view type 3 rows respond, opening the link's url in WebViewActivity when the row has
        // a link and its url is non-empty.
        switch (holder.viewType) {
            case 3:
                ExtraHolder holder1 = (ExtraHolder) holder;
                if (holder1.link != null && !TextUtils.isEmpty(holder1.link.attributes.get("url"))) {
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("title", holder1.link.label);
                    intent.putExtra("link_url", holder1.link.attributes.get("url"));
                    startActivity(intent);
                }
                break;
        }
    }

}
