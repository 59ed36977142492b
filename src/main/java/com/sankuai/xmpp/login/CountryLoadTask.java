/*
 * Background loader for CountryListFragment: RoboAsyncTask runs call off the main thread to parse
 * the phone_country_code.json asset into CountryInfo objects, and onSuccess hands the list to the
 * fragment's adapter. The spinner is shown in onPreExecute and hidden in onFinally, so it goes
 * away whether parsing succeeds or throws.
 */
package com.sankuai.xmpp.login;

import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.util.RoboAsyncTask;

import unnamed.CountryInfo;

class CountryLoadTask extends RoboAsyncTask {
    final CountryListFragment fragment;


    CountryLoadTask(final CountryListFragment fragment, final android.content.Context context) {
        super(context);
        this.fragment = fragment;

    }

    @Override
    public Object call() throws JSONException {
        return parseCountries();
    }

    @Override
    protected void onSuccess(Object t) throws Exception {
        displayCountries((List<CountryInfo>) t);
    }

    @Override
    protected void onPreExecute() throws Exception {
        super.onPreExecute();
        fragment.progressBar.setVisibility(View.VISIBLE);
    }


    /**
     * Expects a JSON array of objects, each with string fields country_code, country_en,
     * country_cn and phone_code; a missing field makes getString throw JSONException and fails the
     * whole load. Empty asset text yields an empty list rather than an error.
     */
    public List<CountryInfo> parseCountries() throws JSONException {
        String result = CountryListFragment.readAssetFile(fragment.getActivity(), "phone_country_code.json", "utf-8");
        List<CountryInfo> countries = new ArrayList<CountryInfo>();
        if (!TextUtils.isEmpty(result)) {
            JSONArray array = new JSONArray(result);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                CountryInfo info = new CountryInfo();
                info.countryCode = obj.getString("country_code");
                info.countryEn = obj.getString("country_en");
                info.countryCn = obj.getString("country_cn");
                info.phoneCode = obj.getString("phone_code");
                countries.add(info);
            }
        }
        return countries;
    }


    /**
     * Runs RoboAsyncTask's own onSuccess first, then installs the list in the fragment's adapter.
     */
    protected void displayCountries(List<CountryInfo> countries) throws Exception {
        super.onSuccess(countries);
        this.fragment.adapter.setCountries(countries);
    }

    @Override
    protected void onFinally() {
        super.onFinally();
        fragment.progressBar.setVisibility(View.GONE);
    }
}
