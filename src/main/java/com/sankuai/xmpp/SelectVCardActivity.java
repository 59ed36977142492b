/*
 * Lets the user pick one contact and returns it to the caller as a VcardInfo result under
 * "personal_card_info". On first creation the activity hosts SelectRosterFragment. That fragment
 * asks for the roster over the background bus, fills its list from the reply and passes the first
 * checked peer to sendVCardResult. The search icon opens SearchActivity with request code 0.
 * onActivityResult maps its "uid"/"type" reply to a type pair and feeds the same sendVCardResult
 * path. sendVCardResult finishes the activity only when the contact manager has a card for the
 * chosen peer.
 */
package com.sankuai.xmpp;

import com.google.inject.Inject;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sankuai.xmpp.message.vcard.VcardInfo;
import com.sankuai.xmpp.peerlist.SearchablePeerListFragment;
import com.sankuai.xmpp.peerlist.SelectWithBottomBarActivity;
import com.sankuai.xmpp.search.SearchActivity;

import unnamed.Subscribe;
import unnamed.MemberSubtype;
import unnamed.MemberType;
import unnamed.RosterListEvent;
import unnamed.RosterRequestEvent;
import unnamed.SelectionListener;
import unnamed.VcardBase;
import unnamed.VcardId;
import unnamed.VcardManager;
import unnamed.VcardType;

public class SelectVCardActivity extends SelectWithBottomBarActivity {

