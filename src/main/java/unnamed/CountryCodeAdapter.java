/*
 * Groups country entries into lettered sections for a pinned-header list and renders each country
 * row and section header. setCountries sorts the countries and files each one under the
 * upper-cased first letter of the pinyin of its first character, or under that character itself
 * when no pinyin comes back. Only letters that received countries are kept, ordered by
 * indexLetters and then by any other letters in the order first met. getChild and getItemView read
 * from these sections by group and child position, and getSectionHeaderView shows getSectionTitle
 * for the group.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sankuai.xmpp.utils.PinyinUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import za.co.immedia.pinnedheaderlistview.Section;

public class CountryCodeAdapter extends za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter {

    /**
     * These letters fix the order of sections; keys not among them follow in the order they are
     * first met.
     */
    private final String[] indexLetters;
    private final LayoutInflater inflater;
    private List<Section> sections = new ArrayList<Section>();
    private List<String> sectionTitles = new ArrayList<String>();
    private Context context;

    @Override
    public Object getItem(int groupPosition, int childPosition) {
        return getChild(groupPosition, childPosition);
    }

    public CountryCodeAdapter(Context context, String[] indexLetters) {
        this.context = context;
        this.indexLetters = indexLetters;
        inflater = LayoutInflater.from(context);
    }

    /**
     * A negative or too-large child position gives null instead of throwing, but groupPosition
     * must be a valid section index.
     */
    public CountryInfo getChild(int groupPosition, int childPosition) {
        Object child = null;
        if (childPosition >= 0 && sections.get(groupPosition) != null && childPosition <= sections.get(groupPosition).items.size() - 1) {
            child = sections.get(groupPosition).items.get(childPosition);
        }
        return child == null ? null : (CountryInfo) child;
    }


    @Override
    public long getItemId(int groupPosition, int childPosition) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getItemView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country_code, parent, false);
        }
        // The divider is hidden under the last row of each section; in a section of 3 items, only
        // child 2 has none. Both cases are set because rows are recycled.
        if (childPosition == sections.get(groupPosition).items.size() - 1) {
            convertView.findViewById(R.id.split_line).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.split_line).setVisibility(View.VISIBLE);
        }
        CountryInfo info = getChild(groupPosition, childPosition);
        TextView tvCountryName = (TextView) convertView.findViewById(R.id.tv_country_name);
        tvCountryName.setText(info.countryCn);
        TextView tvCountryPhoneCode = (TextView) convertView.findViewById(R.id.tv_country_phone_code);
        // The code is shown with a leading plus, so a phoneCode of 44 appears as +44.
        tvCountryPhoneCode.setText("+" + info.phoneCode);
        // The row's tag carries its CountryInfo, so code that holds only the view can get the
        // entry back.
        convertView.setTag(info);
        return convertView;
    }

    @Override
    public View getSectionHeaderView(final int groupPosition, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        if (convertView == null) {
            // The header is inflated without a parent, so the root layout parameters in its XML
            // are not applied.
            layout = (LinearLayout) inflater.inflate(R.layout.list_header, null);
        } else {
            layout = (LinearLayout) convertView;
        }

        final TextView textView = (TextView) layout
                .findViewById(R.id.header);
        // Drawables are cleared on each bind so the header shows text only.
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        textView.setTextColor(Color.rgb(86, 90, 95));
        textView.setText(getSectionTitle(groupPosition));
        return layout;
    }

    public void setCountries(List<CountryInfo> countries) {
        sections.clear();
        if (countries != null && !countries.isEmpty()) {
            // Sorts the caller's list in place by CountryInfo's natural ordering, so the entries
            // in each section keep that order.
            Collections.sort(countries);
            LinkedHashMap<String, List<CountryInfo>> map = new LinkedHashMap<String, List<CountryInfo>>();
            // Seeding every index letter with null fixes the section order up front. The
            // LinkedHashMap keeps insertion order, and a later put on an existing key keeps that
            // key's place.
            for (String item : indexLetters) {
                map.put(item, null);
            }
            for (CountryInfo country : countries) {
                char header = 0;
                // countryCn must be non-empty, or charAt(0) throws.
                char firstChar = country.countryCn.charAt(0);
                String[] pinyin = PinyinUtils.getCharPinyin(firstChar);
                if (pinyin != null && pinyin.length > 0 && !TextUtils.isEmpty(pinyin[0])) {
                    header = pinyin[0].charAt(0);
                } else {
                    header = country.countryCn.charAt(0);
                }
                // The header is upper-cased, so a pinyin starting with 'z' is filed under "Z" and
                // matches the seeded letter.
                String upperHead = Character.valueOf(header).toString().toUpperCase();
                List<CountryInfo> countryItems = map.get(upperHead);
                if (countryItems == null) {
                    countryItems = new ArrayList<CountryInfo>();
                    map.put(upperHead, countryItems);
                }
                countryItems.add(country);
            }
            Set<String> keys = map.keySet();
            for (String key : keys) {
                List<CountryInfo> valueList = map.get(key);
                // Letters that got no countries still map to null and are skipped, so empty
                // sections never appear.
                if (valueList != null) {
                    sectionTitles.add(key);
                    Section section = new Section(key, valueList.size());
                    section.items.addAll(map.get(key));
                    sections.add(section);
                }
            }
        }
        // This also runs when the input is null or empty, which clears the displayed sections.
        setSections(sections);
        notifyDataSetChanged();
    }
}
