/*
 * Builds the list on a business profile screen from a PuVcard: a header row, one row per contact
 * item, one row per extra field, and a footer with chat and call buttons. setProfile stores the
 * profile, caches the two lists and their sizes, and triggers a redraw. getCount and getView then
 * map positions onto those ranges, with 0 as the header and the last position as the footer. Each
 * row kind has its own holder subclass tagged on its view. The footer either starts a chat through
 * openChat or posts a PhoneCallRequest to callHandler and opens the call screen.
 */
package com.sankuai.xmpp.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sankuai.xmpp.AvatarShowActivity;
import com.sankuai.xmpp.CustomChatActivity;
import com.sankuai.xmpp.PhoneCallActicity;
import com.sankuai.xmpp.R;
import com.sankuai.xmpp.utils.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import unnamed.AsyncEventBus;
import unnamed.ChatSession;
import unnamed.ChatType;
import unnamed.ExtendedVcard;
import unnamed.PhoneCallRequest;
import unnamed.PuVcard;
import unnamed.UserVcard;
import unnamed.VcardField;
import unnamed.VcardItem;

public class BusinessProfileAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;

    /**
     * Given at construction and never replaced. When a call is placed, its job title is scanned
     * for a phone number and its vcard id is sent as the request's unusedId.
     */
    UserVcard bizInfo;
    PuVcard profile;
    AsyncEventBus callHandler;

    private ArrayList<VcardItem> contacts;
    private ArrayList<VcardField> extras;

    /**
     * Sizes of contacts and extras as of the last setProfile, or zero when a list is missing.
     * getView uses them to split positions into ranges.
     */
    private int contactCount;
    private int extraCount;

    public BusinessProfileAdapter(Context context, UserVcard businfo, AsyncEventBus callHandler) {
        this.callHandler = callHandler;
        this.bizInfo = businfo;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getCount() {
        // Without a profile only the header and footer rows exist. With a profile the count is 2
        // plus both sizes, so 3 contacts and 2 extras give 7 rows.
        if (profile == null) {
            return 2;
        } else {
            int count = 2;
            if (contactCount > 0)
                count += contactCount;
            if (extraCount > 0) {
                count += extraCount;
            }
            return count;
        }
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // With 3 contacts and 2 extras, position 0 is the header, 1 to 3 are contacts, 4 and 5 are
        // extras and 6 is the footer. A position that matches no branch returns the passed view
        // unchanged.
        if (position == 0) {
            view = buildHeaderView(view);
        } else if (position < contactCount + 1) {
            view = buildContactView(position, view);
        } else if (position < contactCount + extraCount + 1) {
            view = buildExtraView(view, position);
        } else if (position == this.getCount() - 1) {
            view = buildFooterView(view);
        }

        return view;
    }

    /**
     * Counts and lists are cleared first and then taken from the extended data, so a null profile
     * or a missing list leaves them empty.
     */
    public void setProfile(PuVcard profile) {
        this.profile = profile;
        contactCount = 0;
        extraCount = 0;
        contacts = null;
        extras = null;

        if (profile != null) {
            // The extensions are cast to ExtendedVcard, so a profile whose extensions are of
            // another type throws ClassCastException here.
            ExtendedVcard extendedData = (ExtendedVcard) profile.getExtensions();
            if (extendedData != null) {
                if (extendedData.getItems() != null) {
                    contactCount = extendedData.getItems().size();
                    contacts = extendedData.getItems();
                }
                if (extendedData.getFields() != null) {
                    extraCount = extendedData.getFields().size();
                    extras = extendedData.getFields();
                }
            }
        }
        notifyDataSetChanged();
    }

    private View buildHeaderView(View view) {
        ProfileHeaderHolder holder = null;
        // All row kinds share BaseAdapter's single view type. A recycled view is therefore reused
        // only if its tag is a header holder; otherwise a new view is inflated.
        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh != null && vh.viewType == ViewHolder.PROFILE_HEADER_HOLDER) {
                holder = (ProfileHeaderHolder) view.getTag();
            }
        }

        if (view == null || holder == null) {
            holder = new ProfileHeaderHolder(this);
            view = inflater.inflate(R.layout.biz_profile_header, null);
            holder.nameView = (TextView) view.findViewById(R.id.biz_name);
            holder.idView = (TextView) view.findViewById(R.id.biz_id);
            holder.subtitleView = (TextView) view.findViewById(R.id.business_subtitle);
            holder.avatarView = (SimpleDraweeView) view.findViewById(R.id.biz_avatar);
            holder.viewType = ViewHolder.PROFILE_HEADER_HOLDER;
        }

        if (profile != null) {
            if (TextUtils.isEmpty(profile.getEmail())) {
                holder.avatarView.setImageURI(Uri.parse("res://com.sankuai.xmpp/" + R.drawable.default_piaoyuan));
            } else {
                holder.avatarView.setImageURI(Uri.parse(profile.getEmail()));
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the avatar opens the full picture only when an avatar path
                        // exists, checked at click time.
                        if (profile != null && profile.getAvatarPath() != null) {
                            Intent intent = new Intent(context, AvatarShowActivity.class);
                            intent.putExtra("picture_url", profile.getAvatarPath());
                            context.startActivity(intent);
                        }
                    }
                });
            }

            String title = profile.getName();
            // Falls back to the vcard's numeric id when the profile has no name.
            if (TextUtils.isEmpty(title)) {
                title = String.valueOf(profile.getVcardId().getId());
            }
            holder.nameView.setText(title);
            holder.idView.setText(context.getString(R.string.biz_acct_profile_id, profile.getVcardId().getId()));
        }

        view.setTag(holder);
        return view;
    }

    private View buildContactView(int position, View view) {
        ContactHolder holder = null;
        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh != null && vh.viewType == ViewHolder.CONTACT_HOLDER) {
                holder = (ContactHolder) view.getTag();
            }
        }

        if (view == null || holder == null) {
            holder = new ContactHolder(this);
            view = inflater.inflate(R.layout.biz_profile_contact, null);
            holder.nameView = (TextView) view.findViewById(R.id.biz_contact_name);
            holder.phoneView = (TextView) view.findViewById(R.id.biz_contact_phone);
            holder.divider = view.findViewById(R.id.divider);
            holder.viewType = ViewHolder.CONTACT_HOLDER;
        }

        // Contacts start at position 1, so position 1 maps to index 0.
        VcardItem contact = contacts.get(position - 1);
        holder.divider.setVisibility(View.VISIBLE);

        if (contact != null) {
            // The item's value is shown as the name and its key as the phone text.
            holder.nameView.setText(contact.value);
            holder.phoneView.setText(contact.key);
            holder.contact = contact;
            view.setTag(holder);
        } else {
            holder.nameView.setText("");
            holder.phoneView.setText("");
            holder.contact = null;
            view.setTag(holder);
        }

        return view;
    }

    private View buildExtraView(View view, int position) {
        ExtraHolder holder = null;
        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh != null && vh.viewType == ViewHolder.EXTRA_HOLDER) {
                holder = (ExtraHolder) view.getTag();
            }
        }

        if (view == null || holder == null) {
            holder = new ExtraHolder(this);
            view = inflater.inflate(R.layout.biz_profile_extra, null);
            holder.nameView = (TextView) view.findViewById(R.id.biz_extra_name);
            holder.labelView = (TextView) view.findViewById(R.id.biz_extra_label);
            holder.divider = view.findViewById(R.id.divider);
            holder.footerView = view.findViewById(R.id.header);
            holder.viewType = ViewHolder.EXTRA_HOLDER;
        }

        // Extras follow the contacts, so with 3 contacts position 4 maps to index 0.
        VcardField link = extras.get(position - 1 - contactCount);
        // The last extra row (position 5 with 3 contacts and 2 extras) hides its divider and shows
        // the view with id header instead.
        if (position == contactCount + extraCount) {
            holder.divider.setVisibility(View.GONE);
            holder.footerView.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
            holder.footerView.setVisibility(View.GONE);
        }

        if (link != null) {
            holder.nameView.setText(link.label);
            holder.nameView.setTextColor(context.getResources().getColor(R.color.primary_color));
            holder.nameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

            // Only the first extra row shows the label; later rows set it INVISIBLE.
            if (position == contactCount + 1) {
                holder.labelView.setVisibility(View.VISIBLE);
            } else {
                holder.labelView.setVisibility(View.INVISIBLE);
            }

            holder.link = link;
            view.setTag(holder);
        } else {
            holder.nameView.setText("");
            holder.link = null;
            view.setTag(holder);
        }

        return view;
    }

    private View buildFooterView(View view) {
        ButtonHolder holder = null;
        if (view != null) {
            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh != null && vh.viewType == ViewHolder.BUTTON_HOLDER) {
                holder = (ButtonHolder) view.getTag();
            }
        }

        if (view == null || holder == null) {
            holder = new ButtonHolder(this);
            view = inflater.inflate(R.layout.biz_profile_button, null);
            holder.actionButton = (Button) view.findViewById(R.id.action_button);
            holder.callButton = (Button) view.findViewById(R.id.phone_button);
            holder.viewType = ViewHolder.BUTTON_HOLDER;
        }

        // The action button is always visible. It is enabled, with the active background, only
        // when the profile status is 1.
        if (profile != null && profile.getStatus() == 1) {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.biz_profile_button_bg);
            holder.actionButton.setEnabled(true);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setBackgroundResource(R.drawable.biz_profile_button_bg_2);
            holder.actionButton.setEnabled(false);
        }

        // Hidden first so a recycled footer does not keep an earlier call button. It is shown only
        // when the phone_call_verify preference is on, a profile is set, bizInfo has a job title,
        // and a contact qualifies.
        holder.callButton.setVisibility(View.GONE);
        boolean callable = PreferenceHelper.getPreferences(context).getBoolean("phone_call_verify", false);
        if (callable && profile != null && !TextUtils.isEmpty(bizInfo.getJobTitle()) && contacts != null) {
            // Each qualifying contact sets the listener again, so the last one in the list decides
            // which number is dialled.
            for (final VcardItem item : contacts) {
                // a contact labelled 电话 with a number gets the call button
                if (item != null && "电话".equals(item.value) && !TextUtils.isEmpty(item.key)) {
                    holder.callButton.setVisibility(View.VISIBLE);
                    holder.callButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String calledPhone = extractPhone(item.key);
                            startPhoneCall(calledPhone);
                        }
                    });
                }
            }
        }

        // Set on every bind. openChat does nothing unless the profile has a nonzero pub uid.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChat();
            }
        });
        view.setTag(holder);
        return view;
    }

    /**
     * Trims the text and returns the first phone-like match, or null for empty text or no match.
     * For "Tel: 13812345678" the first alternative matches and "13812345678" is returned.
     */
    private String extractPhone(String calledPhone) {
        if (!TextUtils.isEmpty(calledPhone)) {
            calledPhone = calledPhone.trim();
            String mobileRegex = "(1[3|5|4|7|8|][0-9]{9})|(\\d{4}-?|\\d{3}-?)?(\\d{8}|\\d{7})";
            Pattern mPattern = Pattern.compile(mobileRegex);
            Matcher matcher = mPattern.matcher(calledPhone);
            List<String> phones = new ArrayList<String>();
            while (matcher.find()) {
                String mobile = calledPhone.substring(matcher.start(), matcher.end());
                phones.add(mobile);
            }
            if (phones.size() > 0)
                return phones.get(0);
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header and footer rows are not selectable; every other row uses the BaseAdapter default.
        if (position == 0 || position == this.getCount() - 1)
            return false;

        return super.isEnabled(position);
    }

    final void openChat() {
        // A profile with pub uid 0 opens nothing. The session combines the pub uid and the vcard
        // id as a pubchat with mode 1, and is passed under "dxId".
        if (profile != null && profile.getPubUid() != 0) {
            Intent intent = new Intent(context, CustomChatActivity.class);
            ChatSession chatSession = new ChatSession(profile.getPubUid(), profile.getVcardId().getId(), 0, ChatType.pubchat, (short) 0);
            chatSession.setMode(1);
            intent.putExtra("dxId", chatSession);
            // After the chat starts the hosting screen is finished, so context must be a
            // BusinessProfileActivity or the cast throws.
            context.startActivity(intent);

            ((BusinessProfileActivity)context).finish();
        }
    }

    /**
     * Posts a call request for the given number and opens the phone call screen.
     */
    private void startPhoneCall(final String calledPhone) {
        PhoneCallRequest request = new PhoneCallRequest();
        // The calling number is extracted from bizInfo's job title the same way as the called
        // number, so either can be null when no number is found.
        request.callPhone = extractPhone(bizInfo.getJobTitle());
        request.calledPhone = calledPhone;
        request.unusedId = bizInfo.getVcardId().getId();
        // calledUid is the profile's id. The call screen below receives the profile's owner id as
        // pubId and its id as bizId.
        request.calledUid = profile.getVcardId().getId();
        callHandler.post(request);

        Intent intent = new Intent(context, PhoneCallActicity.class);
        intent.putExtra("from", "BusinessProfileActivity");
        intent.putExtra("pubId", profile.getVcardId().getOwnerId());
        intent.putExtra("bizId", profile.getVcardId().getId());
        context.startActivity(intent);
    }
}
