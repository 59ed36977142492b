/*
 * Handles URLs that a web page passes to the app for native actions. handleUrl matches UrlPrefixes
 * in order and opens a URI, a profile, an external browser or a user picker, returning false for
 * anything else. The user picker stores the page's callback id under request code 100 and starts
 * the selection activity for a result. doResult, received over the event bus that attach
 * registered, turns the chosen uid set back into a JSON array and passes it to host.callJs. attach
 * must have set host before any of these run.
 */
package unnamed;

import com.sankuai.xmpp.R;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.inject.Singleton;
import com.sankuai.xmpp.utils.DxUriUtils;
import com.sankuai.xmpp.workreportmanager.SelectWorkReportUserActivity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;

@Singleton
public class ExternalUrlHandler extends UrlHandler {
    private static ExternalUrlHandler instance;

    public static ExternalUrlHandler getInstance() {
        if (instance == null) {
            instance = new ExternalUrlHandler();
        }

        return instance;
    }

    @Override
    public boolean handleUrl(String urlString) {
        boolean handled = true;
        // Prefixes are tested in order, so a URL that matches several takes the first branch.
        if (urlString.startsWith(UrlPrefixes.openUri)) {
            DxUriUtils.openUri(host.getActivity(), Uri.parse(urlString));
        }
        else if (urlString.startsWith(UrlPrefixes.profile)) {
            DxUriUtils.openProfileUri(host.getActivity(), Uri.parse(urlString));
        }
        else if (urlString.startsWith(UrlPrefixes.browser)) {
            openInBrowser(urlString);
        }
        else if (urlString.startsWith(UrlPrefixes.selectUser)) {
            openUserPicker(urlString);
        }
        else {
            handled = false;
        }

        return handled;
    }

    private void openInBrowser(String urlString) {
        Intent launchIntent =new Intent(Intent.ACTION_VIEW);
        launchIntent.setData(Uri.parse(urlString));
        // BROWSABLE limits the ACTION_VIEW intent to activities that accept links from a browser.
        launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        host.getActivity().startActivity(launchIntent);
    }

    private void openUserPicker(String urlString) {
        try {
            Uri uri = Uri.parse(urlString);

            // cb names the page's callback; selectedUid is a JSON array of longs, e.g. "[12,34]"
            // becomes the set {12, 34}, preselected in the picker.
            String callbackId = uri.getQueryParameter("cb");
            String uids = uri.getQueryParameter("selectedUid");
            HashSet<Long> uidSet = new HashSet<Long>();

            if (!TextUtils.isEmpty(uids)) {
                JSONArray array = new JSONArray(uids);
                for (int i = 0; i < array.length(); i++) {
                    uidSet.add(array.getLong(i));
                }
            }

            // Stored only after parsing succeeds, so a malformed selectedUid throws first and
            // neither a callback nor a picker is left behind.
            pendingCallbacks.put(100, callbackId);
            Intent openSelectUserIntent = new Intent(host.getActivity(), SelectWorkReportUserActivity.class);
            openSelectUserIntent.putExtra("inviteList", uidSet);
            openSelectUserIntent.putExtra("title", host.getActivity().getString(R.string.work_report_select_user_title));
            host.getActivity().startActivityForResult(openSelectUserIntent, 100);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe
    public void doResult(ActivityResult result) {
        // Other request codes and cancelled results are ignored, and the stored callback stays in
        // place.
        if (result.requestCode == 100 && result.resultCode == android.app.Activity.RESULT_OK) {
            Serializable selecetedUids = result.data.getSerializableExtra("inviteList");
            if (selecetedUids != null) {
                JSONArray array = new JSONArray();
                // The picker returns the same HashSet type that openUserPicker sends under
                // inviteList.
                HashSet<Long> uidSet = (HashSet<Long>)selecetedUids;
                for (Iterator<Long> it = uidSet.iterator(); it.hasNext();) {
                    array.put(it.next());
                }

                String callbackId = pendingCallbacks.get(100);
                pendingCallbacks.remove(100);
                host.callJs(callbackId, array.toString());
            }
        }
    }
}