    @Inject
    private VcardManager vcardController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a restore the fragment manager re-creates the fragment
        // itself, so adding here again would stack a second copy in contentPanel.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.contentPanel, new SelectRosterFragment()).commit();
        }
        // Starts the search screen in peer-selection mode under request code 0, the code
        // onActivityResult checks for before reading the reply.
        findViewById(R.id.icon_search).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectVCardActivity.this, SearchActivity.class);
                        intent.putExtra("selectPeers", true);
                        intent.putExtra("categories", 5);
                        startActivityForResult(intent, 0);
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                });
    }

    /**
     * Maps the pair to a VcardId. IM+USER gives UTYPE and IM+GROUP gives GTYPE. For any other
     * type, SYSTEM or SUB gives PSTYPE and CUSTOM gives PUTYPE. For example, (42, PUB, SUB) gives
     * VcardId(42, PSTYPE). Every other combination throws. peerId is unboxed, so a null id throws
     * NullPointerException.
     */
    public void sendVCardResult(Long peerId, MemberType entityType, MemberSubtype subType) {
        VcardInfo vCardInfo = new VcardInfo();
        vCardInfo.setUid(peerId.longValue());
        // Starts empty and is replaced by the contact's subtitle only when the lookup below finds
        // a card.
        vCardInfo.setAccount("");
        vCardInfo.setType(entityType);
        vCardInfo.setSubtype(subType);
        VcardId vcardId = null;
        if (entityType == MemberType.IM) {
            if (subType == MemberSubtype.USER) {
                vcardId = new VcardId(peerId, VcardType.UTYPE);
            } else if (subType == MemberSubtype.GROUP) {
                vcardId = new VcardId(peerId,VcardType.GTYPE);
            }
        } else {
            if (subType == MemberSubtype.SYSTEM) {
                vcardId = new VcardId(peerId, VcardType.PSTYPE);
            } else if (subType == MemberSubtype.SUB) {
                vcardId = new VcardId(peerId, VcardType.PSTYPE);
            } else if (subType == MemberSubtype.CUSTOM) {
                vcardId = new VcardId(peerId, VcardType.PUTYPE);
            }

        }

        if (vcardId == null) {
            throw new IllegalArgumentException("illegal vCard type=" + entityType + ",subType=" + subType);
        }
        // If the manager returns no card, nothing happens: no result is set and the activity stays
        // open for another pick.
        VcardBase contact = vcardController.getContact(vcardId);
        if (contact != null) {
            vCardInfo.setName(contact.getName());
            vCardInfo.setAccount(contact.getSubtitle());
            Intent intent = new Intent();
            intent.putExtra("personal_card_info", vCardInfo);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    /**
     * Single-select roster list used as the picker's main page. Its header carries an organization
     * entry that swaps in OrgFragment. Checking a peer goes straight back to the host activity
     * through forwardVCardSelection.
     */
    public static class SelectRosterFragment extends SearchablePeerListFragment implements View.OnClickListener, SelectionListener {

        @Override
        public void onDetach() {
            super.onDetach();
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            View header = inflater.inflate(R.layout.roster_header, null);
            ListView listView = (ListView) view.findViewById(android.R.id.list);
            listView.setDivider(null);
            // The header takes list position 0, ahead of the roster rows.
            listView.addHeaderView(header);

            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TextView orgTextView = (TextView) view.findViewById(R.id.organization);
            orgTextView.setText(R.string.organization_title);
            orgTextView.setOnClickListener(this);

            // Hides the header entries that are not offered when picking a card, keeping
            // organization and subscriptions.
            view.findViewById(R.id.channel_window).setVisibility(View.GONE);
            view.findViewById(R.id.group_channel_item).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.subscription)).setText(R.string.subscriptions);
            view.findViewById(R.id.account_search).setVisibility(View.GONE);

        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The cast expects a SelectVCardActivity host; any other host throws
            // ClassCastException here.
            SelectVCardActivity activity = ((SelectVCardActivity) getActivity());
            activity.getBottomBar().setActionText(R.string.done);
            activity.showScrollBar();
            activity.getBottomBar().setActionIcon(R.drawable.default_contact_bg);

            // With single select, checking one peer is enough to trigger notifyPeerChecked and end
            // the pick.
            setMultiSelect(false);
            // The roster arrives asynchronously as a RosterListEvent, handled by onRosterResponse.
            backgroundBus.post(new RosterRequestEvent());
        }

        @Subscribe
        public void onRosterResponse(RosterListEvent event) {
            setPeerList(event.items);
        }

        @Override
        public void onClick(View v) {
            // Replaces this fragment in contentPanel with OrgFragment, seeded with the current
            // selection and in read-only mode. It is added to the back stack so Back returns here.
            if (v.getId() == R.id.organization) {
                OrgFragment orgFragment = new OrgFragment();
                orgFragment.setSelectedUids(getSelectedUids());
                Bundle arguments = new Bundle();
                arguments.putBoolean("edit_mode", false);
                orgFragment.setArguments(arguments);
                getFragmentManager().beginTransaction().replace(R.id.contentPanel, orgFragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack((String) null).commit();
            } else if (v.getId() == R.id.all_subscription) {
                SubscriptionListFragment fragment = new SubscriptionListFragment();
                getFragmentManager().beginTransaction().replace(R.id.contentPanel, fragment).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .addToBackStack((String) null).commit();
            }
        }

        @Override
        public void scrollToTop() {
            ListView listView = getListView();
            if (listView != null) {
                // From far down the list, jump to row 12 first so the smooth scroll animates over
                // at most 12 rows. For example, from row 200 it jumps to 12 and then glides to 0.
                if (listView.getFirstVisiblePosition() > 12) {
                    listView.setSelection(12);
                }
                listView.smoothScrollToPosition(0);
            }
        }

        @Override
        protected void notifyPeerChecked(Long peerid, MemberType entity, MemberSubtype sub) {
            forwardVCardSelection(peerid, entity, sub);
        }

        /**
         * The instanceof check also covers a detached fragment: getActivity() is null, the check
         * fails and the selection is dropped.
         */
        private void forwardVCardSelection(Long peerid, MemberType entity, MemberSubtype sub) {
            FragmentActivity activity = getActivity();
            if (activity instanceof SelectVCardActivity) {
                ((SelectVCardActivity) activity).sendVCardResult(peerid, entity, sub);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the search reply (request code 0) with OK and data is handled; cancellations are
        // ignored.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // A missing "uid" reads as 0 and is ignored.
            long peerId = data.getLongExtra("uid", 0l);
            if (peerId != 0) {
                String type = data.getStringExtra("type");
                // "user" maps to IM/USER, "pub" to PUB/SYSTEM and "sub" to PUB/SUB. Any other type
                // string is ignored.
                if (TextUtils.equals(type, "user")) {
                    this.sendVCardResult(peerId, MemberType.IM, MemberSubtype.USER);
                } else if (TextUtils.equals(type, "pub")) {
                    this.sendVCardResult(peerId, MemberType.PUB, MemberSubtype.SYSTEM);
                } else if (TextUtils.equals(type, "sub")) {
                    this.sendVCardResult(peerId, MemberType.PUB, MemberSubtype.SUB);
                }
            }
        }
    }
}
